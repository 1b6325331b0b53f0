/*
 * Single no-argument callback for when slide-to-add has finished.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface ISlideToAddListener {
    void slideToAddFinish();
}
