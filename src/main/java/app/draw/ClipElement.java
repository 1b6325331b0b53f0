/*
 * Abstract Element subtype that adds nothing beyond forwarding its frame position to Element.
 */
package app.draw;

import sticker.model.ElementPosition;

public abstract class ClipElement extends Element {

    public ClipElement(ElementPosition frame) {
        super(frame);
    }

}
