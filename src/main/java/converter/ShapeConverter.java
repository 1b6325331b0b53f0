/*
 * Passes the stored sticker data straight through: toElement wraps it in an ElementContent, and
 * toSticker returns it unchanged.
 */
package converter;

import app.draw.Element;
import app.draw.ElementContent;

import sticker.model.StickerElement;

/**
 * 其他类型的图元：原样保留读到的数据
 */
public class ShapeConverter extends BaseConverter {
    @Override
    public StickerElement toSticker(Element element) {
        // Throws ClassCastException for any element that is not an ElementContent.
        return ((ElementContent) element).getSource();
    }

    @Override
    public Element toElement(StickerElement stickerElement) {
        return new ElementContent(stickerElement);
    }
}
