/*
 * Declares a single no-argument callback method, onFinish.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

/**
 * FinishCallback
 *
 */
public interface FinishCallback {
    void onFinish();
}
