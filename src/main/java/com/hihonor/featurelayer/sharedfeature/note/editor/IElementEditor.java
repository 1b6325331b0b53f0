/*
 * Exposes the current element edit mode as an int, the text editor, and setters for mode-change
 * and ink restoration listeners.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface IElementEditor {
    /**
     * Int mode values for getElementEditMode: NONE is 0, EDIT_TEXT 1 and IMAGE_VIEW 2.
     */
    public static final int EDIT_TEXT = 1;
    public static final int IMAGE_VIEW = 2;
    public static final int NONE = 0;

    int getElementEditMode();

    ITextEditor getTextEditor();

    void setElementEditModeListener(IElementEditModeListener iElementEditModeListener);

    void setInkRestorationOperatorListener(OnInkRestorationOperatorListener onInkRestorationOperatorListener);
}
