/*
 * Edits and queries the character styling of an editor's text by managing Android spans: bold and
 * italic StyleSpans, underline, strikethrough, RelativeSizeSpan and ForegroundColorSpan. The
 * public add, clear and set methods read the selection through getStandardStartAndEnd. They then
 * strip the matching span kind from that range with a remove helper that trims or splits spans
 * crossing its edges, and the add and set methods attach one new span over the range. The is and
 * get methods answer style queries by sorting the overlapping spans by start and walking them to
 * find one that reaches the selection end. handleInputStr restyles freshly entered text from a
 * TextStyleParams and then calls mergeSpanIfNeed, which joins touching spans of equal value once
 * the editable holds at least 20 spans.
 */
package com.hihonor.penkit.impl.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.hihonor.android.widget.EditText;
import com.hihonor.featurelayer.sharedfeature.note.params.TextStyleParams;
import com.hihonor.penkit.impl.note.element.view.edittext.CustomStyleEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * style of text.
 */
public class TextStyleUtil {
    private static final String TAG = "TextStyleUtil";

    /**
     * Minimum total count of spans of any class in the editable before mergeSpanIfNeed starts
     * merging; below it the method returns at once.
     */
    private static final int MINI_NEED_MERGE_SPAN_SIZE = 20;

    /**
     * Initial capacity of the bold and italic lists built in mergeStyleSpan; the lists still grow
     * past it when there are more spans.
     */
    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * Length of the array returned by getStandardStartAndEnd, which is read through INDEX_START
     * and INDEX_END.
     */
    private static final int INDEX_COUNT = 2;

    private static final int INDEX_START = 0;

    private static final int INDEX_END = 1;

    /**
     * set text color.
     *
     * @param src    original editable.
     * @param colorId color id.
     */
    public static void setTextColor(Editable src, int colorId) {
        if (src == null) {
            return;
        }
        int length = src.length();
        // The range is the whole text, so every color span falls inside it and is removed. The new
        // span is then the only color, and with its inclusive end, text later appended at the end
        // takes this color too.
        removeForegroundColorSpan(src, 0, length);
        src.setSpan(new ForegroundColorSpan(colorId), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * add Strikethrough.
     *
     * @param src original editText.
     */
    public static void addStrikethrough(EditText src) {
        if (src == null) {
            return;
        }
        Editable editable = src.getText();
        // Removing existing strikethrough in the range before adding one keeps spans from
        // stacking. With a caret (start equal to end) the new span is empty, and its inclusive end
        // makes text typed at the caret fall inside it.
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        removeStrikethroughSpan(editable, start, end);
        // add new span
        editable.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * add style span which type of text style.
     *
     * @param src       original editText.
     * @param typeStyle type of text style.
     */
    public static void addStyleSpanWhitType(EditText src, int typeStyle) {
        if (src == null) {
            return;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        // Only style spans sharing a bit with typeStyle are stripped, so adding bold leaves an
        // italic span over the same text in place.
        removeStyleSpan(editable, start, end, typeStyle);
        // add new span
        editable.setSpan(new StyleSpan(typeStyle), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * add underline.
     *
     * @param src original editText.
     */
    public static void addUnderLine(EditText src) {
        if (src == null) {
            return;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        // Same remove-then-add order as the other add methods, so one underline span covers the
        // selection afterwards.
        removeUnderLineSpan(editable, start, end);
        // add new span
        editable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * clear Strikethrough.
     *
     * @param src original editText.
     */
    public static void clearStrikethrough(EditText src) {
        if (src == null) {
            return;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        // Clearing only strips or cuts spans inside the range, and pieces outside the selection
        // survive: strikethrough over [2,10] cleared over [4,8] leaves [2,4] and [8,10].
        removeStrikethroughSpan(editable, start, end);
    }

    /**
     * clear style span which type of text style.
     *
     * @param src       original editText.
     * @param typeStyle type of text style.
     */
    public static void clearStyleSpanWhitType(EditText src, int typeStyle) {
        if (src == null) {
            return;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        // Uses the same bit test as the add path, so clearing ITALIC also affects a span whose
        // style combines bold and italic.
        removeStyleSpan(editable, start, end, typeStyle);
    }

    /**
     * clear Underline.
     *
     * @param src original editText.
     */
    public static void clearUnderLine(EditText src) {
        if (src == null) {
            return;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        removeUnderLineSpan(editable, start, end);
    }

    /**
     * get color of selection text.
     *
     * @param src original editText.
     * @return color id.
     */
    public static int getColor(EditText src) {
        // set default color id.
        int textColorId = Color.BLACK;
        if (src == null) {
            return textColorId;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        // These are the color spans overlapping the selection, sorted by start so the walk below
        // meets them left to right.
        ForegroundColorSpan[] spans = editable.getSpans(start, end, ForegroundColorSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(editable::getSpanStart));
        // A single overlapping span decides the color, even if it covers only part of the
        // selection.
        if (spans.length == 1) {
            return spans[0].getForegroundColor();
        }
        // At a caret with several spans touching it, the one that starts first wins.
        if (start == end && spans.length > 1) {
            return spans[0].getForegroundColor();
        }
        int currentIndex = start;
        // Returns the color of the first span, in start order, that starts at or after the
        // selection start and reaches the selection end. With selection [2,8] and spans [0,10] and
        // [3,9], the first is skipped because it starts at 0, and the second's color is returned.
        // Black is returned when no span qualifies.
        for (ForegroundColorSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            if (spanStart >= start && start <= currentIndex) {
                currentIndex = Math.max(currentIndex, editable.getSpanEnd(span));
                if (currentIndex >= end) {
                    return span.getForegroundColor();
                }
            }
        }
        return textColorId;
    }

    /**
     * Returns the selection as [start, end] with start never above end, so a backward selection
     * from 8 to 3 yields [3, 8]; a null editor gives [0, 0].
     */
    private static int[] getStandardStartAndEnd(EditText src) {
        int[] startAndEnd = new int[INDEX_COUNT];
        if (src == null) {
            return startAndEnd;
        }
        int selectStart = src.getSelectionStart();
        int selectEnd = src.getSelectionEnd();
        int start = Math.min(selectStart, selectEnd);
        int end = Math.max(selectStart, selectEnd);
        startAndEnd[INDEX_START] = start;
        startAndEnd[INDEX_END] = end;
        return startAndEnd;
    }

    /**
     * get text size of selection text.
     *
     * @param src original editText.
     * @return text size.
     */
    public static float getTextSize(EditText src) {
        // set default size.
        float textSize = 1.0f;
        // The default of 1.0f means no relative scaling, and it is also the result when no span
        // covers the range.
        if (src == null) {
            return textSize;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        // At a caret after the first character the query looks at the character before it, so
        // caret 5 reads spans over [4,5].
        if (start == end && start > 0) {
            start = end - 1;
        }
        RelativeSizeSpan[] spans = editable.getSpans(start, end, RelativeSizeSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(editable::getSpanStart));
        int currentIndex = start;
        // Only spans starting at or before the range start can push currentIndex forward. Once
        // currentIndex reaches the end, the size change of the first span in sorted order is
        // taken. Spans starting inside the range are ignored, so [0,5] plus [5,10] over range
        // [2,8] leaves 1.0f.
        for (RelativeSizeSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            if (spanStart <= start) {
                currentIndex = Math.max(currentIndex, editable.getSpanEnd(span));
                if (currentIndex >= end) {
                    textSize = spans[0].getSizeChange();
                    break;
                }
            }
        }
        return textSize;
    }

    /**
     * add span when input text.
     *
     * @param src     original customStyleEditText.
     * @param start   text start index.
     * @param end     text end index.
     * @param value style params.
     */
    public static void handleInputStr(
            CustomStyleEditText src, int start, int end, TextStyleParams value) {
        // Each attribute is reset in turn. Matching spans are cut out of [start, end] and a new
        // span is added only when the params ask for it, so a bold span reaching into the new text
        // is trimmed back to start unless the params are bold.
        if (value == null) {
            return;
        }
        Editable editable = src.getText();
        removeStyleSpan(editable, start, end, Typeface.BOLD);
        if (value.isBold()) {
            editable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        removeStyleSpan(editable, start, end, Typeface.ITALIC);
        if (value.isItalic()) {
            editable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        removeUnderLineSpan(editable, start, end);
        if (value.isUnderLine()) {
            editable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        removeStrikethroughSpan(editable, start, end);
        if (value.isStrikeThrough()) {
            editable.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // Size and color are always applied, unlike the four on/off flags above.
        removeRelativeSizeSpan(editable, start, end);
        // size relative to the edit text's base size
        float textSize = value.getTextSize() / src.getTextSizeDp();
        // For example, a params size of 24 over a base of 16 gives a RelativeSizeSpan of 1.5.
        editable.setSpan(new RelativeSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        removeForegroundColorSpan(editable, start, end);
        editable.setSpan(new ForegroundColorSpan(value.getColor()), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Merging runs after every input, so the spans added each time are joined once the span
        // threshold is met.
        mergeSpanIfNeed(editable);
    }

    /**
     * Returns true for a null editor, or when the selection is only a caret.
     */
    public static boolean isSelectedNone(EditText src) {
        if (src == null) {
            return true;
        }
        return src.getSelectionStart() == src.getSelectionEnd();
    }

    /**
     * judge whether or not is Strikethrough.
     *
     * @param src original editText.
     * @return true--is Strikethrough.
     */
    public static boolean isStrikethrough(EditText src) {
        if (src == null) {
            return false;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        StrikethroughSpan[] spans = editable.getSpans(start, end, StrikethroughSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(editable::getSpanStart));
        // Only spans that begin at or before the selection start can extend currentIndex. Two
        // touching spans [0,5] and [5,10] therefore do not count as covering [2,8].
        int currentIndex = start;
        for (StrikethroughSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            if (spanStart <= start) {
                currentIndex = Math.max(currentIndex, editable.getSpanEnd(span));
                if (currentIndex >= end) {
                    // For a real selection, any covering span gives true. For a caret, the span
                    // must start before the caret: span [3,7] gives false at caret 3 and true at
                    // caret 5.
                    return start != end || start != spanStart;
                }
            }
        }
        return false;
    }

    /**
     * judge whether or not is style span which type of text style.
     *
     * @param src       original editText.
     * @param typeStyle type of text style.
     * @return true--is style span of typeStyle.
     */
    public static boolean isStyleSpanWhitType(EditText src, int typeStyle) {
        if (src == null) {
            return false;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        StyleSpan[] spans = editable.getSpans(start, end, StyleSpan.class);

        Arrays.sort(spans, Comparator.comparingInt(editable::getSpanStart));
        int currentIndex = start;
        // The bit test means a BOLD_ITALIC span counts for both BOLD and ITALIC, while NORMAL (0)
        // as typeStyle never matches.
        for (StyleSpan span : spans) {
            // check type of text style, can not use equals().
            if ((span.getStyle() & typeStyle) != 0) {
                int spanStart = editable.getSpanStart(span);
                if (spanStart <= start) {
                    currentIndex = Math.max(currentIndex, editable.getSpanEnd(span));
                    if (currentIndex >= end) {
                        return start != end || start != spanStart;
                    }
                }
            }
        }
        return false;
    }

    /**
     * judge whether or not is Underline.
     *
     * @param src original editText.
     * @return true--is Underline.
     */
    public static boolean isUnderLine(EditText src) {
        if (src == null) {
            return false;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        // Uses the same coverage walk and caret rule as isStrikethrough, applied to underline
        // spans.
        UnderlineSpan[] spans = editable.getSpans(start, end, UnderlineSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(editable::getSpanStart));
        int currentIndex = start;
        for (UnderlineSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            if (spanStart <= start) {
                currentIndex = Math.max(currentIndex, editable.getSpanEnd(span));
                if (currentIndex >= end) {
                    return start != end || start != spanStart;
                }
            }
        }
        return false;
    }

    /**
     * Joins each pair of neighbouring spans in the start-sorted list where one ends exactly where
     * the next begins, replacing both with one span of the given type. Writing the joined span
     * into slot i+1 lets it chain with the next span, so [0,3], [3,5] and [5,9] become [0,5] and
     * then [0,9]. Spans that overlap or leave a gap stay apart.
     */
    private static void mergeBoldOrItalic(
            Editable src, ArrayList<StyleSpan> styleSpans, int type) {
        for (int i = 0;
             i < styleSpans.size() - 1; i++) {
            StyleSpan currentStyleSpan = styleSpans.get(i);
            StyleSpan preStyleSpan = styleSpans.get(i + 1);
            if (src.getSpanEnd(currentStyleSpan) == src.getSpanStart(preStyleSpan)) {
                StyleSpan span = new StyleSpan(type);
                src.setSpan(span, src.getSpanStart(currentStyleSpan), src.getSpanEnd(preStyleSpan),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // remove old span
                src.removeSpan(currentStyleSpan);
                src.removeSpan(preStyleSpan);
                styleSpans.set(i + 1, span);
            }
        }
    }

    /**
     * Joins touching neighbours in start order only when both carry the same color: red [0,4] and
     * red [4,6] become one red span, while red next to blue stays split. As in the other merges,
     * the joined span replaces slot i+1 so that it can chain further.
     */
    private static void mergeColorSpan(Editable src) {
        ForegroundColorSpan[] colorSpans = src.getSpans(
                0, src.length(), ForegroundColorSpan.class);
        Arrays.sort(colorSpans, Comparator.comparingInt(src::getSpanStart));
        for (int i = 0; i < colorSpans.length - 1; i++) {
            ForegroundColorSpan currentColorSpan = colorSpans[i];
            ForegroundColorSpan preColorSpan = colorSpans[i + 1];
            if (src.getSpanEnd(currentColorSpan) == src.getSpanStart(preColorSpan)
                    && currentColorSpan.getForegroundColor() == preColorSpan.getForegroundColor()) {
                ForegroundColorSpan span = new ForegroundColorSpan(currentColorSpan.getForegroundColor());
                src.setSpan(span, src.getSpanStart(currentColorSpan), src.getSpanEnd(preColorSpan),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // remove old span
                src.removeSpan(currentColorSpan);
                src.removeSpan(preColorSpan);
                colorSpans[i + 1] = span;
            }
        }
    }

    /**
     * if there are too many spans, should merge them.
     *
     * @param src original editable.
     */
    public static void mergeSpanIfNeed(Editable src) {
        if (src == null) {
            return;
        }
        // The threshold counts spans of every class, not only the style kinds merged below.
        Object[] spans = src.getSpans(0, src.length(), Object.class);
        if (spans.length < MINI_NEED_MERGE_SPAN_SIZE) {
            return;
        }
        // Each merge fetches its own span list, so it sees the editable as left by the merge
        // before it.
        try {
            Log.i(TAG, "merge span start.");
            mergeUnderlineSpan(src);
            mergeStrikethroughSpan(src);
            mergeStyleSpan(src);
            mergeTextSizeSpan(src);
            mergeColorSpan(src);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            ReporterTool.reportInputElementsError(0, "text");
            Log.e(TAG, "merge span fail.");
        }
    }

    /**
     * Strikethrough spans carry no value, so any two that touch end to start are joined.
     */
    private static void mergeStrikethroughSpan(Editable src) {
        StrikethroughSpan[] strikethroughSpans = src.getSpans(
                0, src.length(), StrikethroughSpan.class);
        Arrays.sort(strikethroughSpans, Comparator.comparingInt(src::getSpanStart));
        for (int i = 0; i < strikethroughSpans.length - 1; i++) {
            StrikethroughSpan currentStrikethroughSpan = strikethroughSpans[i];
            StrikethroughSpan preStrikethroughSpan = strikethroughSpans[i + 1];
            if (src.getSpanEnd(currentStrikethroughSpan) == src.getSpanStart(preStrikethroughSpan)) {
                StrikethroughSpan span = new StrikethroughSpan();
                src.setSpan(span, src.getSpanStart(currentStrikethroughSpan),
                        src.getSpanEnd(preStrikethroughSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // remove old span
                src.removeSpan(currentStrikethroughSpan);
                src.removeSpan(preStrikethroughSpan);
                strikethroughSpans[i + 1] = span;
            }
        }
    }

    /**
     * Splits style spans into bold and italic lists by exact style, keeping start order, and
     * merges each list separately. The switch matches whole values, so a BOLD_ITALIC span falls to
     * default and is never merged.
     */
    private static void mergeStyleSpan(Editable src) {
        StyleSpan[] styleSpans = src.getSpans(0, src.length(), StyleSpan.class);
        Arrays.sort(styleSpans, Comparator.comparingInt(src::getSpanStart));
        ArrayList<StyleSpan> boldSpanList = new ArrayList<>(DEFAULT_LIST_SIZE);
        ArrayList<StyleSpan> italicSpanList = new ArrayList<>(DEFAULT_LIST_SIZE);
        for (int i = 0; i < styleSpans.length; i++) {
            switch (styleSpans[i].getStyle()) {
                case Typeface.BOLD:
                    boldSpanList.add(styleSpans[i]);
                    break;
                case Typeface.ITALIC:
                    italicSpanList.add(styleSpans[i]);
                    break;
                default:
                    break;
            }
        }
        mergeBoldOrItalic(src, boldSpanList, Typeface.BOLD);
        mergeBoldOrItalic(src, italicSpanList, Typeface.ITALIC);
    }

    private static void mergeTextSizeSpan(Editable src) {
        RelativeSizeSpan[] relativeSizeSpans = src.getSpans(
                0, src.length(), RelativeSizeSpan.class);
        // Sorts by span start with a subtraction comparator, giving the same order the other
        // merges get from comparingInt.
        Arrays.sort(relativeSizeSpans, (o1, o2) -> src.getSpanStart(o1) - src.getSpanStart(o2));
        for (int i = 0; i < relativeSizeSpans.length - 1; i++) {
            RelativeSizeSpan currentTextSizeSpan = relativeSizeSpans[i];
            RelativeSizeSpan preTextSizeSpan = relativeSizeSpans[i + 1];
            // The two size changes must be exactly equal floats for the spans to merge.
            if (src.getSpanEnd(currentTextSizeSpan) == src.getSpanStart(preTextSizeSpan)
                    && currentTextSizeSpan.getSizeChange() == preTextSizeSpan.getSizeChange()) {
                RelativeSizeSpan span = new RelativeSizeSpan(currentTextSizeSpan.getSizeChange());
                src.setSpan(span, src.getSpanStart(currentTextSizeSpan),
                        src.getSpanEnd(preTextSizeSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // remove old span
                src.removeSpan(currentTextSizeSpan);
                src.removeSpan(preTextSizeSpan);
                relativeSizeSpans[i + 1] = span;
            }
        }
    }

    /**
     * Like mergeStrikethroughSpan, any two underline spans that touch end to start are joined into
     * one.
     */
    private static void mergeUnderlineSpan(Editable src) {
        UnderlineSpan[] underlineSpans = src.getSpans(
                0, src.length(), UnderlineSpan.class);
        Arrays.sort(underlineSpans, Comparator.comparingInt(src::getSpanStart));
        for (int i = 0; i < underlineSpans.length - 1; i++) {
            UnderlineSpan currentUnderlineSpan = underlineSpans[i];
            UnderlineSpan preUnderlineSpan = underlineSpans[i + 1];
            if (src.getSpanEnd(currentUnderlineSpan) == src.getSpanStart(preUnderlineSpan)) {
                UnderlineSpan span = new UnderlineSpan();
                src.setSpan(span, src.getSpanStart(currentUnderlineSpan),
                        src.getSpanEnd(preUnderlineSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // remove old span
                src.removeSpan(currentUnderlineSpan);
                src.removeSpan(preUnderlineSpan);
                underlineSpans[i + 1] = span;
            }
        }
    }

    /**
     * remove ForegroundColorSpan.
     * @param src origin editable.
     * @param start text start index.
     * @param end text end index.
     */
    public static void removeForegroundColorSpan(Editable src, int start, int end) {
        // Strips color from [start, end] while keeping it outside the range. Spans inside are
        // removed, spans crossing one edge are cut back to their outside part, and a span covering
        // the whole range is split in two. With range [4,8]: [4,8] is removed, [2,6] becomes
        // [2,4], [6,12] becomes [8,12], and [2,10] becomes [2,4] plus [8,10]. Spans that only
        // touch the range, such as [0,4], match no branch and are kept.
        ForegroundColorSpan[] foregroundSpans = src.getSpans(start, end, ForegroundColorSpan.class);
        for (int i = 0; i < foregroundSpans.length; i++) {
            int spanStart = src.getSpanStart(foregroundSpans[i]);
            int spanEnd = src.getSpanEnd(foregroundSpans[i]);
            // span left and right margin all included
            if (spanStart >= start && spanEnd <= end) {
                src.removeSpan(foregroundSpans[i]);
            } else if (spanStart < start && spanEnd > start && spanEnd <= end) {
                // confirm left boundary
                src.removeSpan(foregroundSpans[i]);
                src.setSpan(new ForegroundColorSpan(foregroundSpans[i].getForegroundColor()),
                        spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (start <= spanStart && spanEnd > end && spanStart < end) {
                // confirm right boundary
                src.removeSpan(foregroundSpans[i]);
                src.setSpan(new ForegroundColorSpan(foregroundSpans[i].getForegroundColor()),
                        end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (spanStart < start && spanEnd > end) {
                // the whole selected area is at the span area
                src.removeSpan(foregroundSpans[i]);
                ForegroundColorSpan span = new ForegroundColorSpan(foregroundSpans[i].getForegroundColor());
                ForegroundColorSpan span2 = new ForegroundColorSpan(foregroundSpans[i].getForegroundColor());
                src.setSpan(span, spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                src.setSpan(span2, end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * Applies the same four-way trim and split as removeForegroundColorSpan, and each rebuilt
     * piece keeps the old size change.
     */
    private static void removeRelativeSizeSpan(Editable src, int start, int end) {
        RelativeSizeSpan[] relativeSizeSpans = src.getSpans(
                start, end, RelativeSizeSpan.class);
        for (int i = 0; i < relativeSizeSpans.length; i++) {
            int spanStart = src.getSpanStart(relativeSizeSpans[i]);
            int spanEnd = src.getSpanEnd(relativeSizeSpans[i]);
            if (spanStart >= start && spanEnd <= end) {
                // span left and right margin all included
                src.removeSpan(relativeSizeSpans[i]);
            } else if (spanStart < start && spanEnd > start && spanEnd <= end) {
                // confirm left boundary
                src.removeSpan(relativeSizeSpans[i]);
                src.setSpan(new RelativeSizeSpan(relativeSizeSpans[i].getSizeChange()),
                        spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (start <= spanStart && spanEnd > end && spanStart < end) {
                // confirm right boundary
                src.removeSpan(relativeSizeSpans[i]);
                src.setSpan(new RelativeSizeSpan(relativeSizeSpans[i].getSizeChange()),
                        end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (spanStart < start && spanEnd > end) {
                // the whole selected area is at the span area
                src.removeSpan(relativeSizeSpans[i]);
                RelativeSizeSpan span = new RelativeSizeSpan(relativeSizeSpans[i].getSizeChange());
                RelativeSizeSpan span2 = new RelativeSizeSpan(relativeSizeSpans[i].getSizeChange());
                src.setSpan(span, spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                src.setSpan(span2, end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * For a caret, a span around it is split at the caret, so [2,10] at caret 5 becomes [2,5] and
     * [5,10]. A span that starts exactly at the caret is left as it is.
     */
    private static void removeStrikethroughSpan(Editable src, int start, int end) {
        StrikethroughSpan[] strikethroughSpans = src.getSpans(
                start, end, StrikethroughSpan.class);
        for (int i = 0; i < strikethroughSpans.length; i++) {
            int spanStart = src.getSpanStart(strikethroughSpans[i]);
            int spanEnd = src.getSpanEnd(strikethroughSpans[i]);
            if (spanStart >= start && spanEnd <= end) {
                src.removeSpan(strikethroughSpans[i]);
            } else if (spanStart < start && spanEnd > start && spanEnd <= end) {
                // confirm left boundary
                src.removeSpan(strikethroughSpans[i]);
                src.setSpan(new StrikethroughSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (start <= spanStart && spanEnd > end && spanStart < end) {
                // confirm right boundary
                src.removeSpan(strikethroughSpans[i]);
                src.setSpan(new StrikethroughSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (spanStart < start && spanEnd > end) {
                // the whole selected area is at the span area
                src.removeSpan(strikethroughSpans[i]);
                StrikethroughSpan span = new StrikethroughSpan();
                StrikethroughSpan span2 = new StrikethroughSpan();
                src.setSpan(span, spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                src.setSpan(span2, end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * Only spans sharing a bit with typeStyle are touched, and the pieces rebuilt outside the
     * range are created with typeStyle.
     */
    private static void removeStyleSpan(Editable src, int start, int end, int typeStyle) {
        StyleSpan[] styleSpans = src.getSpans(start, end, StyleSpan.class);
        for (int i = 0; i < styleSpans.length; i++) {
            // check type of text style, can not use equals().
            if ((styleSpans[i].getStyle() & typeStyle) != 0) {
                int spanStart = src.getSpanStart(styleSpans[i]);
                int spanEnd = src.getSpanEnd(styleSpans[i]);
                if (spanStart >= start && spanEnd <= end) {
                    // span left and right margin all included
                    src.removeSpan(styleSpans[i]);
                } else if (spanStart < start && spanEnd > start && spanEnd <= end) {
                    // confirm left boundary
                    src.removeSpan(styleSpans[i]);
                    src.setSpan(new StyleSpan(typeStyle), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (start <= spanStart && spanEnd > end && spanStart < end) {
                    // confirm right boundary
                    src.removeSpan(styleSpans[i]);
                    src.setSpan(new StyleSpan(typeStyle), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (spanStart < start && spanEnd > end) {
                    // the whole selected area is at the span area
                    src.removeSpan(styleSpans[i]);
                    StyleSpan span = new StyleSpan(typeStyle);
                    StyleSpan span2 = new StyleSpan(typeStyle);
                    src.setSpan(span, spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    src.setSpan(span2, end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Follows the same trim and split rules as the other remove helpers, and the pieces kept
     * outside the range are new UnderlineSpans.
     */
    private static void removeUnderLineSpan(Editable src, int start, int end) {
        UnderlineSpan[] underlineSpans = src.getSpans(start, end, UnderlineSpan.class);
        for (int i = 0; i < underlineSpans.length; i++) {
            int spanStart = src.getSpanStart(underlineSpans[i]);
            int spanEnd = src.getSpanEnd(underlineSpans[i]);
            if (spanStart >= start && spanEnd <= end) {
                src.removeSpan(underlineSpans[i]);
            } else if (spanStart < start && spanEnd > start && spanEnd <= end) {
                // confirm left boundary
                src.removeSpan(underlineSpans[i]);
                src.setSpan(new UnderlineSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (start <= spanStart && spanEnd > end && spanStart < end) {
                // confirm right boundary
                src.removeSpan(underlineSpans[i]);
                src.setSpan(new UnderlineSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (spanStart < start && spanEnd > end) {
                // the whole selected area is at the span area
                src.removeSpan(underlineSpans[i]);
                UnderlineSpan span = new UnderlineSpan();
                UnderlineSpan span2 = new UnderlineSpan();
                src.setSpan(span, spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                src.setSpan(span2, end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * set text color.
     *
     * @param src    original editText.
     * @param colorId color id.
     */
    public static void setTextColor(EditText src, int colorId) {
        if (src == null) {
            return;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        try {
            // colorId goes straight into ForegroundColorSpan as a color value. The old color is
            // cut out of the selection first, so only the new one applies there.
            removeForegroundColorSpan(editable, start, end);
            editable.setSpan(new ForegroundColorSpan(colorId), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "NotFoundException colorId = " + colorId);
        }
    }

    /**
     * set text size of selection text.
     *
     * @param src     original editText.
     * @param textSize text size.
     */
    public static void setTextSize(EditText src, float textSize) {
        if (src == null) {
            return;
        }
        Editable editable = src.getText();
        int[] startAndEnd = getStandardStartAndEnd(src);
        int start = startAndEnd[INDEX_START];
        int end = startAndEnd[INDEX_END];
        // textSize is a multiplier on the view's base size, so 1.5f draws the selection one and a
        // half times as large. The old size spans are trimmed out of the range first so the scales
        // do not combine.
        removeRelativeSizeSpan(editable, start, end);
        // add new span
        editable.setSpan(new RelativeSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * get color of input text.
     *
     * @param src original editable.
     * @return color id.
     */
    public static int getColor(Editable src) {
        // set default color id.
        int textColorId = Color.BLACK;
        if (src == null) {
            return textColorId;
        }
        // Works on the whole text rather than on a selection.
        int len = src.length();
        ForegroundColorSpan[] spans = src.getSpans(0, len, ForegroundColorSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(src::getSpanStart));
        if (spans.length == 1) {
            return spans[0].getForegroundColor();
        }
        // An empty text can only hold empty spans; when there are several, the first in start
        // order is used.
        if (len == 0 && spans.length > 1) {
            return spans[0].getForegroundColor();
        }
        int currentIndex = 0;
        // Returns the color of the first span in start order whose end reaches the text end. For
        // length 10, red [0,4] with blue [4,10] gives blue, and red [0,10] with blue [2,5] gives
        // red. Black is returned when no span reaches the end.
        for (ForegroundColorSpan span : spans) {
            int spanStart = src.getSpanStart(span);
            if (spanStart >= 0 && currentIndex >= 0) {
                currentIndex = Math.max(currentIndex, src.getSpanEnd(span));
                if (currentIndex >= len) {
                    return span.getForegroundColor();
                }
            }
        }
        return textColorId;
    }
}
