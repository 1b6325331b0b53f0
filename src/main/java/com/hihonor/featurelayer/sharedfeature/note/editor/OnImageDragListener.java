/*
 * Receives Android DragEvents with the page uuid and returns a boolean result.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import android.view.DragEvent;

public interface OnImageDragListener {
    boolean onDrag(String pageUuid, DragEvent dragEvent);
}
