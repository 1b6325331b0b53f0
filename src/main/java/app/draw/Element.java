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
     * 尺寸
     */
    private float size = Float.MIN_VALUE;
    private boolean selected = false;
    private boolean visible = false;
    private String label;

    public Element(ElementPosition frame) {
        this.frame = frame;
    }

    public ElementPosition getFrame() {
        return frame;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public RectF getBounds() {
        return this.frame.getRectF(SizeUnit.PX);
    }

    public Path getPath() {
        return frame.getPath(SizeUnit.PX);
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return visible;
    }

    public abstract void draw(Context context, Canvas canvas);

}
