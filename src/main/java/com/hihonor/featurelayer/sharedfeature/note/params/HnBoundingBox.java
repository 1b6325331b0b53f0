/*
 * Stores a box as its top-left corner plus width and height, and converts it to an Android RectF.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

import android.graphics.RectF;

public class HnBoundingBox {
    private float leftTopX;
    private float leftTopY;
    private float width;
    private float height;

    public float getHeight() {
        return height;
    }

    public float getLeftTopX() {
        return leftTopX;
    }

    public float getLeftTopY() {
        return leftTopY;
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLeftTopX(float leftTopX) {
        this.leftTopX = leftTopX;
    }

    public void setLeftTopY(float leftTopY) {
        this.leftTopY = leftTopY;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Builds a new RectF on each call, turning size into right and bottom edges: left 10, top 20,
     * width 30 and height 40 give (10, 20, 40, 60).
     */
    public RectF getRectF() {
        return new RectF(leftTopX, leftTopY, leftTopX + width, leftTopY + height);
    }
}
