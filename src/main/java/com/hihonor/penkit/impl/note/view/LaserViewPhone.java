/*
 * Draws a laser-pointer overlay: touches either build a glowing freehand trace (line mode) or move
 * a glowing dot while pressed (dot mode), and onDraw renders whichever mode is set. In line mode
 * each touch-down archives the previous stroke, and lifting the pen queues delayed main-thread
 * messages that step the alpha down until every path is cleared. ZoomLayout zoom and scroll
 * callbacks hide the laser when a gesture starts, and zoom end divides stroke width and dot radius
 * by the new scale.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.LaserMode;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.WindowConstants;

import java.util.ArrayList;
import java.util.List;

import lorlerio.PenSizeConfig;

public class LaserViewPhone extends View implements PenSizeConfig, WindowConstants,
        ZoomLayout.ScrollListener, ZoomLayout.ZoomListener, ralletra.LaserView {
    /**
     * Stroke being drawn now; null after any clear, and the next ACTION_DOWN then starts a fresh
     * one.
     */
    private Path currentPath;
    private int laserColor = Color.RED;
    private float baseStrokeWidth = 8.0F;
    private float scale = 1;
    private float dotRadius = 10.0F;
    private float lastX;
    private float lastY;
    private float dotX;
    private float dotY;
    private LaserMode laserMode = LaserMode.LASER_LINE;
    /**
     * Set by ACTION_DOWN and reset by ACTION_UP in dot mode; also reset by clear() and by scroll
     * or zoom start. The dot is drawn only while it is true.
     */
    private boolean pressed = false;
    private EnumNoteMode noteMode = EnumNoteMode.READ_ONLY;
    private final Context context;
    private Handler handler;
    /**
     * Opacity shared by every line-mode stroke: set to 250 on touch-down and lowered by fade
     * messages, so all strokes fade together.
     */
    private int alpha = 250;
    /**
     * Outer blurs of growing radius; drawing one shape once per filter stacks them into a halo.
     */
    private BlurMaskFilter[] blurFilters;
    private Paint paint;
    private List<Path> paths;

    public LaserViewPhone(Context context) {
        super(context);
        this.context = context;
        currentPath = new Path();
        setWillNotDraw(false);
        blurFilters = new BlurMaskFilter[] {
                new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.OUTER),
                new BlurMaskFilter(10.0F, BlurMaskFilter.Blur.OUTER),
                new BlurMaskFilter(15.0F, BlurMaskFilter.Blur.OUTER),
                new BlurMaskFilter(20.0F, BlurMaskFilter.Blur.OUTER),
                new BlurMaskFilter(30.0F, BlurMaskFilter.Blur.OUTER),
                new BlurMaskFilter(40.0F, BlurMaskFilter.Blur.OUTER)
        };
        paths = new ArrayList<>();
        // Runs on the main looper, so fade steps execute on the UI thread and can call invalidate
        // directly.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // What 1 is the only message this class sends; arg1 carries the next alpha.
                    case 1:
                        setFadeAlpha(msg.arg1);
                        break;
                    default:
                }
            }
        };
        initPaint();
    }

    /**
     * Paints the path in the laser colour once per blur filter to build the halo, then a sharp
     * white core on top at the same alpha. Stroke style and width come from drawLaserLine.
     */
    private void drawGlowPath(Canvas canvas, Path path) {
        paint.setColor(laserColor);
        paint.setAlpha(alpha);
        if (blurFilters == null) {
            Log.e("LaserView", "processLaserLine mBlurMaskFilters is null.");
            return;
        }
        for (BlurMaskFilter filter : blurFilters) {
            paint.setMaskFilter(filter);
            canvas.drawPath(path, paint);
        }

        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setMaskFilter(null);
        canvas.drawPath(path, paint);
    }

    private void drawLaserDot(Canvas canvas) {
        if (blurFilters == null) {
            Log.e("LaserView", "drawLaserDot mBlurMaskFilters is null.");
            return;
        }
        if (paint == null) {
            Log.e("LaserView", "drawLaserDot mLaserPaint is null.");
            return;
        }
        // When not pressed nothing is drawn, and any leftover paths are erased.
        if (!pressed) {
            clearPaths();
        } else {
            paint.setStrokeWidth(dotRadius);
            // Alpha is fixed at 250 here, so the dot is never faded.
            paint.setAlpha(250);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(laserColor);
            for (BlurMaskFilter filter : blurFilters) {
                paint.setMaskFilter(filter);
                canvas.drawCircle(dotX, dotY, dotRadius, paint);
            }
            paint.setColor(Color.WHITE);
            paint.setMaskFilter(null);
            canvas.drawCircle(dotX, dotY, dotRadius, paint);
        }
    }

    private void cancelFade() {
        if (handler == null) {
            Log.e("LaserView", "removeMsg mHandler is null.");
            return;
        }
        // Drops every pending fade step, so a new stroke or clear() stops an earlier fade.
        handler.removeMessages(1);
    }

    // Fades the trace out in steps once the pen is lifted.
    private void scheduleFade() {
        Message msg;
        for (int time = 1; time <= 25;
             time++) {
            msg = Message.obtain();
            msg.what = 1;
            // Step 1 sends alpha 240 after 632 ms; step 24 sends 10 after 1368 ms, which
            // setFadeAlpha turns into a full clear; step 25 sends 0 after 1400 ms and clears
            // again.
            msg.arg1 = 250 - time * 10;
            handler.sendMessageDelayed(msg, time * 32 + 600);
        }
    }

    private void drawLaserLine(Canvas canvas) {
        if (paint == null) {
            Log.e("LaserView", "drawLaserLine mLaserPaint is null.");
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(baseStrokeWidth);
        if (paths == null) {
            Log.e("LaserView", "drawLaserLine mLaserPaths is null.");
            return;
        }
        // Archived strokes are drawn first so the live stroke lies on top.
        paths.forEach(path -> drawPathItem(canvas, path));
        if (currentPath != null) {
            drawGlowPath(canvas, currentPath);
        }
    }

    private void updateStrokeScale() {
        // Example: scale 2 gives width 4 and radius 5; scale 0 divides to infinity and the checks
        // below restore 8 and 10.
        baseStrokeWidth = 8.0F / scale;
        dotRadius = 10.0F / scale;
        if (Float.isInfinite(baseStrokeWidth) || Float.isNaN(baseStrokeWidth)) {
            baseStrokeWidth = 8.0F;
        }
        if (Float.isInfinite(dotRadius) || Float.isNaN(dotRadius)) {
            dotRadius = 10.0F;
        }
    }

    private void initPaint() {
        paint = new Paint();
        updateStrokeScale();
        // The draw methods set their own style each time, so the style left here only holds until
        // the first draw.
        if (laserMode == LaserMode.LASER_LINE) {
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(laserColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(baseStrokeWidth);
        paint.setAlpha(250);
    }

    private void clearPaths() {
        if (paths != null) {
            paths.clear();
        }
        currentPath = null;
        invalidate();
    }

    private void processEventInDotMode(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                break;
            default:
        }
        dotX = event.getX();
        dotY = event.getY();
        invalidate();
    }

    private void processEventInLineMode(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                cancelFade();
                alpha = 250;
                // The previous stroke is archived so it stays visible; resetting alpha above
                // brings it back to full opacity too.
                if (currentPath != null) {
                    paths.add(currentPath);
                }
                lastX = event.getX();
                lastY = event.getY();
                currentPath = new Path();
                currentPath.moveTo(lastX, lastY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // Uses the previous point as control and the midpoint to the new point as end,
                    // smoothing the curve. Example: last (0,0) and event (10,20) add a curve
                    // ending at (5,10).
                    currentPath.quadTo(lastX, lastY, (event.getX() + lastX) / 2,
                            (event.getY() + lastY) / 2);
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The path stays; the fade messages clear it later unless another touch-down
                // cancels them first.
                scheduleFade();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture erases every stroke at once instead of fading.
                paths.clear();
                currentPath = null;
                invalidate();
            default:
        }
    }

    private void drawPathItem(Canvas canvas, Path path) {
        drawGlowPath(canvas, path);
    }

    private void setFadeAlpha(int arg1) {
        // Fade values of 10 or less end the fade by clearing all paths; higher ones set the alpha
        // and redraw.
        if (arg1 <= 10) {
            clearPaths();
        } else {
            alpha = arg1;
            invalidate();
        }
    }

    @Override
    public void clear() {
        pressed = false;
        // Cancelling first means no queued fade step redraws after the clear.
        cancelFade();
        clearPaths();
    }

    @Override
    public boolean dispatchTouchEventEx(MotionEvent event) {
        // Sends the event through normal view dispatch, so touch listeners and onTouchEvent see it
        // like a real touch.
        return dispatchTouchEvent(event);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (laserMode == LaserMode.LASER_LINE) {
            drawLaserLine(canvas);
        } else {
            drawLaserDot(canvas);
        }
    }

    @Override
    public void onScale(float currentZoom) {

    }

    @Override
    public void onScaleEnd(float currentZoom) {
        // Widths change only when the zoom gesture ends; onScale leaves them as they were
        // mid-gesture.
        scale = currentZoom;
        updateStrokeScale();
    }

    @Override
    public void onScaleStart() {
        // hide the laser while zooming
        pressed = false;
        clearPaths();
    }

    @Override
    public void onScroll() {

    }

    @Override
    public void onScrollEnd() {

    }

    @Override
    public void onScrollStart() {
        // Scrolling hides the laser the same way zoom start does.
        pressed = false;
        clearPaths();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (laserMode == LaserMode.LASER_LINE) {
            processEventInLineMode(event);
        } else {
            processEventInDotMode(event);
        }
        // Claiming every event keeps ACTION_MOVE and ACTION_UP arriving after ACTION_DOWN.
        return true;
    }

    @Override
    public void setLaserColor(int color) {
        // Clearing first means no stroke drawn in the old colour is still visible after the
        // change.
        clearPaths();
        laserColor = color;
        paint.setColor(color);
    }

    @Override
    public void setLaserMode(LaserMode laserMode) {
        // Paths from line mode are erased so they are not shown again after switching back.
        clearPaths();
        this.laserMode = laserMode;
    }

    @Override
    public void setLaserScale(float scale) {
        // Sets the scale directly, with the same width and radius recomputation as onScaleEnd.
        this.scale = scale;
        updateStrokeScale();
    }

    @Override
    public void setLayoutParamsEx(ViewGroup.LayoutParams params) {
        setLayoutParams(params);
    }

    @Override
    public void setVisibilityEx(int visibility) {
        setVisibility(visibility);
    }
}
