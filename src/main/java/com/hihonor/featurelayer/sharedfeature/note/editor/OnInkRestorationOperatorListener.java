/*
 * Ink restoration callbacks; only onStart receives data, as a float array of points.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface OnInkRestorationOperatorListener {
    void onEndAnim();

    void onFinish();

    void onStart(float[] points);

    void onUnStart();
}
