/*
 * Declares a single no-argument callback for switching into edit mode.
 */
package com.hihonor.featurelayer.sharedfeature.note.core;

public interface ICallBackManager {
    void switchToEditMode();
}
