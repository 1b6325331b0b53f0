/*
 * Draws the item number with a period in the leading margin of a paragraph's first line. It keeps
 * no cached label: each draw folds the number into 1..99 and formats it. The default locale's
 * number format is used when that locale's language is in numeralLanguages, and plain ASCII digits
 * are used otherwise. setNumber is inherited, so onNumberChanged raises any value below 1 to 1.
 */
package app.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.text.Layout;
import android.text.Spanned;

import java.text.NumberFormat;
import java.util.Locale;

public class LocalizedNumberSpan extends ColoredBulletBase {
    private int hangWidth;
    private static final String[] numeralLanguages = new String[]{"ar", "fa", "as", "bn", "mr", "ne", "ur"};

    public LocalizedNumberSpan() {
        super();
        // Set directly rather than through setNumber, so the first item shows 1 without calling
        // the hook.
        number = 1;
        hangWidth = BaseLeadingMarginSpan.dpToPx(3);
    }

    private static String formatLocalized(int number) {
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setGroupingUsed(false);
        return NumberFormat.getIntegerInstance().format((long) number);
    }

    // True for languages whose default locale uses its own digits
    private static boolean usesLocalDigits() {
        // Read on every draw, so a change of default locale shows on the next redraw.
        String language = Locale.getDefault().getLanguage();
        for (String str : numeralLanguages) {
            if (str.equals(language)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        if (start == ((Spanned) text).getSpanStart(this)) {
            Style style = p.getStyle();
            int oldColor = p.getColor();
            Align align = p.getTextAlign();
            p.setStyle(Style.FILL);
            p.setTextAlign(Align.RIGHT);
            p.setColor(color);
            // Example: number 100 shows as 1, and 99 stays 99.
            String str = usesLocalDigits() ? formatLocalized(((number - 1) % 99) + 1) : String.valueOf(((number - 1) % 99) + 1);
            if (dir > 0) {
                p.setTextAlign(Align.RIGHT);
                c.drawText(str + ".", (float) ((dir * level * width) + x - hangWidth), (float) baseline, p);
            } else {
                p.setTextAlign(Align.LEFT);
                c.drawText("." + str, (float) (((dir * ((level * width) - hangWidth)) + x)), (float) baseline, p);
            }
            p.setStyle(style);
            p.setColor(oldColor);
            p.setTextAlign(align);
        }
    }

    @Override
    protected void onNumberChanged() {
        if (number < 1) {
            number = 1;
        }
    }
}
