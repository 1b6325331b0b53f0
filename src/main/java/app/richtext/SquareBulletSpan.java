/*
 * Draws a filled square bullet in the shared colour on a spanned paragraph's first line. The
 * bullet sits bulletGap before the indent edge (width times level) and is centred vertically on
 * the text's midline. Hardware-accelerated canvases get a cached path, and the others get a
 * rectangle with the same geometry.
 */
package app.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spanned;

public class SquareBulletSpan extends ColoredBulletBase {
    private Path cachedPath = null;
    private int bulletGap;
    private int bulletRadius;

    public SquareBulletSpan() {
        super();
        bulletGap = BaseLeadingMarginSpan.dpToPx(8);
        bulletRadius = BaseLeadingMarginSpan.dpToPx(2);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        // Only the line where the span starts draws a bullet.
        if (((Spanned) text).getSpanStart(this) == start) {
            Style style = p.getStyle();
            int oldColor = p.getColor();
            p.setColor(color);
            p.setStyle(Style.FILL);
            FontMetrics fontMetrics = p.getFontMetrics();
            // Ascent is negative, so adding this half-sum to the baseline gives the vertical
            // middle of the glyphs.
            float f = (fontMetrics.ascent + fontMetrics.descent) / 2.0f;
            // With x 0, dir 1, width 60, level 1, radius 4 and gap 16, the square spans 36 to 44.
            RectF rec = new RectF((float) ((dir * ((width * level) - (bulletRadius * 2) - bulletGap)) + x), ((float) baseline) + f - ((float) bulletRadius), (float) ((dir * ((width * level) - bulletGap)) + x), ((float) bulletRadius) + (((float) baseline) + f));
            // A negative dir flips left and right, and sort puts them back in order.
            rec.sort();
            if (c.isHardwareAccelerated()) {
                // The path is centred on the origin and built once, then moved to the bullet
                // centre each draw.
                if (cachedPath == null) {
                    cachedPath = new Path();
                    cachedPath.addRect((float) (-bulletRadius), (float) (-bulletRadius), (float) bulletRadius, (float) bulletRadius, Path.Direction.CW);
                }
                c.save();
                // The centre is the rectangle's midpoint, 40 in the example above.
                c.translate((float) ((dir * ((width * level) - bulletRadius - bulletGap)) + x), ((float) baseline) + f);
                c.drawPath(cachedPath, p);
                c.restore();
            } else {
                c.drawRect(rec, p);
            }
            p.setColor(oldColor);
            p.setStyle(style);
        }
    }
}
