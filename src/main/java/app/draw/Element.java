/*
 * Base for drawable elements: holds the frame position plus sort weight, top and changed flags and
 * a uuid, exposes bounds and outline in pixels, and leaves draw to subclasses.
 */
package app.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;

public abstract class Element {
    /**
     * 位置
     */
    protected final ElementPosition frame;
    /**
     * 排序权重
     */
    private float sortWeight = Float.MIN_VALUE;
    private boolean top = false;
    private boolean changed = false;
    private String uuid;

    public Element(ElementPosition frame) {
        this.frame = frame;
    }

    public ElementPosition getFrame() {
        return frame;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * Bounds and path are read from the frame in pixels on each call.
     */
    public RectF getBounds() {
        return this.frame.getRectF(SizeUnit.PX);
    }

    public Path getPath() {
        return frame.getPath(SizeUnit.PX);
    }

    public void setSortWeight(float sortWeight) {
        this.sortWeight = sortWeight;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Defaults to Float.MIN_VALUE, the smallest positive float rather than the most negative, so
     * an unset weight compares greater than zero and than any negative weight.
     */
    public float getSortWeight() {
        return sortWeight;
    }

    public boolean isTop() {
        return top;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isChanged() {
        return changed;
    }

    public abstract void draw(Context context, Canvas canvas);

}
