/*
 * Builds two pen paints and an eraser paint, along with preset color and width tables resolved
 * through the Android context. Setters change the remembered color, brush type and sizes;
 * startNewStroke captures those values in a timestamped record, and applyStyle copies a record's
 * color and width onto any paint. Outside raw color mode, colors pass through resolveColor, which
 * can swap one palette entry for a fixed color.
 */
package com.hihonor.penkit.impl.hnpaint.paint;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.hihonor.penkit.impl.utils.Utils;
import selmedor.PaletteColors;
import veldalor.TimedRange;

/**
 * Holds the pen and eraser paints together with the preset colors and stroke widths.
 */
public class PaintConfig {
    private final int[] penColors;
    /**
     * Five pen widths from 2 to 10 dp, converted to pixels; the first is the starting stroke size.
     */
    private final int[] penWidths;
    /**
     * Four eraser widths from 6 to 18 dp in pixels, selected by setStrokeLevel.
     */
    private final int[] strokeWidthLevels;
    private int brushType;
    private float strokeSize; // stroke size in pixels
    private float strokeWidth;
    private boolean rawColorMode;
    private Context context;
    private Paint drawPaint;
    private Paint paint;
    private Paint eraserPaint;
    private int color;
    private TimedRange paintInfo;
    private int widthLevel = 2;
    private int mode = 0;

    /**
     * When set, colors that map to palette index 6 are replaced by a fixed color.
     */
    private volatile boolean colorOverridden = false;

    public PaintConfig(Context context, int initialColor) {
        this.paint = new Paint();
        this.context = context;
        penColors = new int[]{
            context.getColor(33620163),
            this.context.getColor(33620166),
            this.context.getColor(33620159),
            this.context.getColor(33620157),
            this.context.getColor(33620156),
            this.context.getColor(33620161),
            this.context.getColor(33882538)
        };
        penWidths = new int[]{
            Utils.dipToPx(this.context, 2.0f),
            Utils.dipToPx(this.context, 4.0f),
            Utils.dipToPx(this.context, 6.0f),
            Utils.dipToPx(this.context, 8.0f),
            Utils.dipToPx(this.context, 10.0f)
        };

        strokeWidthLevels = new int[]{
            Utils.dipToPx(this.context, 6.0f),
            Utils.dipToPx(this.context, 10.0f),
            Utils.dipToPx(this.context, 14.0f),
            Utils.dipToPx(this.context, 18.0f)
        };
        // The stroke size has to be set before createPaint, which reads it to set each new paint's
        // width.
        strokeSize = penWidths[0];
        this.drawPaint = createPaint();

        this.drawPaint.setColor(initialColor);
        this.paint = createPaint();
        this.paint.setColor(initialColor);
        strokeWidth = strokeWidthLevels[2];
        eraserPaint = new Paint();
        // With alpha 0 and DST_IN the destination keeps its pixels multiplied by the source alpha,
        // so everything under the eraser's shape turns transparent.
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.FILL);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeWidth(strokeWidth);

        // The remembered color starts as the first preset, not initialColor, which goes only to
        // the two pen paints.
        this.color = penColors[0];
        this.brushType = 1;
        colorOverridden = false;
    }

    /**
     * Substitutes the fixed color only when the nearest palette index is 6 and the override flag
     * is also set; any other color is returned unchanged.
     */
    private int resolveColor(int colorValue) {
        return PaletteColors.nearestPaletteIndex(colorValue) == 6
            && colorOverridden
            ? context.getColor(33882538) : colorValue;
    }

    public Paint getMainPaint() {
        return paint;
    }

    public Paint getEraserPaint() {
        return eraserPaint;
    }

    /**
     * Copies the record's length field as the color and its ratio as the stroke width onto the
     * given paint and returns that same paint; a null paint or style changes nothing.
     */
    public Paint applyStyle(Paint paint, TimedRange style) {
        if (paint != null && style != null) {
            if (this.isRawColorMode()) {
                paint.setColor(style.length);
            } else {
                paint.setColor(resolveColor(style.length));
            }
            paint.setStrokeWidth(style.ratio);
        }
        return paint;
    }

    public void resetColorOverride() {
        colorOverridden = false;
    }

    public void startNewStroke() {
        // Snapshots the current brush type, color and stroke size, so later setter calls do not
        // alter a stroke already started; getPaintInfo returns null until this has run.
        paintInfo = new TimedRange(this.brushType, this.color, this.strokeSize);
        paintInfo.setTimeStamp(System.currentTimeMillis());
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public boolean isRawColorMode() {
        return rawColorMode;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeSize() {
        return this.strokeSize;
    }

    public Paint createPaint() {
        Paint temPaint = new Paint();
        temPaint.setAntiAlias(true);
        temPaint.setStyle(Paint.Style.FILL);
        temPaint.setStrokeCap(Paint.Cap.ROUND);
        temPaint.setStrokeJoin(Paint.Join.ROUND);
        temPaint.setDither(true);
        temPaint.setStrokeWidth(strokeSize);
        temPaint.setAlpha(255);
        temPaint.setStrokeMiter(0.1f);
        return temPaint;
    }

    public void setBrushType(int brushType) {
        this.brushType = brushType;
    }

    public Paint getDrawPaint() {
        return this.drawPaint;
    }

    public void setStrokeLevel(int level) {
        // Out-of-range levels are ignored, and only the eraser paint's width is updated; the pen
        // paints keep theirs.
        if (level < strokeWidthLevels.length && level >= 0) {
            this.strokeWidth = strokeWidthLevels[level];
            this.widthLevel = level;
            eraserPaint.setStrokeWidth(strokeWidth);
        }
    }

    public int getBrushType() {
        return brushType;
    }

    /**
     * Stores the color unchanged but gives drawPaint the resolved color; the main paint is left as
     * it was.
     */
    public void setColor(int color2) {
        this.color = color2;
        if (this.isRawColorMode()) {
            this.drawPaint.setColor(color2);
        } else {
            this.drawPaint.setColor(resolveColor(color2));
        }
    }

    public TimedRange getPaintInfo() {
        return paintInfo;
    }

    /**
     * Only paints created afterwards and later stroke records pick up the new size.
     */
    public void setStrokeSize(float strokeSize) {
        Log.i("PaintUtil", "setPaintStrokeIndex " + " stroke:" + strokeSize);
        this.strokeSize = strokeSize;
    }
}
