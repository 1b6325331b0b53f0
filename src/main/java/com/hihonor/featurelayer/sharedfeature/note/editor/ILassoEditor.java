/*
 * Operates on the lasso selection: converting it to a text element, setting color or font, and
 * finishing. It also holds one edit listener, which can be set and read back.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface ILassoEditor {
    void convertToTextElement(String text);

    void finishLasso();

    void fontLassoFinish();

    /**
     * Overload of the no-argument fontLassoFinish that also takes an enabled flag.
     */
    void fontLassoFinish(boolean enabled);

    ILassoEditListener getLassoEditListener();

    void setFinishLassoEdit();

    void setLassoEditListener(ILassoEditListener iLassoEditListener);

    void setLassoObjectColor(int color);

    /**
     * Overload that adds an int type next to the color.
     */
    void setLassoObjectColor(int color, int type);

    void setLassoObjectFont(int style, int size);
}
