/*
 * Converts an HTML-like markup string into styled Android text by running it through a SAX parser
 * with this handler and collecting the result in the shared output builder. parse() first rewrites
 * the string so the XML parser accepts it: bare <br> tags become empty elements, &nbsp; becomes a
 * space, and decimal UTF-16 surrogate-pair references are merged into one code point reference.
 * During parsing, characters() appends text and endElement() sends each closing tag through
 * handleEndTag, which either turns a pending marker into a real span via applySpan or calls an
 * abstract hook. handleStartTag pushes marker objects such as BoldTag with pushSpan, and the
 * matching end branch names the same class in applySpan. Subclasses supply every abstract hook and
 * decide how markers are stored and paired.
 */
package html;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import note.util.NotesUtils;

public abstract class HtmlToSpanned extends DefaultHandler {
    /**
     * Three integer style attributes that all default to 1 when the no-argument constructor is
     * used; there are no setters, so values are fixed at construction.
     */
    public static class StyleSpec {
        private int weight = 1;

        private int size = 1;

        private int level = 1;

        public StyleSpec() {
        }

        public int getSize() {
            return size;
        }

        public int getWeight() {
            return weight;
        }

        public int getLevel() {
            return level;
        }

        public StyleSpec(int weight, int size, int level) {
            this.weight = weight;
            this.size = size;
            this.level = level;
        }
    }

    public static class HrefTag {
        private String href;

        public HrefTag(String href) {
            this.href = href;
        }

        public String getHref() {
            return href;
        }
    }

    /**
     * Empty marker classes: handleStartTag pushes an instance and handleEndTag passes the same
     * class to applySpan, so each opening tag is paired with the span built at its end tag.
     */
    public static class BoldTag {
    }

    public static class ItalicTag {
    }

    public static class UnderlineTag {
    }

    public static class StrikeTag {
    }

    public static class ElementTag {
        private String mId;

        public ElementTag(String id) {
            this.mId = id;
        }

        public String getName() {
            return mId;
        }
    }

    protected static class BigTag {
    }

    protected static class SmallTag {
    }

    /**
     * Keeps the face and color attribute strings exactly as given; parseColor can turn a color
     * string into an ARGB int.
     */
    protected static class FontTag {
        private String mColor;

        private String mFace;

        public FontTag(String face, String color) {
            mFace = face;
            mColor = color;
        }

        public String getFace() {
            return mFace;
        }

        public String getColor() {
            return mColor;
        }

    }

    protected static class TabTag {
        private String mId;

        public TabTag(String id) {
            this.mId = id;
        }

        public String getName() {
            return mId;
        }
    }

    protected static class MonospaceTag {
    }

    protected static class QuoteTag {
    }

    protected static class SuperscriptTag {
    }

    protected static class SubscriptTag {
    }

    /**
     * Zero-based level: handleStartTag computes it as the digit minus '1', so h1 gives 0 and h6
     * gives 5.
     */
    protected static class HeadingTag {
        int headingLevel;

        public HeadingTag(int level) {
            headingLevel = level;
        }
    }

    /**
     * Maps lowercase color names to ARGB ints; parseColor lowercases its input before the lookup,
     * so names match regardless of case. The map holds 23 entries, more than its initial capacity
     * of 16.
     */
    private static final HashMap<String, Integer> mNamedColors = new HashMap<>(16);

    static {
        mNamedColors.put("black", Color.BLACK);
        mNamedColors.put("darkgray", Color.DKGRAY);
        mNamedColors.put("gray", Color.GRAY);
        mNamedColors.put("lightgray", Color.LTGRAY);
        mNamedColors.put("white", Color.WHITE);
        mNamedColors.put("red", Color.RED);
        mNamedColors.put("green", Color.GREEN);
        mNamedColors.put("blue", Color.BLUE);
        mNamedColors.put("yellow", Color.YELLOW);
        mNamedColors.put("cyan", Color.CYAN);
        mNamedColors.put("magenta", Color.MAGENTA);
        // Names with no Color constant are written as ARGB literals whose top byte FF makes them
        // fully opaque.
        mNamedColors.put("aqua", 0xFF00FFFF);
        mNamedColors.put("fuchsia", 0xFFFF00FF);
        // The "grey" spellings map to the same values as their "gray" forms.
        mNamedColors.put("darkgrey", Color.DKGRAY);
        mNamedColors.put("grey", Color.GRAY);
        mNamedColors.put("lightgrey", Color.LTGRAY);
        mNamedColors.put("lime", 0xFF00FF00);
        mNamedColors.put("maroon", 0xFF800000);
        mNamedColors.put("navy", 0xFF000080);
        mNamedColors.put("olive", 0xFF808000);
        mNamedColors.put("purple", 0xFF800080);
        mNamedColors.put("silver", 0xFFC0C0C0);
        mNamedColors.put("teal", 0xFF008080);
    }

    /**
     * Six scale factors, one per heading level 0 to 5 as stored in HeadingTag, shrinking from 1.5
     * for h1 to 1.0 for h6.
     */
    static final float[] headingScales = new float[]{1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f};

    /**
     * Set by startElement to the local name of the latest opened element.
     */
    String currentTag = "";

    /**
     * Accumulates the converted text and spans; parse() clears it first, so a reused instance does
     * not carry over earlier results.
     */
    SpannableStringBuilder output = new SpannableStringBuilder();

    @Override
    public void characters(char[] buffer, int i, int length) {
        StringBuilder text = new StringBuilder();
        for (int pos = 0; pos < length; pos++) {
            // The parser's chunk starts at offset i in the buffer, so reading must add i rather
            // than start at index 0.
            char c = buffer[pos + i];
            if (c != '\n') {
                text.append(c);
            }
        }
        output.append(text);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Dispatch uses the qualified name, which holds the tag as written in the markup.
        handleEndTag(qName);
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void skippedEntity(String name) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        currentTag = localName;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // External entities are never loaded.
        return new InputSource(new StringReader(""));
    }

    @Override
    public void endDocument() {
    }

    protected static int parseColor(final String code) {
        // Named colors are tried first; Locale.ROOT keeps lowercasing independent of the device
        // locale, so "RED" always finds "red".
        Integer result = mNamedColors.get(code.toLowerCase(Locale.ROOT));
        if (result != null) {
            return result;
        }
        try {
            // Numeric forms go through parseNumber, for example "#FF0000" is read as hexadecimal
            // FF0000.
            return parseNumber(code, Color.WHITE);
        } catch (NumberFormatException nfe) {
            Log.e("HnBaseHtmlToSpanned", "color parse error:" + code);
        }
        // Reached only after a NumberFormatException, so an unreadable color falls back to white.
        return Color.WHITE;
    }

    /**
     * Reads an optional leading minus sign, then chooses the radix from the prefix and parses the
     * rest with NotesUtils; defaultValue is returned only when cs is null.
     */
    protected static int parseNumber(CharSequence cs, int defaultValue) {
        if (cs == null) {
            return defaultValue;
        }

        final String raw = cs.toString();
        final int len = raw.length();
        int sign = 1;
        int offset = 0;

        if ('-' == raw.charAt(offset)) {
            sign = -1;
            ++offset;
        }

        int radix = 10;
        // A leading zero means either the value zero, a hex number, or an octal number: "0"
        // returns 0, "0x1A" parses "1A" in base 16, and "017" parses "17" in base 8.
        if ('0' == raw.charAt(offset)) {
            if (offset == len - 1) {
                return 0;
            }

            final char next = raw.charAt(offset + 1);
            if ('x' == next || 'X' == next) {
                radix = 16;
                offset += 2;
            } else {
                radix = 8;
                ++offset;
            }
        } else if ('#' == raw.charAt(offset)) {
            radix = 16;
            ++offset;
        } else {
            Log.i("HnBaseHtmlToSpanned", "do nothing");
        }

        // The sign is applied after parsing the digits, so "-#10" gives -16.
        return sign * NotesUtils.parseIntWithRadix(raw.substring(offset), radix);
    }

    protected abstract void appendBreak(SpannableStringBuilder text);

    private void handleEndTag(String tag) {
        // parse() rewrites each "<br>" as "<br></br>", so a line break arrives here as an end tag.
        if ("br".equalsIgnoreCase(tag)) {
            appendBreak(output);
        } else if ("p".equalsIgnoreCase(tag)) {
            // p calls ensureNewline at both its start and its end, so a paragraph begins and ends
            // on its own line without doubling a newline that is already there.
            ensureNewline(output);
        } else if ("div".equalsIgnoreCase(tag)) {
            endBlock(output);
        } else if ("strong".equalsIgnoreCase(tag)) {
            applySpan(output, BoldTag.class, new StyleSpan(Typeface.BOLD));
        } else if ("b".equalsIgnoreCase(tag)) {
            applySpan(output, BoldTag.class, new StyleSpan(Typeface.BOLD));
        } else if ("strike".equalsIgnoreCase(tag)) {
            applySpan(output, StrikeTag.class, new StrikethroughSpan());
        } else if ("em".equalsIgnoreCase(tag)) {
            applySpan(output, ItalicTag.class, new StyleSpan(Typeface.ITALIC));
        } else if ("cite".equalsIgnoreCase(tag)) {
            applySpan(output, ItalicTag.class, new StyleSpan(Typeface.ITALIC));
        } else if ("dfn".equalsIgnoreCase(tag)) {
            applySpan(output, ItalicTag.class, new StyleSpan(Typeface.ITALIC));
        } else if ("i".equalsIgnoreCase(tag)) {
            applySpan(output, ItalicTag.class, new StyleSpan(Typeface.ITALIC));
        } else if ("big".equalsIgnoreCase(tag)) {
            applySpan(output, BigTag.class, new RelativeSizeSpan(1.25f));
        } else if ("small".equalsIgnoreCase(tag)) {
            applySpan(output, SmallTag.class, new RelativeSizeSpan(0.8f));
        } else if ("font".equalsIgnoreCase(tag)) {
            endFont(output);
        } else if ("blockquote".equalsIgnoreCase(tag)) {
            // The newline is appended before the quote span is applied.
            ensureNewline(output);
            applySpan(output, QuoteTag.class, new QuoteSpan());
        } else if ("tt".equalsIgnoreCase(tag)) {
            applySpan(output, MonospaceTag.class,
                    new TypefaceSpan("monospace"));
        } else if ("a".equalsIgnoreCase(tag)) {
            endLink(output);
        } else if ("u".equalsIgnoreCase(tag)) {
            applySpan(output, UnderlineTag.class, new UnderlineSpan());
        } else if ("sup".equalsIgnoreCase(tag)) {
            applySpan(output, SuperscriptTag.class, new SuperscriptSpan());
        } else if ("sub".equalsIgnoreCase(tag)) {
            applySpan(output, SubscriptTag.class, new SubscriptSpan());
        } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            ensureNewline(output);
            endHeading(output);
        } else {
            // Tags not listed above are offered to the custom handler, which ignores names it does
            // not know.
            handleCustomTag(tag, output);
        }
    }

    protected void handleCustomTag(String tag, SpannableStringBuilder text) {
        if (tag == null || text == null) {
            return;
        }
        // hw_font matches in any case, while tab_span and element must be lowercase.
        if (tag.equalsIgnoreCase("hw_font")) {
            endHwFont(text);
        } else if ("tab_span".equals(tag)) {
            endTabSpan(text);
        } else if ("element".equals(tag)) {
            applyElement(text);
        }
    }

    protected abstract void endHwFont(SpannableStringBuilder text);

    protected abstract void endBlock(SpannableStringBuilder text);

    protected abstract void endLink(SpannableStringBuilder text);

    protected abstract void endHeading(SpannableStringBuilder text);

    /**
     * Prepares the string for a strict XML parser, then parses it with this object as the handler;
     * output holds the result afterwards.
     */
    protected void parse(String htmlString) {
        Log.i("HnBaseHtmlToSpanned", "start parse fix utf-8");
        output.clear();
        // Only the exact lowercase form "<br>" is rewritten; other spellings reach the parser
        // unchanged.
        final String dropBr = htmlString.replaceAll("<br>", "<br></br>");
        // &nbsp; is not one of XML's predefined entities, so it is replaced by a plain space
        // before parsing.
        final String toParse = dropBr.replaceAll("&nbsp;", " ");
        // Matches two adjacent five-digit decimal references whose ranges cover UTF-16 high
        // surrogates followed by low surrogates. Inside the brackets, | is a literal character
        // rather than alternation.
        final Pattern pattern = Pattern.compile("&#5[5|6]\\d{3};&#5[6|7]\\d{3};");
        final Matcher matcher = pattern.matcher(toParse);
        String lastResult = toParse;
        while (matcher.find()) {
            String unicodePairStr = matcher.group();
            // For "&#55357;&#56832;" the split gives "&#55357" and "&#56832", and removing & and #
            // leaves the two decimal numbers.
            String[] unicodePairArrays = unicodePairStr.split(";");
            if (unicodePairArrays.length >= 2
                    && !TextUtils.isEmpty(unicodePairArrays[0])
                    && !TextUtils.isEmpty(unicodePairArrays[1])) {
                String replace1 = unicodePairArrays[0].replaceAll("&|#|;", "");
                String replace2 = unicodePairArrays[1].replaceAll("&|#|;", "");
                int high = NotesUtils.parseIntOrDefault(replace1, 0);
                int low = NotesUtils.parseIntOrDefault(replace2, 0);
                // Only a real high/low pair is merged; any other value, including the 0 passed as
                // the parse default, leaves the matched text unchanged.
                if (high >= 0xD800 && high < 0xDC00 && low >= 0xDC00 && low <= 0xDFFF) {
                    // Subtraction binds tighter than the shift, so this is ((high - 0xD800) <<
                    // 10). Example: 0xD83D and 0xDE00 give 0x10000 + 0xF400 + 0x200 = 0x1F600,
                    // written as &#128512;.
                    int codePoint = 0x10000 + (high - 0xD800 << 10) + (low - 0xDC00);
                    // The matcher scans the unmodified string while replacements go into
                    // lastResult; String.replace changes every copy of the pair at once.
                    lastResult = lastResult.replace(unicodePairStr, "&#" + codePoint + ";");
                }
            }
        }
        try {
            // A new parser is created on each call, and the handler methods receive the events.
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            StringReader reader = new StringReader(lastResult);
            saxParser.parse(new InputSource(reader), this);
        } catch (ParserConfigurationException pce) {
            Log.e("HnBaseHtmlToSpanned", "tryConvertForUtf16 ParserConfigurationException");
        } catch (SAXException se) {
            Log.e("HnBaseHtmlToSpanned", "tryConvertForUtf16 SAXException");
        } catch (IOException ioe) {
            Log.e("HnBaseHtmlToSpanned", "tryConvertForUtf16 IOException");
        }
    }

    /**
     * Appends a newline only when the text is non-empty and does not already end with one, so
     * repeated calls add at most one newline and empty text gets none.
     */
    protected void ensureNewline(SpannableStringBuilder text) {
        int len = text.length();
        if (len >= 1 && text.charAt(len - 1) == '\n') {
            return;
        }
        if (len >= 2) {
            char c = text.charAt(len - 2);
        }
        if (len != 0) {
            text.append('\n');
        }
    }

    protected abstract void applyCustomElement(SpannableStringBuilder output, Attributes attributes);

    protected abstract void startImage(SpannableStringBuilder output, Attributes attributes);

    protected abstract <T> void pushSpan(SpannableStringBuilder output, T span);

    protected abstract <T> void applySpan(SpannableStringBuilder output, Class type, T span);

    protected abstract void endFont(SpannableStringBuilder output);

    protected abstract void startFont(SpannableStringBuilder output, Attributes attributes);

    protected abstract void startHwFont(SpannableStringBuilder output, Attributes attributes);

    protected abstract void startLink(SpannableStringBuilder output, Attributes attributes);

    protected abstract void startBlock(SpannableStringBuilder output, Attributes attributes);

    protected abstract void applyElement(SpannableStringBuilder output);

    protected abstract void endTabSpan(SpannableStringBuilder output);

    protected abstract void startTabSpan(SpannableStringBuilder output, Attributes attributes);

    /**
     * Start-tag counterpart of handleEndTag: simple styles push a marker that the matching end
     * branch closes with applySpan, while div, font, a and img go to subclass hooks.
     */
    protected void handleStartTag(String tag, Attributes attributes) {
        if ("p".equalsIgnoreCase(tag)) {
            ensureNewline(output);
        } else if ("div".equalsIgnoreCase(tag)) {
            startBlock(output, attributes);
        } else if ("strong".equalsIgnoreCase(tag)) {
            pushSpan(output, new BoldTag());
        } else if ("b".equalsIgnoreCase(tag)) {
            pushSpan(output, new BoldTag());
        } else if ("strike".equalsIgnoreCase(tag)) {
            pushSpan(output, new StrikeTag());
        } else if ("em".equalsIgnoreCase(tag)) {
            pushSpan(output, new ItalicTag());
        } else if ("cite".equalsIgnoreCase(tag)) {
            pushSpan(output, new ItalicTag());
        } else if ("dfn".equalsIgnoreCase(tag)) {
            pushSpan(output, new ItalicTag());
        } else if ("i".equalsIgnoreCase(tag)) {
            pushSpan(output, new ItalicTag());
        } else if ("big".equalsIgnoreCase(tag)) {
            pushSpan(output, new BigTag());
        } else if ("small".equalsIgnoreCase(tag)) {
            pushSpan(output, new SmallTag());
        } else if ("font".equalsIgnoreCase(tag)) {
            startFont(output, attributes);
        } else if ("blockquote".equalsIgnoreCase(tag)) {
            ensureNewline(output);
            pushSpan(output, new QuoteTag());
        } else if ("tt".equalsIgnoreCase(tag)) {
            pushSpan(output, new MonospaceTag());
        } else if ("a".equalsIgnoreCase(tag)) {
            startLink(output, attributes);
        } else if ("u".equalsIgnoreCase(tag)) {
            pushSpan(output, new UnderlineTag());
        } else if ("sup".equalsIgnoreCase(tag)) {
            pushSpan(output, new SuperscriptTag());
        } else if ("sub".equalsIgnoreCase(tag)) {
            pushSpan(output, new SubscriptTag());
        } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            ensureNewline(output);
            // The level comes from the digit, so h3 yields HeadingTag level 2; the newline is
            // added before the marker so the heading starts on a fresh line.
            pushSpan(output, new HeadingTag(tag.charAt(1) - '1'));
        } else if ("img".equalsIgnoreCase(tag)) {
            startImage(output, attributes);
        } else {
            handleCustomStartTag(tag, attributes, output);
        }
    }

    protected void handleCustomStartTag(String tag, Attributes attributes, SpannableStringBuilder text) {
        // Unlike handleCustomTag, this also returns early when attributes is null.
        if (tag == null || attributes == null || text == null) {
            return;
        }
        if (tag.equalsIgnoreCase("hw_font")) {
            startHwFont(text, attributes);
        } else if ("tab_span".equals(tag)) {
            startTabSpan(text, attributes);
        } else if ("element".equals(tag)) {
            applyCustomElement(text, attributes);
        }
    }
}
