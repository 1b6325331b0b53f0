/*
 * Same shape as OnCanvasTouchListener, registered separately through setOnCanvasTouchMathListener.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import android.view.MotionEvent;

public interface OnCanvasTouchMathListener {
    void onCanvasTouchMath(MotionEvent event, String pageUuid);
}
