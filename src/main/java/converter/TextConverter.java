package converter;

import android.text.Html;
import android.text.Spanned;

import app.draw.Element;
import app.draw.TextElement;

import sticker.model.StickerElement;

/**
 * 文本图元：带样式的文字以HTML保存在content中，纯文字保存在description中
 */
public class TextConverter extends BaseConverter {
    @Override
    public StickerElement toSticker(Element element) {
        TextElement textElement = (TextElement) element;
        StickerElement stickerElement = toSticker(element, 1);
        stickerElement.setTextSize(textElement.getTextSize());
        Spanned text = textElement.getText2();
        if (text != null) {
            stickerElement.setContent(Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE));
            stickerElement.setDescription(text.toString());
        }
        return stickerElement;
    }

    @Override
    public Element toElement(StickerElement stickerElement) {
        TextElement textElement = fill(new TextElement(frameOf(stickerElement)), stickerElement);
        textElement.setTextSize2(stickerElement.getTextSize());
        if (stickerElement.getContent() != null) {
            // fromHtml closes the last paragraph with a line break that the text did not have
            Spanned text = Html.fromHtml(stickerElement.getContent(), Html.FROM_HTML_MODE_COMPACT);
            int end = text.length();
            textElement.setText2(end > 0 && text.charAt(end - 1) == '\n' ? (Spanned) text.subSequence(0, end - 1) : text);
        }
        return textElement;
    }
}
