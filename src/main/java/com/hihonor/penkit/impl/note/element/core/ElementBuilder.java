/*
 * Creates one new page element of a chosen kind. The constructor fixes the context, the kind and
 * the canvas width, and the chained setters record a position and size in pixels. build() turns
 * these into an ElementPosition and wraps it in the element class for that kind.
 */
package com.hihonor.penkit.impl.note.element.core;

import android.content.Context;

import app.draw.DraftElement;
import app.draw.Element;
import app.draw.ImageElement;
import app.draw.MathElement;
import app.draw.TextElement;

import com.hihonor.penkit.impl.note.element.view.edittext.CustomStyleEditText;
import com.hihonor.penkit.impl.utils.Utils;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;

/**
 * 按类型创建新图元，位置和尺寸以像素给出
 */
public class ElementBuilder {
    private final Context context;
    private final ElementType type;
    private final int canvasWidth;
    private float posX;
    private float posY;
    private int width;
    private int height;

    public ElementBuilder(Context context, ElementType type, int canvasWidth) {
        this.context = context;
        this.type = type;
        this.canvasWidth = canvasWidth;
    }

    public ElementBuilder setPosition(float x, float y) {
        posX = x;
        posY = y;
        return this;
    }

    public ElementBuilder setSize(int w, int h) {
        width = w;
        height = h;
        return this;
    }

    /**
     * Every call makes a new frame from the current fields, so one builder can produce several
     * elements. Position and size stay 0 unless set. A text element also gets the base text size
     * (16) times CustomStyleEditText.TEXT_SCALE. Any kind other than text, image or math becomes a
     * DraftElement.
     */
    public Element build() {
        ElementPosition frame = new ElementPosition(context, canvasWidth);
        frame.setTransX(posX, SizeUnit.PX);
        frame.setTransY(posY, SizeUnit.PX);
        frame.setWidth(width, SizeUnit.PX);
        frame.setHeight(height, SizeUnit.PX);
        switch (type) {
            case EDIT_TEXT:
                TextElement textElement = new TextElement(frame);
                textElement.setTextSize(Utils.getBaseTextSize() * CustomStyleEditText.TEXT_SCALE);
                return textElement;
            case IMAGE_VIEW:
                return new ImageElement(frame);
            case MATH:
                return new MathElement(frame);
            default:
                return new DraftElement(frame);
        }
    }
}
