/*
 * Converts formula elements under type code 3, carrying their attachments through attachData both
 * ways on top of the shared fields.
 */
package converter;

import app.draw.Element;
import app.draw.MathElement;

import sticker.model.StickerElement;

/**
 * 公式图元：公式图片保存在attachData中
 */
public class MathConverter extends BaseConverter {
    @Override
    public StickerElement toSticker(Element element) {
        StickerElement stickerElement = toSticker(element, 3);
        // The cast requires a MathElement; any other element type fails here.
        stickerElement.setAttachData(((MathElement) element).getAttachments());
        return stickerElement;
    }

    @Override
    public Element toElement(StickerElement stickerElement) {
        MathElement element = fill(new MathElement(frameOf(stickerElement)), stickerElement);
        element.setAttachments(stickerElement.getAttachData());
        return element;
    }
}
