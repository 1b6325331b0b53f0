/*
 * Converts image elements under type code 2, carrying their attachments through attachData both
 * ways on top of the shared fields.
 */
package converter;

import app.draw.Element;
import app.draw.ImageElement;

import sticker.model.StickerElement;

/**
 * 图片图元：图片文件保存在attachData中
 */
public class ImageConverter extends BaseConverter {
    @Override
    public StickerElement toSticker(Element element) {
        StickerElement stickerElement = toSticker(element, 2);
        // The cast requires an ImageElement; any other element type fails here.
        stickerElement.setAttachData(((ImageElement) element).getAttachments());
        return stickerElement;
    }

    @Override
    public Element toElement(StickerElement stickerElement) {
        ImageElement element = fill(new ImageElement(frameOf(stickerElement)), stickerElement);
        element.setAttachments(stickerElement.getAttachData());
        return element;
    }
}
