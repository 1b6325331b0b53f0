/*
 * Draws a lowercase letter label (a, b, …, z, aa, …) with a period in the leading margin of a
 * paragraph's first line. setNumber converts the item number once through toLetters and caches the
 * result. Drawing only paints the cached label, with the period after it for left-to-right text
 * and before it for right-to-left.
 */
package app.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.text.Layout;
import android.text.Spanned;

public class LetterListSpan extends ColoredBulletBase {
    private String label = "a";
    private final char baseChar = 'a';
    private int hangWidth;

    public LetterListSpan() {
        super();
        setNumber(1);
        hangWidth = BaseLeadingMarginSpan.dpToPx(3);
    }

    // Bijective base-26 letters (a..z, aa..), wrapping after 338
    private String toLetters(int number) {
        StringBuilder label2 = new StringBuilder();
        // Folds numbers into 1..338, so 339 starts again at a. Each pass subtracts one before
        // taking the lowest digit, which gives bijective letters: 28 yields b then a, reversed to
        // ab, and 338 yields lz.
        int value = ((number - 1) % 338) + 1;
        do {
            value--;
            int digit = value % 26;
            value /= 26;
            label2.append((char) (digit + 97));
        } while (value > 0);
        label2.reverse();
        return label2.toString();
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        if (start == ((Spanned) text).getSpanStart(this)) {
            Style style = p.getStyle();
            int oldColor = p.getColor();
            Align align = p.getTextAlign();
            p.setStyle(Style.FILL);
            p.setColor(color);
            if (dir > 0) {
                p.setTextAlign(Align.RIGHT);
                c.drawText(label + ".", (float) ((dir * level * width) + x - hangWidth), (float) baseline, p);
            } else {
                p.setTextAlign(Align.LEFT);
                c.drawText("." + label, (float) ((dir * ((width * level) - hangWidth)) + x), (float) baseline, p);
            }
            p.setStyle(style);
            p.setColor(oldColor);
            p.setTextAlign(align);
        }
    }

    @Override
    public final void setNumber(int number) {
        // Values below 1 and the current number are skipped, so toLetters always gets at least 1.
        if (this.number != number && number >= 1) {
            this.number = number;
            onNumberChanged();
            label = toLetters(this.number);
        }
    }

    @Override
    protected void onNumberChanged() {
        if (number < 1) {
            number = 1;
        }
    }
}
