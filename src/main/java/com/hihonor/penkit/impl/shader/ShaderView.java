/*
 * Renders a round color loupe. The lower half of a circle shows ColorPicker's selected color and
 * the upper half its center color. A smaller central circle is cleared, an oval thumb is filled
 * through a BitmapShader with a 9 by 9 grid of ColorPicker's colors, and the tinted ring image is
 * drawn on top. updatePosition passes a screen point to ColorPicker and calls refreshShader, which
 * rebuilds the grid bitmap and shader. onMeasure fixes the square drawing bounds on the first
 * nonzero measurement.
 */
package com.hihonor.penkit.impl.shader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.hihonor.android.widget.ImageView;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.utils.Logger;

/**
 * ShaderView class
 *
 */
public class ShaderView extends ImageView {
    private static final String TAG = "ShaderView";

    private static final int ANGLE_LEFT_RIGHT = 180;
    /**
     * Cells per row and per column, so getShowBitmap reads 9 * 9 = 81 entries from
     * ColorPicker.getColors().
     */
    private static final int COLOR_WIDTH_LEVEL = 9;
    /**
     * Divides the cell width to find a cell's vertical center, where its thick stroke is placed.
     */
    private static final int COLOR_CIRCLE_CENTER_YX_RATIO = 2;
    /**
     * Halves lineWidth so the first grid line's stroke starts at the bitmap edge.
     */
    private static final int PADDING_UNIT = 2;
    // color threshold
    private static final float COLOR_THRESHOLD = 192.0F;
    // color red attenuation coefficient
    private static final float RED_ATTENU_COE = 0.299F;
    // color green attenuation coefficient
    private static final float GREEN_ATTENU_COE = 0.587F;
    // color blue attenuation coefficient
    private static final float BLUE_ATTENU_COE = 0.144F;
    // color value
    private int color = Color.BLACK;
    /**
     * Width and height of the grid bitmap; both come from the same dimension, so it is square.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    // distance between two colors
    private int lineWidth;
    // color bitmap
    private Bitmap colorBitmap;
    /**
     * Strokes the grid lines in tintColor; created in initThumb.
     */
    private Paint gridPaint;
    private Paint fillPaint;
    private Context context;
    private Paint colorPaint;
    /**
     * Zero alpha with DST_IN multiplies the destination by the source alpha, so the circle drawn
     * with it is cleared.
     */
    private Paint maskPaint;
    private Drawable ringDrawable;
    private ShapeDrawable thumbDrawable;
    /**
     * Radius of the cleared center circle: 32dp converted to pixels.
     */
    private float radius;
    /**
     * Square drawing area set once in onMeasure; both half circles and the center circle use it.
     */
    private RectF bounds = new RectF();
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    private int rotation = 0;
    /**
     * Grid line color, replaced by gray or white each time applyTint runs.
     */
    private int tintColor;
    private Matrix shaderMatrix = new Matrix();
    private BitmapShader bitmapShader;
    /**
     * One pixel more than the color_picker_color_width dimension; also the size getColorWidth
     * reports.
     */
    private int colorCellWidth;
    // has initialized
    private int cachedWidth;
    private int padding;
    private int insetSmall;
    private int ringSize;

    /**
     * Constructor with two parameters
     *
     * @param context context
     * @param attrs attrs
     */
    public ShaderView(Context context, AttributeSet attrs) {
        // If context is null this returns early, leaving the paints and drawables null, and
        // drawing depends on them.
        super(context, attrs);
        if (context == null) {
            Logger.e(TAG, "mContext is null");
            return;
        }
        this.context = context;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskPaint.setAlpha(0);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setDither(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);

        // This ring is set as the ImageView drawable by applyTint, so super.onDraw paints it above
        // the half circles and thumb.
        ringDrawable = context.getDrawable(R.drawable.color_picker_ring_penkit);
        radius = dpToPx(context, 32.0f);
        if (this.context.getSystemService(WindowManager.class) != null) {
            Display display = this.context.getSystemService(WindowManager.class).getDefaultDisplay();
            if (display != null) {
                rotation = display.getRotation();
            }
        }

        // 网格线默认使用魔法色黑色
        tintColor = context.getColor(R.color.magic_black);
        bitmapWidth = context.getResources().getDimensionPixelSize(R.dimen.color_picker_width);
        // Reads the width dimension again, keeping the bitmap square.
        bitmapHeight = context.getResources().getDimensionPixelSize(R.dimen.color_picker_width);
        lineWidth = context.getResources().getDimensionPixelSize(R.dimen.color_picker_line_width);
        colorCellWidth = context.getResources().getDimensionPixelSize(R.dimen.color_picker_color_width) + 1;
        padding = context.getResources().getDimensionPixelSize(R.dimen.Radius_4dp);
        insetSmall = context.getResources().getDimensionPixelSize(R.dimen.Radius_12dp);
        ringSize = context.getResources().getDimensionPixelSize(R.dimen.Radius_96dp);
        // Must come after the dimension reads, because the thumb bounds use insetSmall, padding
        // and ringSize.
        initThumb();
    }

    /**
     * At density 3, 32dp becomes 96px; with a null context the dp value is returned unchanged.
     */
    private static float dpToPx(Context context, float dp) {
        if (context != null) {
            return dp * context.getResources().getDisplayMetrics().density;
        } else {
            return dp;
        }
    }

    /**
     * Returns null when ColorPicker has no colors; refreshShader then leaves the current shader in
     * place.
     */
    private Bitmap getShowBitmap() {
        int[] colors = ColorPicker.getColors();
        if (colors == null) {
            Log.d(TAG, "colors is null!");
            return null;
        }

        // Runs first so tintColor matches the current color before it is copied into gridPaint.
        applyTint(color);
        gridPaint.setColor(tintColor);
        gridPaint.setStrokeWidth(lineWidth);
        gridPaint.setAntiAlias(true);

        Bitmap colorGridBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorGridBitmap);

        // Left edge of the current column's cells, and also the y of the next horizontal line;
        // with lineWidth 2 and colorCellWidth 10, both run 1, 13, 25 and so on.
        int xCoordinateList = lineWidth / PADDING_UNIT;
        int yCoordinateList = lineWidth / PADDING_UNIT;

        // Advances in step with yCoordinateList, so each pair of drawLine calls makes one
        // horizontal and one vertical line.
        int xCoordinate = lineWidth / PADDING_UNIT;
        int yCoordinate = lineWidth / PADDING_UNIT;
        int references = 0;
        // Outer loop walks columns and inner loop walks rows, so colors[i * 9 + j] fills column i,
        // row j.
        for (int iIndex = 0; iIndex < COLOR_WIDTH_LEVEL; iIndex++) {
            canvas.drawLine(0, yCoordinateList, bitmapWidth, xCoordinate, gridPaint);
            canvas.drawLine(xCoordinate, 0, yCoordinateList, bitmapHeight, gridPaint);
            // vertical position of the current color cell in this column
            int cellY = lineWidth;
            yCoordinateList += lineWidth + colorCellWidth;
            xCoordinate += colorCellWidth + lineWidth;
            for (int jIndex = 0; jIndex < COLOR_WIDTH_LEVEL; jIndex++) {
                colorPaint.setColor(colors[references]);
                // Each cell is a horizontal stroke colorCellWidth + 1 thick. With the numbers
                // above, the first cell spans x 2 to 12, centered at y 2 + 5 = 7.
                canvas.drawLine(xCoordinateList + 1,
                        cellY + colorCellWidth / COLOR_CIRCLE_CENTER_YX_RATIO,
                        xCoordinateList + colorCellWidth + 1,
                        cellY + colorCellWidth / COLOR_CIRCLE_CENTER_YX_RATIO,
                        colorPaint);
                cellY += colorCellWidth + lineWidth;
                references++;
            }
            xCoordinateList += colorCellWidth + lineWidth;
        }
        return colorGridBitmap;
    }

    private void initThumb() {
        // Bounds are offset by insetSmall + padding on both axes and are ringSize across.
        thumbDrawable = new ShapeDrawable(new OvalShape());
        thumbDrawable.setBounds(insetSmall + padding,
                insetSmall + padding,
                ringSize + insetSmall + padding,
                ringSize + insetSmall + padding);
        gridPaint = new Paint();
        colorPaint = new Paint();
        // One pixel thicker than a cell so that neighboring strokes meet.
        colorPaint.setStrokeWidth(colorCellWidth + 1);
    }

    private void applyTint(int color) {
        // Weighted sum of the channels. Yellow (255, 255, 0) gives 255 * 0.886 ≈ 226, which is
        // above 192, so gray is chosen; black gives 0, so white is chosen.
        float luma = Color.red(color) * RED_ATTENU_COE
                + Color.green(color) * GREEN_ATTENU_COE
                + Color.blue(color) * BLUE_ATTENU_COE;
        if (luma > COLOR_THRESHOLD) {
            ringDrawable.setTint(0xFF999999);
            tintColor = 0xFF999999;
        } else {
            ringDrawable.setTint(0xFFFFFFFF);
            tintColor = 0xFFFFFFFF;
        }
        // Re-setting the drawable makes the ImageView show the newly tinted ring.
        setImageDrawable(ringDrawable);
    }

    /**
     * Refresh Shader
     */
    public void refreshShader() {
        colorBitmap = getShowBitmap();
        if (colorBitmap != null) {
            // The bitmap is scaled to its own size, keeping its dimensions.
            Bitmap colorBitmap1 = Bitmap.createScaledBitmap(
                    colorBitmap,
                    colorBitmap.getWidth(),
                    colorBitmap.getHeight(),
                    true);
            // CLAMP repeats the edge pixels wherever the oval reaches beyond the bitmap.
            bitmapShader = new BitmapShader(colorBitmap1, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            thumbDrawable.getPaint().setShader(bitmapShader);
            // Shifts the shader's bitmap origin up and left by padding in canvas space.
            shaderMatrix.setTranslate(-padding, -padding);
            thumbDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
            invalidate();
        }
    }

    /**
     * Sets the color.
     *
     * @param color The color.
     */
    public void setColor(int color) {
        // onDraw overwrites this field with ColorPicker.centerColor, so here the value mainly
        // drives the ring and grid tint.
        this.color = color;
        applyTint(this.color);
        invalidate();
    }

    /**
     * Gets the color.
     *
     * @return The color.
     */
    public int getColor() {
        return color;
    }

    /**
     * Gets the colorWidth.
     *
     * @return The colorWidth.
     */
    public int getColorWidth() {
        return colorCellWidth;
    }

    /**
     * Update position
     *
     * @param x x
     * @param y y
     */
    public void updatePosition(int x, int y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Offset of the screen point from the view center. With the view at screen (100, 200) and
        // bounds 200 wide, the point (350, 250) gives offsetX 150 and offsetY -50.
        offsetX = x - location[0] - bounds.centerX();
        offsetY = y - location[1] - bounds.centerY();

        // Clamps to half the width; in the example offsetX 150 becomes 100.
        if (Math.abs(offsetX) > bounds.centerX()) {
            offsetX = offsetX < 0 ? -bounds.centerX() : bounds.centerX();
        }

        // The Y offset is also clamped with centerX, which equals centerY because the bounds are
        // square.
        if (Math.abs(offsetY) > bounds.centerX()) {
            offsetY = offsetY < 0 ? -bounds.centerX() : bounds.centerX();
        }
        color = ColorPicker.getCenterColor();
        // Negative coordinates skip the screen read and the shader rebuild.
        if (x >= 0 && y >= 0) {
            ColorPicker.readScreenColors(new int[] {x, y}, 1);
            refreshShader();
        }
    }

    /**
     * On configuration changed
     *
     * @param newconfig newconfig
     */
    @Override
    protected void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        // Stays 0 if no display is found, so a stored nonzero rotation then counts as a change.
        int newrotation = 0;
        if (context != null && context.getSystemService(WindowManager.class) != null) {
            Display display = context.getSystemService(WindowManager.class).getDefaultDisplay();
            if (display != null) {
                newrotation = display.getRotation();
            }
            if (rotation != newrotation) {
                rotation = newrotation;
                Handler myHandler = ColorPicker.getExternalHandler();
                if (myHandler != null) {
                    // Notifies ColorPicker's handler with what 1 only when the rotation actually
                    // differs from the stored value.
                    Message msg = new Message();
                    msg.what = 1;
                    myHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * On draw
     *
     * @param canvas canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Draw the selected color half circle.
        fillPaint.setColor(ColorPicker.getSelectedColor());
        // Canvas angles run clockwise from the right, so 0 to 180 fills the lower half.
        canvas.drawArc(bounds, 0, ANGLE_LEFT_RIGHT, true, fillPaint);

        // Draw the center color half circle.
        color = ColorPicker.centerColor;
        fillPaint.setColor(color);
        // Starting at 180 and sweeping 180 more fills the upper half.
        canvas.drawArc(bounds, ANGLE_LEFT_RIGHT, ANGLE_LEFT_RIGHT, true, fillPaint);

        // Draw the center circle with the mask paint.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, maskPaint);
        // Draw the color grid thumb.
        thumbDrawable.draw(canvas);
        // Called last so the ring image sits above everything drawn here.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds are fixed after the first nonzero width; later measures do not resize them, and a
        // zero width is measured again next time.
        if (cachedWidth > 0) {
            return;
        }
        cachedWidth = getMeasuredWidth();
        bounds.left = 0 + 0.0f;
        bounds.top = 0 + 0.0f;
        // Uses the width for both right and bottom, giving a square area.
        bounds.right = 0 + cachedWidth + 0.0f;
        bounds.bottom = 0 + cachedWidth + 0.0f;
    }
}
