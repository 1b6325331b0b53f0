/*
 * Holds process-wide text style state in static fields and edits underline spans over an EditText
 * selection. Underline edits normalise the selection first, then trim any existing underlines so
 * that they lie outside it; adding an underline then lays one span across the selection.
 * startTextStyleManager resolves the theme's primary text colour and stores it in fontColor, in
 * mTextColorAlt, in a slot of colorIds and in the shared StyleInfo. resetStyleInfo, which both
 * start and stop call, clears three style bits and restores the default scale and colour.
 */
package text.style;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;

import com.hihonor.android.widget.EditText;
import com.hihonor.featurelayer.sharedfeature.stylus.R;

public class TextStyleManager {
    private static final String TAG = "TextStyleManager";

    private static final int[] EMPTY1 = new int[0];

    private static final int[] EMPTY_INT = new int[0];

    /**
     * Only the array reference is final. startTextStyleManager overwrites slot 6 with the theme's
     * text colour resource, and resetStyleInfo reads that slot.
     */
    private static final int[] colorIds = {R.color.font_magic_color_8, R.color.font_magic_color_11,
        R.color.font_magic_color_4, R.color.font_magic_color_2, R.color.font_magic_color_1,
        R.color.font_magic_color_6, R.color.font_magic_color_gray_10};

    private static final String[] colorValues = {"'#FA2A2D'", "'#FFBF00'", "'#47CC47'", "'#00AAEE'",
        "'#3F56EA'", "'#8A2BE2'", "'#191919'"};

    private static final int[] EMPTY = new int[0];

    /**
     * Stays white until startTextStyleManager sets it from the theme colour.
     */
    private static int fontColor = Color.WHITE;

    private static int mTextColorAlt = Color.WHITE;

    /**
     * Index 1 (1f) is the default scale used by StyleInfo and resetStyleInfo.
     */
    private static final float[] fontScales = {0.85f, 1f, 1.15f, 1.3f, 1.45f};

    private static final StyleInfo GLOBAL_TEXT_STYLE_INFO = new StyleInfo();

    /**
     * Existing underlines inside the selection are cleared before the new span is added, so
     * repeated calls over the same range do not stack spans.
     */
    public static void addUnderLine(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        int[] selectionRangeForUnderline = getSelectionRange(editText);
        int startIndex = selectionRangeForUnderline[0];
        int endIndex = selectionRangeForUnderline[1];
        removeUnderLineSpans(editable, startIndex, endIndex);
        editable.setSpan(new UnderlineSpan(), startIndex, endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static int getTextColorAlt() {
        return mTextColorAlt;
    }

    /**
     * Only the selected part loses its underline. Underlined text outside the selection keeps it,
     * split into pieces where needed.
     */
    public static void clearUnderLine(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        int[] selectionRangeForUnderline = getSelectionRange(editText);
        int startIndex = selectionRangeForUnderline[0];
        int endIndex = selectionRangeForUnderline[1];
        removeUnderLineSpans(editable, startIndex, endIndex);
    }

    /**
     * Handles four overlap cases. A span wholly inside the range is removed. A span crossing the
     * left edge keeps its part before startIndex, and a span crossing the right edge keeps its
     * part after endIndex. A span covering the whole range is split in two. A span that only
     * touches a boundary matches no case and stays as it is. Trimmed parts are new UnderlineSpan
     * objects.
     */
    private static void removeUnderLineSpans(Editable editable, int startIndex, int endIndex) {
        UnderlineSpan[] underlineSpans = editable.getSpans(startIndex, endIndex, UnderlineSpan.class);
        for (int i = 0; i < underlineSpans.length; i++) {
            int spanLeft = editable.getSpanStart(underlineSpans[i]);
            int spanRight = editable.getSpanEnd(underlineSpans[i]);
            if (spanLeft >= startIndex && spanRight <= endIndex) {
                editable.removeSpan(underlineSpans[i]);
            } else if (spanLeft < startIndex && spanRight > startIndex && spanRight <= endIndex) {
                editable.removeSpan(underlineSpans[i]);
                editable.setSpan(new UnderlineSpan(), spanLeft, startIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (startIndex <= spanLeft && spanRight > endIndex && spanLeft < endIndex) {
                editable.removeSpan(underlineSpans[i]);
                editable.setSpan(new UnderlineSpan(), endIndex, spanRight,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanLeft < startIndex && spanRight > endIndex) {
                editable.removeSpan(underlineSpans[i]);
                UnderlineSpan underLineSpanLeft = new UnderlineSpan();
                UnderlineSpan underLineSpanRight = new UnderlineSpan();
                editable.setSpan(underLineSpanLeft, spanLeft, startIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editable.setSpan(underLineSpanRight, endIndex, spanRight,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the shared scale table.
     */
    public static float[] getFontScales() {
        return TextStyleManager.fontScales.clone();
    }

    public static int getTextColor() {
        return fontColor;
    }

    /**
     * Returns {min, max} of the two selection ends, because the selection start lies after its end
     * when the user selects backwards. For example, start 8 and end 3 give {3, 8}. A null editor
     * gives {0, 0}.
     */
    private static int[] getSelectionRange(EditText vEditText) {
        int[] range = new int[2];
        if (vEditText == null) {
            return range;
        }
        int start = vEditText.getSelectionStart();
        int end = vEditText.getSelectionEnd();
        int left = start <= end ? end : start;
        int right = start < end ? start : end;
        range[0] = right;
        range[1] = left;
        return range;
    }

    /**
     * Mutable style state made of a bit set of style flags, a font scale and a colour. It starts
     * with no flags, scale 1f and colour -1.
     */
    public static class StyleInfo {
        private static final int DEFAULT_FLAGS_VALUE = 0;

        private static final int DEFAULT_COLOR_VALUE = -1;

        private static final int UPDATE_OP_ADD = 0;

        private static final int UPDATE_OP_REMOVE = 1;

        private int flags = DEFAULT_FLAGS_VALUE;

        private float fontScale = fontScales[1];

        private int color = DEFAULT_COLOR_VALUE;

        /**
         * Add ORs the bits in, and remove ANDs with their complement, leaving other bits
         * untouched. For example, flags 0b111 with remove 2 gives 0b101. An op other than 0 or 1
         * changes nothing.
         */
        public void updateFlags(int flag, int op) {
            switch (op) {
                case UPDATE_OP_ADD:
                    flags = flag | flags;
                    break;
                case UPDATE_OP_REMOVE:
                    flags = ~flag & flags;
                    break;
            }
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setFontScale(float fontScale) {
            this.fontScale = fontScale;
        }
    }

    /**
     * Flag bits other than 1, 2 and 4 are kept. Without a context the colour is left unchanged.
     */
    public static void resetStyleInfo(Context context) {
        StyleInfo styleInfo = GLOBAL_TEXT_STYLE_INFO;
        if (styleInfo == null) {
            Log.e(TAG, "resetStyleInfo but GLOBAL_TEXT_STYLE_INFO is null");
            return;
        }
        styleInfo.updateFlags(1, StyleInfo.UPDATE_OP_REMOVE);
        styleInfo.updateFlags(2, StyleInfo.UPDATE_OP_REMOVE);
        styleInfo.updateFlags(4, StyleInfo.UPDATE_OP_REMOVE);
        styleInfo.setFontScale(getFontScales()[1]);
        if (context != null) {
            styleInfo.setColor(context.getColor(colorIds[6]));
        }
    }

    /**
     * Order matters. resetStyleInfo runs before slot 6 is replaced, so it resolves the previous
     * slot value, and the global colour is then overwritten with the newly resolved theme colour.
     * Because resolveRefs is true, resourceId holds the resource behind textColorPrimary, and
     * storing it in slot 6 makes later resets use that theme colour.
     */
    public static void startTextStyleManager(Context context) {
        if (context == null) {
            Log.e(TAG, "startTextStyleManager error, context is null !!!");
            return;
        }
        resetStyleInfo(context);
        TypedValue mTypedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, mTypedValue, true);
        int resId = mTypedValue.resourceId;
        colorIds[6] = resId;
        int color = context.getColor(colorIds[6]);
        fontColor = context.getColor(colorIds[6]);
        mTextColorAlt = context.getColor(colorIds[6]);
        getGlobalStyleInfo().setColor(color);
    }

    /**
     * Only the global StyleInfo is reset. fontColor, mTextColorAlt and the replaced colorIds slot
     * keep their theme values.
     */
    public static void stopTextStyleManager(Context context) {
        if (context == null) {
            Log.e(TAG, "stopTextStyleManager error, context is null !!!");
            return;
        }

        resetStyleInfo(context);
    }

    /**
     * Returns the shared instance itself, so a caller's changes affect every user of the global
     * style.
     */
    public static StyleInfo getGlobalStyleInfo() {
        return GLOBAL_TEXT_STYLE_INFO;
    }
}
