/*
 * Converts drawing elements to and from the StickerElement storage form. Subclasses implement both
 * public directions. Outgoing, they call toSticker(element, type) to copy the shared fields;
 * incoming, they build the element with frameOf's position and copy the rest back with fill.
 */
package converter;

import app.draw.Element;

import sticker.model.ElementPosition;
import sticker.model.StickerElement;

/**
 * 图元与存储结构StickerElement之间的转换，处理各类图元的公共字段
 */
public abstract class BaseConverter {
    public abstract StickerElement toSticker(Element element);

    public abstract Element toElement(StickerElement stickerElement);

    /**
     * Tags the stored element with the subclass's type code and stores the frame as a new
     * ElementPosition built from it.
     */
    protected StickerElement toSticker(Element element, int type) {
        StickerElement stickerElement = new StickerElement();
        stickerElement.setType(type);
        stickerElement.setUuid(element.getUuid());
        stickerElement.setSortWeight(element.getSortWeight());
        stickerElement.setTop(element.isTop());
        stickerElement.setChanged(element.isChanged());
        stickerElement.setPositionBean(new ElementPosition(element.getFrame()));
        return stickerElement;
    }

    /**
     * Hands back the element it was given, so a subclass can construct and fill it in one
     * expression. The frame is not set here and must come through the constructor.
     */
    protected <T extends Element> T fill(T element, StickerElement stickerElement) {
        element.setUuid(stickerElement.getUuid());
        element.setSortWeight(stickerElement.getSortWeight());
        element.setTop(stickerElement.isTop());
        element.setChanged(stickerElement.isChanged());
        return element;
    }

    protected ElementPosition frameOf(StickerElement stickerElement) {
        return new ElementPosition(stickerElement.getPositionBean());
    }
}
