/*
 * Carries a pen's settings: action, type, color and color index, stroke width, fill color and
 * index, shape mode, lasso type and mode, a color wheel reference and a last-change flag.
 * Constructors cover the pen-only, pen-with-lasso, shape and copy cases. The lasso type is masked
 * to its low eight bits on set and on read. equals compares settings only.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

import com.hihonor.featurelayer.sharedfeature.stylus.view.IPenColorWheel;

public class PaintParams {
    /**
     * The default lasso type and the mask share the value 0xff, so the default survives masking
     * unchanged.
     */
    private static final int LASSO_TYPE_ALL = 0xff;
    private static final int LASSO_TYPE_MASK = 0xff;
    private static final int LASSO_MODE_DEFAULT = 0;
    private int mPenAction;
    private int mPenType;
    private int mColor;
    private int mColorIndex;
    private float mStroke;
    private int mFillColor;
    private int mFillColorIndex;
    private int mLassoType = LASSO_TYPE_ALL;
    private int mLassoMode = LASSO_MODE_DEFAULT;
    private IPenColorWheel mPenColorWheel;

    private int mShapeMode;
    /**
     * Not copied by the copy constructor and not compared by equals; only setLastChange changes
     * it.
     */
    private boolean mIsLastChange = false;

    public PaintParams() {
    }

    /**
     * Fills lasso mode with the default; only the five-argument constructor calls it.
     */
    private PaintParams(int penAction, int penType, int color, int colorIndex, float stroke, int lassoType) {
        this(penAction, penType, color, colorIndex, stroke, lassoType, LASSO_MODE_DEFAULT);
    }

    public PaintParams(int penAction, int penType, int color, int colorIndex, float stroke, int lassoType,
                       int lasso) {
        this.mPenAction = penAction;
        this.mPenType = penType;
        this.mColor = color;
        this.mColorIndex = colorIndex;
        this.mStroke = stroke;
        // Stored unmasked; getLassoType masks on read, so 0x1ff passed here reads back as 0xff.
        this.mLassoType = lassoType;
        this.mLassoMode = lasso;
    }

    /**
     * Pen-only form: lasso type defaults to all (0xff) and lasso mode to 0.
     */
    public PaintParams(int penAction, int penType, int color, int colorIndex, float stroke) {
        this(penAction, penType, color, colorIndex, stroke, LASSO_TYPE_ALL);
    }

    /**
     * Shape form, with shape mode before color in the argument order. Color index and fill color
     * index stay 0, while lasso type and mode keep their field defaults.
     */
    public PaintParams(int penAction, int penType, int shapeMode, int color,
                       int fillColor, float stroke) {
        this.mPenAction = penAction;
        this.mPenType = penType;
        this.mShapeMode = shapeMode;
        this.mColor = color;
        this.mStroke = stroke;
        this.mFillColor = fillColor;
    }

    /**
     * Copies all settings and shares the same color wheel reference; the last-change flag is not
     * copied and starts false.
     */
    public PaintParams(PaintParams paintParams) {
        this.mPenAction = paintParams.mPenAction;
        this.mPenType = paintParams.mPenType;
        this.mColor = paintParams.mColor;
        this.mColorIndex = paintParams.mColorIndex;
        this.mStroke = paintParams.mStroke;
        this.mPenColorWheel = paintParams.mPenColorWheel;
        this.mLassoType = paintParams.mLassoType;
        this.mLassoMode = paintParams.mLassoMode;
        this.mFillColor = paintParams.mFillColor;
        this.mFillColorIndex = paintParams.mFillColorIndex;
        this.mShapeMode = paintParams.mShapeMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof PaintParams) {
            PaintParams params = (PaintParams) o;
            // Compares nine fields and ignores the color wheel, fill color index and last-change
            // flag. Lasso type is compared as stored, not masked. Stroke uses float ==, so a NaN
            // stroke never matches.
            return mPenAction == params.mPenAction && mPenType == params.mPenType
                    && mColor == params.mColor && mColorIndex == params.mColorIndex && mStroke == params.mStroke
                    && mLassoType == params.mLassoType && mLassoMode == params.mLassoMode
                    && mFillColor == params.mFillColor && mShapeMode == params.mShapeMode;
        }
        return false;
    }

    public int getColor() {
        return mColor;
    }

    public int getColorIndex() {
        return mColorIndex;
    }

    public int getLassoMode() {
        return mLassoMode;
    }

    public int getLassoType() {
        // Masking keeps reads in 0 to 255, whichever constructor stored the value.
        return mLassoType & LASSO_TYPE_MASK;
    }

    public boolean getLastChange() {
        return mIsLastChange;
    }

    public int getPenAction() {
        return mPenAction;
    }

    public IPenColorWheel getPenColorWheel() {
        return mPenColorWheel;
    }

    public int getPenType() {
        return mPenType;
    }

    public float getStroke() {
        return mStroke;
    }

    /**
     * 设置画笔颜色
     *
     * @param color 颜色
     */
    public void setColor(int color) {
        mColor = color;
    }

    public void setColorIndex(int colorIndex) {
        mColorIndex = colorIndex;
    }

    public void setLassoMode(int lasso) {
        mLassoMode = lasso;
    }

    public void setLassoType(int lassoType) {
        // Keeps only the low eight bits: 0x102 is stored as 0x02.
        mLassoType = lassoType & LASSO_TYPE_MASK;
    }

    public void setLastChange(boolean lastChange) {
        mIsLastChange = lastChange;
    }

    public void setPenAction(int mPenAction) {
        this.mPenAction = mPenAction;
    }

    public void setPenColorWheel(IPenColorWheel penColorWheel) {
        mPenColorWheel = penColorWheel;
    }

    public void setPenType(int penType) {
        mPenType = penType;
    }

    public void setStroke(float stroke) {
        mStroke = stroke;
    }

    public int getShapeMode() {
        return mShapeMode;
    }

    public void setShapeMode(int shapeMode) {
        mShapeMode = shapeMode;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    public int getFillColorIndex() {
        return mFillColorIndex;
    }

    public void setFillColorIndex(int fillColorIndex) {
        this.mFillColorIndex = fillColorIndex;
    }
}
