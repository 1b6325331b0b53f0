/*
 * Binds one lasso key to the LassoEventDispatcher singleton and works in both directions. Edit
 * requests such as finishing, converting to text, recolouring, resizing fonts and enabling are
 * forwarded to the dispatcher together with the key. Dispatcher events arrive through the
 * LassoViewCallback methods and are relayed to the single registered ILassoEditListener, some
 * through ILassoEditListenerEx helpers. Setting a non-null listener registers this object as the
 * key's view callback, and setting null unregisters it. Every relay checks for a null listener, so
 * events that arrive after clearing are dropped.
 */
package com.hihonor.penkit.impl.note.editor;

import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.editor.ILassoEditListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.ILassoEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.expand.ILassoEditListenerEx;
import com.hihonor.penkit.impl.note.manager.LassoEventDispatcher;
import com.hihonor.penkit.impl.utils.PaletteUtils;

/**
 * lasso edit
 */
public class LassoEditor implements ILassoEditor, LassoEventDispatcher.LassoViewCallback {

    /**
     * Identifies this editor's lasso session in the dispatcher; every forwarded call and the
     * callback registration use it.
     */
    private final String lassoKey;

    /**
     * Null means no listener is set, and incoming events are then ignored.
     */
    private ILassoEditListener lassoEditListener;

    public LassoEditor(String lassoKey) {
        this.lassoKey = lassoKey;
    }

    @Override
    public void convertToTextElement(String formula) {
        LassoEventDispatcher.getInstance().setLassoText(lassoKey, formula);
    }

    @Override
    public void onLassoRect(RectF rect) {
        if (lassoEditListener != null) {
            // Passed through the ILassoEditListenerEx static helper, which takes the listener as
            // an argument.
            ILassoEditListenerEx.onHandWritingAdjustmentPopupWindowShow(lassoEditListener, rect);
        }
    }

    @Override
    public void finishLasso() {
        LassoEventDispatcher.getInstance().finishLasso(lassoKey);
    }

    @Override
    public void fontLassoFinish() {
        // Always passes false; the overload below passes the caller's flag instead.
        LassoEventDispatcher.getInstance().setLassoEnabled(lassoKey, false);
    }

    @Override
    public void onLassoCancel() {
        if (lassoEditListener != null) {
            // A lasso cancel reaches the listener as a font-adjust-finished event.
            ILassoEditListenerEx.onFontAdjustFinished(lassoEditListener);
        }
    }

    @Override
    public ILassoEditListener getLassoEditListener() {
        return lassoEditListener;
    }

    @Override
    public void onLassoSelection(String lassoText, RectF selectionRect) {
        if (lassoEditListener != null) {
            ILassoEditListenerEx.onLassoTextPopupWindowShow(lassoEditListener, lassoText, selectionRect);
        }
    }

    public void release() {
        // Unregisters from the dispatcher first, so no further events arrive, and then drops the
        // listener.
        LassoEventDispatcher.getInstance().removeViewCallback(lassoKey);
        clearListener();
    }

    @Override
    public void onColorPickPopupWindowShow(int color, RectF selectionRect) {
        if (lassoEditListener != null) {
            lassoEditListener.onColorPickPopupWindowShow(color, selectionRect);
        }
    }

    @Override
    public void onFinishLassoEdit() {
        if (lassoEditListener != null) {
            lassoEditListener.onFinishLassoEdit();
        }
    }

    @Override
    public void setFinishLassoEdit() {
        LassoEventDispatcher.getInstance().finishLassoEdit(lassoKey);
    }

    @Override
    public void setLassoEditListener(ILassoEditListener listener) {
        this.lassoEditListener = listener;
        // A non-null listener registers this object as the key's callback, and a null one removes
        // it, so registration follows the listener.
        if (listener != null) {
            LassoEventDispatcher.getInstance().setViewCallback(lassoKey, this);
        } else {
            LassoEventDispatcher.getInstance().removeViewCallback(lassoKey);
        }
    }

    @Override
    public void setLassoObjectColor(int rgb) {
        // Derives the second colour argument from rgb through PaletteUtils; the two-argument
        // overload lets the caller supply it directly.
        LassoEventDispatcher.getInstance().updateLassoPoint(lassoKey,
                rgb, PaletteUtils.getOldVersionColorIndex(rgb));
    }

    @Override
    public void setLassoObjectFont(int fontSize, int lineHeight) {
        // A font change is forwarded as handleLassoTouch with the size and line height.
        LassoEventDispatcher.getInstance().handleLassoTouch(
                lassoKey, fontSize, lineHeight);
    }

    public void clearListener() {
        // Leaves the dispatcher registration in place, so later events still arrive but are not
        // relayed; release also unregisters.
        this.lassoEditListener = null;
    }

    @Override
    public void fontLassoFinish(boolean mIsChangeFontSize) {
        LassoEventDispatcher.getInstance().setLassoEnabled(lassoKey, mIsChangeFontSize);
    }

    @Override
    public void setLassoObjectColor(int rgb, int penColor) {
        LassoEventDispatcher.getInstance().updateLassoPoint(
                lassoKey, rgb, penColor);
    }
}
