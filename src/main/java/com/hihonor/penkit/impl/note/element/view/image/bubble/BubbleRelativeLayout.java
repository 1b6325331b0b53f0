/*
 * Draws a filled, shadowed rounded-rectangle bubble behind its children, with an optional arrow on
 * one side. The constructor chain runs init, which sets up the paint and the corner radius, builds
 * a 40-by-14 arrow path pointing down from its baseline, and pads the children by OFFSET. On each
 * onDraw the rectangle is rebuilt, inset by OFFSET from the current size. createArrowMatrix then
 * rotates the arrow path and moves it onto the chosen edge, and the combined path is filled. The
 * arrow defaults to BOTTOM, and setBubbleParams changes it for later draws.
 */
package com.hihonor.penkit.impl.note.element.view.image.bubble;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.utils.DisplayUtils;

import penkitw.ResourceUtils;

public class BubbleRelativeLayout extends RelativeLayout {
    /**
     * Enumerate the location of the arrow
     */
    public enum ArrowPosition {
        /**
         * On the top of bubble.
         */
        TOP,
        /**
         * On the left side of the bubble.
         */
        LEFT,
        /**
         * On the right side of the bubble.
         */
        RIGHT,
        /**
         * On the bottom of the bubble.
         */
        BOTTOM,
        /**
         * No arrow position.
         */
        NONE
    }

    /**
     * Inset in pixels of the bubble rectangle from every view edge. The arrow reaches 14 pixels
     * past the rectangle, so it stays inside this margin.
     */
    private static final int OFFSET = 30;
    private static final float RADIUS = 12;
    private static final int ARROW_OFFSET = 20;
    /**
     * Static, so all instances share it, and each new instance's init overwrites it with RADIUS
     * converted from dp to pixels for its context.
     */
    private static float cornerRadius;
    /**
     * Half the arrow's 40-pixel width, set in buildTailPath and used to center the arrow on an
     * edge.
     */
    private static int arrowOffset;

    private Path bubblePath;
    private Path tailPath;
    private Paint bubblePaint;
    private ArrowPosition arrowPosition;

    /**
     * Class constructor.
     *
     * @param context the context
     */
    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    /**
     * Class constructor.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Class constructor, initializes the paint and the arrow path.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyleAttr the def style attr
     */
    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowPosition = ArrowPosition.BOTTOM;

        init(context);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // rewind clears the path but keeps its storage, and rebuilding it on every draw makes the
        // rectangle follow the current size.
        bubblePath.rewind();
        bubblePath.addRoundRect(new RectF(OFFSET, OFFSET, viewWidth - OFFSET, viewHeight - OFFSET),
            cornerRadius, cornerRadius, Path.Direction.CW);

        if (arrowPosition != ArrowPosition.NONE) {
            // Skipped for NONE, which leaves only the rounded rectangle.
            bubblePath.addPath(tailPath, createArrowMatrix(viewWidth, viewHeight));
        }
        canvas.drawPath(bubblePath, bubblePaint);
    }

    /**
     * Set bubble parameters
     *
     * @param position arrow position
     */
    public void setBubbleParams(ArrowPosition position) {
        // No redraw is requested here, so the new position takes effect on the next onDraw.
        arrowPosition = position;
    }

    /**
     * The arrow is built with its base on y=0 and its tip at (20,14), pointing down; it is rotated
     * first and then translated to the edge midpoint. For BOTTOM with a width of 200, translationX
     * is 80, so the base spans 80 to 120 and the tip sits at x 100, 14 pixels below the
     * rectangle's bottom edge.
     */
    private Matrix createArrowMatrix(float paddedViewWidth, float paddedViewHeight) {
        float translationX = 0;
        float tranlationY = 0;
        Matrix matrix = new Matrix();
        switch (arrowPosition) {
            case TOP:
                translationX = paddedViewWidth / 2 + arrowOffset;
                tranlationY = OFFSET;
                // Rotating by 180 moves the base to x -40..0 and makes the tip point up, so
                // translating by width/2 + arrowOffset centers it again.
                matrix.postRotate(180);
                break;
            case BOTTOM:
                translationX = paddedViewWidth / 2 - arrowOffset;
                tranlationY = paddedViewHeight - OFFSET;
                break;
            case LEFT:
                translationX = OFFSET;
                tranlationY = paddedViewHeight / 2 - arrowOffset;
                // Rotating by 90 maps (x, y) to (-y, x), so the base runs along y 0..40 and the
                // tip points left; subtracting arrowOffset centers it vertically.
                matrix.postRotate(90);
                break;
            case RIGHT:
                translationX = paddedViewWidth - OFFSET;
                tranlationY = paddedViewHeight / 2 + arrowOffset;
                // Rotating by 270 maps (x, y) to (y, -x), so the base runs along y -40..0 and the
                // tip points right, hence the added arrowOffset.
                matrix.postRotate(270);
                break;
            case NONE:
                break;
            default:
                break;
        }

        matrix.postTranslate(translationX, tranlationY);
        return matrix;
    }

    private void buildTailPath() {
        // The points trace a symmetric arrow 40 wide and 14 deep: shallow curves leave the
        // baseline, straight flanks run toward the peak at (20,14), and short quadratic curves
        // round the tip.
        PointF topLeftTailTop = new PointF(0, 0);
        PointF topLeftTailMiddle = new PointF(7.02f, 2.86f);
        PointF topLeftTailBottom = new PointF(17.2f, 12.86f);
        PointF peak = new PointF(20, 14);
        PointF topRightTailTop = new PointF(22.8f, 12.86f);
        PointF topRightTailMiddle = new PointF(32.98f, 2.86f);
        PointF topRightTailBottom = new PointF(40, 0);
        // arrowOffset equals to the offset from the center of the arrow to the left end of the arrow
        arrowOffset = ARROW_OFFSET;

        tailPath.moveTo(topLeftTailTop.x, topLeftTailTop.y);
        tailPath.quadTo(4.1f, 0f, topLeftTailMiddle.x, topLeftTailMiddle.y);
        tailPath.lineTo(topLeftTailBottom.x, topLeftTailBottom.y);
        tailPath.quadTo(topLeftTailBottom.x + (peak.x - topLeftTailBottom.x) / 2, peak.y, peak.x, peak.y);
        tailPath.quadTo(
            peak.x + (topRightTailTop.x - peak.x) / 2, peak.y, topRightTailTop.x, topRightTailTop.y);
        tailPath.lineTo(topRightTailMiddle.x, topRightTailMiddle.y);
        tailPath.quadTo(topRightTailBottom.x - 4.1f, 0f, topRightTailBottom.x, topRightTailBottom.y);
        // Closing back along y=0 puts the base on the rectangle edge once it is translated, so the
        // fill joins the two shapes.
        tailPath.lineTo(0, 0);
    }

    private void init(Context context) {
        if (bubblePath == null) {
            bubblePath = new Path();
        }
        if (tailPath == null) {
            tailPath = new Path();
        }
        if (bubblePaint == null) {
            bubblePaint = new Paint();
        }
        cornerRadius = DisplayUtils.dpToPixel(RADIUS, context);
        int backgroundColor = ResourceUtils.getColor(context, R.color.ruler_tips_back_color);

        // initialize the tips panel
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        // The path is filled and not stroked, and the shadow layer adds a blurred, downward-offset
        // shadow around it.
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setStrokeCap(Paint.Cap.BUTT);
        bubblePaint.setAntiAlias(true);
        bubblePaint.setStrokeWidth(2);
        bubblePaint.setStrokeJoin(Paint.Join.MITER);
        bubblePaint.setColor(backgroundColor);
        bubblePaint.setShadowLayer(24f, 0f, 4f, 0x26000000);

        // build the arrow path
        buildTailPath();
        // The padding equals OFFSET, so child views lay out inside the bubble rectangle and not in
        // the margin.
        setPadding(OFFSET, OFFSET, OFFSET, OFFSET);
    }
}
