/*
 * Draws an ordered-list marker, the item number with a 、 mark, in the shared bullet colour on the
 * first line of a spanned paragraph. The margin it reserves and the marker position both come from
 * level and width, so the marker ends where the text begins.
 */
package app.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.text.Layout;
import android.text.Spanned;

public class ChineseOrderedSpan extends ColoredBulletBase {
    public ChineseOrderedSpan() {
        super();
        number = 1;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        if (!(text instanceof Spanned)) {
            return;
        }
        // Only the span's first line gets a marker, and wrapped lines keep the margin but draw
        // nothing.
        if (start == ((Spanned) text).getSpanStart(this)) {
            Style style = p.getStyle();
            int oldColor = p.getColor();
            Align align = p.getTextAlign();
            p.setStyle(Style.FILL);
            p.setTextAlign(Align.RIGHT);
            p.setColor(getColor());
            // Numbers cycle through 1 to 99, so 99 shows 99 and 100 shows 1.
            String str = String.valueOf(((number - 1) % 99) + 1);
            if (dir > 0) {
                p.setTextAlign(Align.RIGHT);
                c.drawText(str + "、", (float) ((dir * ((level * width) + (width / 3))) + x), (float) baseline, p);
            } else {
                p.setTextAlign(Align.LEFT);
                c.drawText("、" + str, (float) ((dir * ((level * width) + (width / 3))) + x), (float) baseline, p);
            }
            // The paint is shared with the text, so style, colour and alignment are restored.
            p.setStyle(style);
            p.setColor(oldColor);
            p.setTextAlign(align);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // For example, level 1 and width 60 give 60 + 20 = 80.
        return (level * width) + (width / 3);
    }

    @Override
    protected void onNumberChanged() {
        if (number < 1) {
            number = 1;
        }
    }
}
