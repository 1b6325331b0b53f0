/*
 * Paints a list of elements on a canvas in list order. Each element is shifted into view
 * coordinates by subtracting the shared bounds' origin and is rotated about its own centre. Before
 * each draw, search state is pushed into the element: text elements get the keywords, and image or
 * math elements are highlighted when their first attachment's id is in the focus list.
 */
package com.hihonor.penkit.impl.note.element.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import app.draw.Element;
import app.draw.ImageElement;
import app.draw.MathElement;
import app.draw.TextElement;

import beltanix.CacheItem;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;

import java.util.List;

public class ElementDrawer {
    private final Context context;
    private final ElementBounds bounds;

    public ElementDrawer(Context context, ElementBounds bounds) {
        this.context = context;
        this.bounds = bounds;
    }

    private void drawElement(Canvas canvas, Element element, List<String> keywords, List<String> focusUuids) {
        ElementPosition frame = element.getFrame();

        // The frame position in pixels minus the view origin gives the canvas position. For
        // example, transX 300 with a view left of 100 draws at x 200.
        float positionX = frame.getTransX(SizeUnit.PX) - bounds.getLeft();
        float positionY = frame.getTransY(SizeUnit.PX) - bounds.getTop();

        // The save/restore pair keeps this element's translate and rotate from carrying over to
        // the next element drawn on the same canvas.
        canvas.save();
        canvas.translate(positionX, positionY);
        // After the translate, the canvas origin is the element's top-left corner, so the pivot is
        // the frame centre. A 200 by 100 frame rotates about (100, 50).
        canvas.rotate(frame.getRotate(), 0.5f  * frame.getWidth(SizeUnit.PX), 0.5f * frame.getHeight(SizeUnit.PX));

        if (element instanceof TextElement) {
            TextElement textElement = (TextElement) element;
            textElement.setKeywords(keywords);
        } else if (element instanceof ImageElement) {
            ImageElement imageElement = (ImageElement) element;
            CacheItem cacheItem = imageElement.getFirstAttachment();
            // This is true only when an attachment exists, the focus list is non-null and it
            // contains that attachment's id. A null focus list therefore clears any highlight.
            boolean isFocused = cacheItem != null &&
                    (focusUuids != null &&
                            focusUuids.contains(cacheItem.getUuid()));
            imageElement.setHighlighted(isFocused);
        } else if (element instanceof MathElement) {
            MathElement mathElement = (MathElement) element;
            CacheItem cacheItem = mathElement.getFirstAttachment();
            boolean isFocused = cacheItem != null &&
                    (focusUuids != null && focusUuids.contains(cacheItem.getUuid()));
            mathElement.setHighlighted(isFocused);
        } else {
            Log.i("DrawOperator", "not need set search content");
        }

        element.draw(context, canvas);
        canvas.restore();
    }

    /**
     * List order is paint order, so later elements are drawn over earlier ones.
     */
    public void drawElements(Canvas canvas, List<Element> elements, List<String> keywords, List<String> focusUuids) {
        for (Element element : elements) {
            drawElement(canvas, element, keywords, focusUuids);
        }
    }
}
