/*
 * Wraps a StickerElement as an element positioned by that element's position bean; draw paints
 * nothing, so the wrapper only carries the source and its frame.
 */
package app.draw;

import android.content.Context;
import android.graphics.Canvas;

import sticker.model.StickerElement;

public class ElementContent extends Element {

    private final StickerElement source;

    public ElementContent(StickerElement source) {
        super(source.getPositionBean());
        this.source = source;
    }

    public StickerElement getSource() {
        return source;
    }

    @Override
    public void draw(Context context, Canvas canvas) {

    }
}
