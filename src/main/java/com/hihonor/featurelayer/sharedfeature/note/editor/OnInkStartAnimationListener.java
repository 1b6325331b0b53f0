/*
 * Single no-argument notification for the start of an ink animation.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface OnInkStartAnimationListener {
    void onStartAnimation();
}
