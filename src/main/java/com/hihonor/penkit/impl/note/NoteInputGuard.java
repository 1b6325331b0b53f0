/*
 * Decides whether note input on a page is blocked: a page is locked while an element is being
 * edited or selection is on, and a touch is intercepted for read-only mode, ruler input,
 * multi-pointer events or special layer modes.
 */
package com.hihonor.penkit.impl.note;

import android.view.MotionEvent;

import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.penkit.impl.note.element.layer.NoteLayerMode;
import com.hihonor.penkit.impl.note.manager.ElementEditManager;
import com.hihonor.penkit.impl.note.manager.PageSelectionManager;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;

public class NoteInputGuard {

    public static boolean isLockedPage(String pageId) {
        return ElementEditManager.getInstance().isEditing(pageId) || PageSelectionManager
                .getInstance().isSelectionEnabled(pageId);
    }

    public static boolean shouldInterceptTouch(String pageId, EnumNoteMode noteMode,
            MotionEvent event, boolean isRuler) {
        if (noteMode == EnumNoteMode.READ_ONLY) {
            return true;
        }

        if (isRuler) {
            return true;
        }

        if (event.getPointerCount() > 1) {
            return true;
        }

        NoteLayerMode layerMode = ToolBoxParamsManager.getInstance().getLayerMode(pageId);
        // Any layer mode other than the default or laser one intercepts, including a null mode.
        if (layerMode != NoteLayerMode.DEFAULT && layerMode != NoteLayerMode.LASER) {
            return true;
        }

        // By here at most one pointer remains; in pen-only edit mode, a finger on it is
        // intercepted.
        return noteMode == EnumNoteMode.EDIT_BY_PEN
                && event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS;
    }
}
