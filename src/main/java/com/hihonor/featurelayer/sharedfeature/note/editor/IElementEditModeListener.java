/*
 * Callback that receives the element edit mode as a plain int.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface IElementEditModeListener {
    void onElementEditModeChange(int mode);
}
