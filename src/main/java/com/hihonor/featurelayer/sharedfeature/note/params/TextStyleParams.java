/*
 * Mutable holder of text style settings: bold, italic, underline, strikethrough, size in sp and
 * colour. Each field has a getter and setter with no validation. A new instance has every flag
 * false, size 0 and colour 0, from the Java field defaults.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

/**
 * 说明 ： 文本样式参数
 *
 **/
public class TextStyleParams {
    /**
     * 文字粗体
     */
    private boolean mIsBold;

    /**
     * 文字斜体
     */
    private boolean mIsItalic;

    /**
     * 文字下划线
     */
    private boolean mIsUnderLine;

    /**
     * 文字删除线
     */
    private boolean mIsStrikeThrough;

    /**
     * 文字大小 sp
     */
    private float mTextSize;

    /**
     * 文字颜色
     */
    private int mColor;

    /**
     * Colour is a plain int, and any value set is returned unchanged.
     */
    public int getColor() {
        return mColor;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public boolean isBold() {
        return mIsBold;
    }

    public boolean isItalic() {
        return mIsItalic;
    }

    public boolean isStrikeThrough() {
        return mIsStrikeThrough;
    }

    public boolean isUnderLine() {
        return mIsUnderLine;
    }

    public void setBold(boolean bold) {
        mIsBold = bold;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setItalic(boolean italic) {
        mIsItalic = italic;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        mIsStrikeThrough = strikeThrough;
    }

    /**
     * There is no range check, so 0 or a negative size is stored as given.
     */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public void setUnderLine(boolean underLine) {
        mIsUnderLine = underLine;
    }
}
