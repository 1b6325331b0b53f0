/*
 * Single callback for when a paste started by INoteEditor.pastePageOnAsync has finished.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface IPagePasteListener {
    void onFinishPaste();
}
