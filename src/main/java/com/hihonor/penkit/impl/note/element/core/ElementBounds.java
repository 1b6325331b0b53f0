/*
 * Holds a view's origin, its full size and its visible size, and keeps one rectangle built from
 * the origin and the visible size that other classes use for overlap tests.
 */
package com.hihonor.penkit.impl.note.element.core;

import android.graphics.RectF;

public class ElementBounds {
    private final RectF bounds = new RectF();
    private float left = 0;
    private float top = 0;
    private int visibleWidth;
    private int visibleHeight;
    private int width;
    private int height;

    /**
     * Right and bottom are the origin plus the visible size. For example, left 0 and visible width
     * 800 give right 800. The full width and height never enter this rectangle.
     */
    private void updateBounds() {
        bounds.left = left;
        bounds.top = top;
        bounds.right = left + visibleWidth;
        bounds.bottom = top + visibleHeight;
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

    public void setVisibleSize(int w, int h) {
        visibleWidth = w;
        visibleHeight = h;

        updateBounds();
    }

    /**
     * Returns the live rectangle rather than a copy, so callers see later visible-size updates,
     * and any change a caller makes alters this object's state.
     */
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
