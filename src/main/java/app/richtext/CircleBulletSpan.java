/*
 * Draws a filled round bullet in the leading margin of a paragraph's first line, centered
 * bulletGap plus bulletRadius inside the margin edge. Hardware-accelerated canvases reuse one
 * cached circle path moved into place; other canvases draw the circle directly.
 */
package app.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;

public class CircleBulletSpan extends ColoredBulletBase {
    private Path cachedPath = null;
    private int bulletRadius;
    private int bulletGap;

    public CircleBulletSpan() {
        super();
        bulletRadius = BaseLeadingMarginSpan.dpToPx(2);
        bulletGap = BaseLeadingMarginSpan.dpToPx(8);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        if (((Spanned) text).getSpanStart(this) == start) {
            Style style = p.getStyle();
            int oldColor = p.getColor();
            p.setColor(color);
            p.setStyle(Style.FILL);
            FontMetrics fontMetrics = p.getFontMetrics();
            // ascent is negative, so half of ascent plus descent lifts the center from the
            // baseline to about the middle of the glyphs.
            float f = (fontMetrics.ascent + fontMetrics.descent) / 2.0f;
            if (c.isHardwareAccelerated()) {
                if (cachedPath == null) {
                    cachedPath = new Path();
                    // The cached path has 1.2 times the radius, so accelerated bullets come out a
                    // fifth larger than software ones.
                    cachedPath.addCircle(0.0f, 0.0f, ((float) bulletRadius) * 1.2f, Path.Direction.CW);
                }
                c.save();
                // With level 1, width 28, radius 2 and gap 8, the center sits 18 px from x. save
                // and restore undo the translate for later drawing.
                c.translate((float) ((dir * (((width * level) - bulletRadius) - bulletGap)) + x), ((float) baseline) + f);
                c.drawPath(cachedPath, p);
                c.restore();
            } else {
                c.drawCircle((float) ((dir * ((level * width) - bulletRadius - bulletGap)) + x), ((float) baseline) + f, (float) bulletRadius, p);
            }
            p.setColor(oldColor);
            p.setStyle(style);
        }
    }
}
