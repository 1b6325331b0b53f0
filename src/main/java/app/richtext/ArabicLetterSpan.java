/*
 * Draws an Arabic-letter list label, followed by a period, in the leading margin of the first line
 * of a list paragraph. setNumber turns the item number into the label string once, through
 * toLetters, and drawLeadingMargin only paints that cached string, using the level, width and
 * color kept by the base classes. The label sits hangWidth pixels inside the margin edge, on the
 * right or left depending on text direction.
 */
package app.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.text.Layout;
import android.text.Spanned;

public class ArabicLetterSpan extends ColoredBulletBase {
    private static final String[] arabicLetters = {"أ", "ب", "ج", "د", "ه", "و", "ز", "ح", "ط", "ي", "ك", "ل", "م", "ن", "س", "ع", "ف", "ص", "ق", "ر", "ش", "ت", "ث", "خ", "ذ", "ض", "غ", "ظ"};
    private String label = arabicLetters[0];
    /**
     * letterCount is 28. Field initializers run before the constructor body, so toLetters can
     * already use it from the setNumber call there.
     */
    private int letterCount = arabicLetters.length;
    private int hangWidth;

    public ArabicLetterSpan() {
        super();
        // number is still 0 from the base class here, so setNumber(1) passes its guard and builds
        // the first label.
        int i = 1;
        setNumber(i);
        hangWidth = BaseLeadingMarginSpan.dpToPx(3);
    }

    // Past the alphabet, one letter is repeated once per full round
    private String toLetters(int number) {
        StringBuilder label2 = new StringBuilder();
        if (number <= letterCount) {
            label2.append(arabicLetters[number - 1]);
        } else {
            // Example with 28 letters: 30 gives baseNumber 1 and ofNumber 2, so the second letter
            // is written twice. 56 gives ofNumber 0, so the last letter is written twice.
            int baseNumber = number / letterCount;
            int ofNumber = number % letterCount;
            if (ofNumber == 0) {
                int i = 0;
                while (i < baseNumber) {
                    label2.append(arabicLetters[letterCount - 1]);
                    i++;
                }
            } else {
                int i2 = 0;
                while (i2 < baseNumber + 1) {
                    label2.append(arabicLetters[ofNumber - 1]);
                    i2++;
                }
            }
        }
        return label2.toString();
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        // Only the line where the span begins gets a label, so wrapped lines of the same item stay
        // blank.
        if (start == ((Spanned) text).getSpanStart(this)) {
            Style style = p.getStyle();
            int oldColor = p.getColor();
            Align align = p.getTextAlign();
            p.setStyle(Style.FILL);
            p.setColor(color);
            if (dir > 0) {
                p.setTextAlign(Align.RIGHT);
                // Right alignment makes the text end hangWidth before the margin edge. With level
                // 2, width 28 px and hangWidth 3, that is x + 53.
                c.drawText(label + ".", (float) ((dir * level * width) + x - hangWidth), (float) baseline, p);
            } else {
                p.setTextAlign(Align.LEFT);
                c.drawText(label + ".", (float) (((dir * ((level * width) - hangWidth)) + x)), (float) baseline, p);
            }
            p.setStyle(style);
            p.setColor(oldColor);
            p.setTextAlign(align);
        }
    }

    @Override
    public final void setNumber(int number) {
        // Numbers below 1 and repeats of the current number are ignored, so toLetters never sees 0
        // and the label is rebuilt only when the number changes.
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
