/*
 * Converts text elements under type code 1: styled text is stored as HTML in content and as plain
 * text in description, and only the HTML is read back. On the way back, sizesAsFaces rewrites size
 * spans into font tags, which fromHtml keeps as TypefaceSpans. withSizes then turns those into
 * RelativeSizeSpans, and the trailing line break that fromHtml adds is cut off.
 */
package converter;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;

import app.draw.Element;
import app.draw.TextElement;

import sticker.model.StickerElement;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本图元：带样式的文字以HTML保存在content中，纯文字保存在description中
 */
public class TextConverter extends BaseConverter {
    // a size span as toHtml writes it, or another span's start or end
    private static final Pattern SPAN = Pattern.compile("<span style=\"font-size:([0-9.,]+)em;\">|<span[^>]*>|</span>");

    /**
     * Prefix that sizesAsFaces puts before the size value in the face name, and that withSizes
     * looks for and strips.
     */
    private static final String SIZE_FACE = "relative-size:";

    @Override
    public StickerElement toSticker(Element element) {
        TextElement textElement = (TextElement) element;
        StickerElement stickerElement = toSticker(element, 1);
        stickerElement.setTextSize(textElement.getTextSize());
        Spanned text = textElement.getText();
        // With null text, content and description stay unset, and toElement then sets no text on
        // the element.
        if (text != null) {
            stickerElement.setContent(Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE));
            stickerElement.setDescription(text.toString());
        }
        return stickerElement;
    }

    @Override
    public Element toElement(StickerElement stickerElement) {
        TextElement textElement = fill(new TextElement(frameOf(stickerElement)), stickerElement);
        textElement.setTextSize(stickerElement.getTextSize());
        if (stickerElement.getContent() != null) {
            // fromHtml closes the last paragraph with a line break that the text did not have
            Spanned text = withSizes(Html.fromHtml(sizesAsFaces(stickerElement.getContent()),
                    Html.FROM_HTML_MODE_COMPACT));
            int end = text.length();
            // The cut is made only when the last character is a line break, so empty text stays
            // empty.
            textElement.setText(end > 0 && text.charAt(end - 1) == '\n' ? (Spanned) text.subSequence(0, end - 1) : text);
        }
        return textElement;
    }

    // fromHtml drops the font-size of a span: each size span is read as a font face that carries the size
    private static String sizesAsFaces(String html) {
        Matcher matcher = SPAN.matcher(html);
        // Holds one entry per open span, true for a size span, so each closing tag matches its own
        // opener even with spans nested inside. Example: <span
        // style="font-size:1,5em;"><span>x</span></span> becomes <font
        // face="relative-size:1.5"><span>x</span></font>, the comma turned into a dot for
        // parseFloat.
        Deque<Boolean> sizeSpans = new ArrayDeque<>();
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String tag;
            if (matcher.group(1) != null) {
                sizeSpans.push(true);
                tag = "<font face=\"" + SIZE_FACE + matcher.group(1).replace(',', '.') + "\">";
            } else if (matcher.group().startsWith("</")) {
                // A closing tag with no open span on the stack stays </span>.
                tag = !sizeSpans.isEmpty() && sizeSpans.pop() ? "</font>" : "</span>";
            } else {
                sizeSpans.push(false);
                tag = matcher.group();
            }
            // quoteReplacement stops a $ or backslash in the tag from being read as a group
            // reference.
            matcher.appendReplacement(out, Matcher.quoteReplacement(tag));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static Spanned withSizes(Spanned text) {
        SpannableStringBuilder sized = new SpannableStringBuilder(text);
        for (TypefaceSpan face : sized.getSpans(0, sized.length(), TypefaceSpan.class)) {
            String family = face.getFamily();
            if (family != null && family.startsWith(SIZE_FACE)) {
                // The size span takes the face's start, end and flags, so it covers the same text
                // the size span did.
                sized.setSpan(new RelativeSizeSpan(Float.parseFloat(family.substring(SIZE_FACE.length()))),
                        sized.getSpanStart(face), sized.getSpanEnd(face), sized.getSpanFlags(face));
                sized.removeSpan(face);
            }
        }
        return sized;
    }
}
