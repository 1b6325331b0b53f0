/*
 * Styles text: bold, italic, underline and strikethrough take no argument, while color, gravity
 * and size take values. One style listener can be set and removed.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface ITextEditor {
    void removeTextStyleListener();

    void setBold();

    void setColor(int color);

    void setGravity(int gravity);

    void setItalic();

    void setStrikeThrough();

    void setTextSize(float size);

    void setTextStyleListener(ITextStyleListener iTextStyleListener);

    void setUnderLine();
}
