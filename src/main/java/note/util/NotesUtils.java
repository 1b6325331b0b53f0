/*
 * Static text helpers for notes: keyword highlighting, lenient integer parsing, resource-name
 * validation with dimension extraction, and a line-spacing refresh. init stores an application
 * Context that getAppContext later returns, so getAppContext yields null until init has run.
 */
package note.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;

import com.hihonor.android.widget.EditText;
import com.hihonor.penkit.impl.note.richedit.ForegroudColorSearchSpan;

import java.util.List;
import java.util.Locale;

public class NotesUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    public static SpannableString highlightText(Spanned spanned, List<String> keywords, int color, boolean isBackGound) {
        // Returns null, not an empty SpannableString, when there are no keywords or no text.
        if (keywords == null || keywords.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(spanned)) {
            return null;
        }
        SpannableString spannableString = new SpannableString(spanned);
        // Matching is case-insensitive under the default locale, and final sigma is folded to
        // sigma so the word-final form matches too. Lowercasing can change the text length, so the
        // end index is clamped to the spanned length. Any IndexOutOfBoundsException stops
        // highlighting for that keyword.
        String text = spanned.toString().toLowerCase(Locale.getDefault()).replace("ς", "σ");
        for (String keyword : keywords) {
            // Skipping empty keywords matters: with length zero, end would equal start, and
            // indexOf from end would keep finding the same position forever.
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            String lowerCaseKeyword = keyword.toLowerCase(Locale.getDefault()).replace("ς", "σ");
            // 查找关键字在文本中的位置
            int start = text.indexOf(lowerCaseKeyword);
            int keywordLength = lowerCaseKeyword.length();

            while (start >= 0) {
                int end = start + keywordLength;
                if (end > spanned.length()) {
                    end = spanned.length();
                }
                try {
                    if (isBackGound) {
                        spannableString.setSpan(new BackgroundColorSpan(color), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(new ForegroudColorSearchSpan(color), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.e("NotesUtils", "NotesUtils.setSelect() error");
                    break;
                }
                // The search resumes at the match end, so matches never overlap. For example, "aa"
                // in "aaa" highlights only 0 to 2.
                start = text.indexOf(lowerCaseKeyword, end);
            }
        }
        return spannableString;
    }

    public static Context getAppContext() {
        Log.i("RTUtils", "mHnColor  = ==" + appContext);
        return appContext;
    }

    /**
     * Null, empty or unparseable input all give defValue.
     */
    public static int parseIntOrDefault(String intStr, int defValue) {
        if (TextUtils.isEmpty(intStr)) {
            return defValue;
        }
        try {
            return Integer.parseInt(intStr);
        } catch (NumberFormatException e) {
            Log.e("NotesUtils", " int parse exception ");
        }
        return defValue;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, so null input yields 0, as does any
     * malformed text.
     */
    public static int parseIntOrZero(String intStr) {
        int resInt = 0;
        try {
            resInt = Integer.parseInt(intStr);
        } catch (NumberFormatException e) {
            Log.e("NotesUtils", " int parse exception ");
        }
        return resInt;
    }

    /**
     * The second argument is used as the radix. A radix outside 2 to 36 also throws
     * NumberFormatException, which gives 0.
     */
    public static int parseIntWithRadix(String intStr, int noteExportOpenType) {
        int resInt = 0;
        try {
            resInt = Integer.parseInt(intStr, noteExportOpenType);
        } catch (NumberFormatException e) {
            Log.e("NotesUtils", " int parse exception ");
        }
        return resInt;
    }

    public static long[] parseDimensions(String fileName) {
        if (TextUtils.isEmpty(fileName) || !isValidResourceName(fileName)) {
            Log.w("NotesUtils", "Bad file format Exception.");
            return null;
        }

        // For "img_720_1280_x", parts is [img, 720, 1280, x], and the result is {720, 1280, 0, 0,
        // 0, 0, 0, 0}. Only the first two slots are ever filled.
        String[] parts = fileName.split("_");
        long[] resId = new long[8];

        // 解析parts[1]~parts[2]并填入resId，其余位置保持为0
        for (int i = 1; i < 3; i++) {
            resId[i - 1] = parseIntOrZero(parts[i]);
        }

        return resId;
    }

    /**
     * Valid names split into exactly four underscore parts, or into five when the name contains
     * "_card". String.split drops trailing empty parts, so a trailing underscore lowers the count.
     */
    public static boolean isValidResourceName(String resourceName) {
        return !TextUtils.isEmpty(resourceName)
            && ((resourceName.split("_").length == 4) || (resourceName.split("_").length == 5
            && resourceName.contains("_card")));
    }

    public static void refreshLineSpace(EditText editText) {
        if (editText == null) {
            return;
        }
        float multiplier = editText.getLineSpacingMultiplier();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // TextView skips setLineSpacing when the values are unchanged. Briefly bumping the
        // multiplier by 0.2 and then restoring it forces a real relayout. The selection captured
        // beforehand is reapplied afterwards.
        editText.setLineSpacing(editText.getLineSpacingExtra(), multiplier + 0.2F);
        editText.setLineSpacing(editText.getLineSpacingExtra(), multiplier);
        editText.setSelection(start, end);
    }
}
