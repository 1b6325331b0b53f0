/*
 * Forwards a raw canvas MotionEvent with the uuid of the touched page.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import android.view.MotionEvent;

public interface OnCanvasTouchListener {
    void onCanvasTouch(MotionEvent motionEvent, String pageUuid);
}
