/*
 * Adds optional lasso callbacks with empty default bodies on top of ILassoEditListener, each
 * paired with a static helper that accepts any ILassoEditListener. A helper calls the extended
 * method only when the listener is an instance of this class. Editor code can therefore fire the
 * newer events through a plain listener reference without casting.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor.expand;

import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.editor.ILassoEditListener;

/**
 * 套索功能扩展接口
 */
public abstract class ILassoEditListenerEx implements ILassoEditListener {
    /**
     * 笔迹调节事件
     *
     * @param area 区域
     */
    public void onHandWritingAdjustmentPopupWindowShow(RectF area) {
    }

    public static void onHandWritingAdjustmentPopupWindowShow(ILassoEditListener listener, RectF area) {
        // Listeners that implement only the base interface get nothing, and a null listener fails
        // the check too, so the event is dropped.
        if (listener instanceof ILassoEditListenerEx) {
            ((ILassoEditListenerEx) listener).onHandWritingAdjustmentPopupWindowShow(area);
        }
    }

    /**
     * 套索文字导航的控制弹窗
     *
     * @param text 文字
     * @param rect 矩形
     */
    public void onLassoTextPopupWindowShow(String text, RectF rect) {

    }

    /**
     * 套索文字导航的控制弹窗
     *
     * @param listener 套索监听器
     * @param text     文字
     * @param rect     矩形
     */
    public static void onLassoTextPopupWindowShow(ILassoEditListener listener, String text, RectF rect) {
        if (listener instanceof ILassoEditListenerEx) {
            ((ILassoEditListenerEx) listener).onLassoTextPopupWindowShow(text, rect);
        } else {
            // Plain listeners fall back to the text-only callback and lose the rectangle; a null
            // listener also lands here, so this helper needs a non-null argument.
            listener.onLassoTextPopupWindowShow(text);
        }
    }

    /**
     * 调整字体大小完成的接口回调
     */
    public void onFontAdjustFinished() {
    }

    /**
     * 调整字体大小完成的接口回调
     *
     * @param listener listener
     */
    public static void onFontAdjustFinished(ILassoEditListener listener) {
        if (listener instanceof ILassoEditListenerEx) {
            ((ILassoEditListenerEx) listener).onFontAdjustFinished();
        }
    }
}
