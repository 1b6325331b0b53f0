/*
 * Converts draft elements under type code 4, carrying their attachments through attachData both
 * ways on top of the shared fields.
 */
package converter;

import app.draw.Element;
import app.draw.DraftElement;

import sticker.model.StickerElement;

/**
 * 草稿图元：草稿图片保存在attachData中
 */
public class StrokeConverter extends BaseConverter {
    @Override
    public StickerElement toSticker(Element element) {
        StickerElement stickerElement = toSticker(element, 4);
        // The cast requires a DraftElement; any other element type fails here.
        stickerElement.setAttachData(((DraftElement) element).getAttachments());
        return stickerElement;
    }

    @Override
    public Element toElement(StickerElement stickerElement) {
        DraftElement element = fill(new DraftElement(frameOf(stickerElement)), stickerElement);
        element.setAttachments(stickerElement.getAttachData());
        return element;
    }
}
