package com.hihonor.penkit.impl.note.element.core;

import android.graphics.RectF;

public class ElementBounds {
    private final RectF bounds = new RectF();
    private float left = 0;
    private float top = 0;
    private int originX;
    private int originY;
    private int width;
    private int height;

    private void updateBounds() {
        bounds.left = left;
        bounds.top = top;
        bounds.right = left + originX;
        bounds.bottom = top + originY;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public int getWidth() {
        return width;
    }

    public void setOrigin(int w, int h) {
        originX = w;
        originY = h;

        updateBounds();
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public float getLeft() {
        return this.left;
    }

    public float getTop() {
        return this.top;
    }
}
