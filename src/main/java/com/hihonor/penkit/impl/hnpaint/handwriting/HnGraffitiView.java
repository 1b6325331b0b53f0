/*
 * Captures pen and finger strokes on a drawing surface, smooths them into evenly spaced points and
 * rasterizes them through a StrokeBitmapRenderer, while a GraffitiPresenter keeps the stroke
 * history. Touch events pass the filters in onTouchEvent and then go through dealGraffitiTouch to
 * onDown, onMove and onUp: onMove builds width-varying curve points into interpolatedPoints, and
 * onUp finishes the curve and hands it to the presenter as a new stroke. onDraw either draws only
 * the pending live points, replays the presenter's strokes into the renderer, or runs a full
 * first-load replay on a background thread while isRendering blocks touch and drawing. Undo and
 * redo keep the presenter in step with the UndoMarks in drawState, whose lastStart is the first
 * history index that gets replayed.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.hnpaint.bitmaps.StrokeBitmapRenderer;
import com.hihonor.penkit.impl.hnpaint.paint.PaintConfig;
import com.hihonor.penkit.impl.hnpaint.presentor.GraffitiPresenter;
import com.hihonor.penkit.impl.note.NoteTask;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.WritingViewUndoRedoTask;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.impl.note.observer.PaintParamsObserver;
import com.hihonor.penkit.impl.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves as the presenter provider, receives onFinish from the presenter side, and takes paint
 * parameter updates through upDataPaintParams.
 */
public class HnGraffitiView extends View
        implements milevik.GraffitiPresentorProvider, FinishCallback, PaintParamsObserver {
    /**
     * Static, so every instance shares one cached pool; it runs only the full first-load replay
     * that onDraw starts when the presenter reports a full redraw pending.
     */
    private static final ExecutorService firstLoadExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "graffiti_first_load");
        }
    });
    /**
     * Set by updateScrollLayout to the scroll offset, clamped to at least 0.
     */
    protected int drawOffset;
    /**
     * The zoom last applied to the renderer; redrawForWidth compares it with the registry's
     * current zoom to decide whether to rebuild.
     */
    protected float zoomRatio;
    /**
     * Starts as the display height and is replaced by any positive height passed to setLayoutSize.
     */
    protected int screenHeight;
    protected int layoutHeight;
    /**
     * True while a background first-load replay runs; onDraw returns at once and onTouchEvent
     * refuses events until finishRedraw clears it on the UI thread.
     */
    private boolean isRendering;
    /**
     * Raw points of the current stroke, starting with the down point; each point's pressure field
     * holds the width computed for it.
     */
    private ArrayList<evretro.PathPoint> pointList = new ArrayList<>();
    private boolean isChanged = false;
    /**
     * Start of the next segment that drawSegment draws; live drawing and all three replay loops
     * share it, so each loop must set it before its first segment.
     */
    private evretro.PathPoint drawStartPoint;
    /**
     * Chooses the onDraw path: false draws only the live pending points, true replays stroke
     * history.
     */
    private boolean needsRedraw;
    /**
     * Number of interpolatedPoints already drawn; -1 means none since the last reset.
     */
    private int lastDrawIndex;
    private boolean supportFinger = true;
    private int scrollY = 0;
    private int drawEndY = 0;
    /**
     * Holds the last stroke color, not a brush type, and is passed to notifyStartDraw on
     * ACTION_DOWN.
     */
    private int lastPaintType = 0;
    private float lastPaintStroke = 0;
    private String noteId;
    private double lastPaintValue = 0;
    /**
     * The last raw point of the stroke; onMove measures distance and speed from it.
     */
    private evretro.PathPoint previousPoint = new evretro.PathPoint(0, 0);
    private evretro.PathSmoother curveBuilder = new evretro.PathSmoother();
    /**
     * The smoothed points of the current stroke; drawn live by drawPendingPoints and saved as the
     * stroke in onUp, and cleared on down, undo and redo.
     */
    private ArrayList<evretro.PathPoint> interpolatedPoints = new ArrayList<>();
    private String pageId;
    private GraffitiPresenter presenter;

    private PointInterpolator eraserInterpolator;
    private PointPredictor pointPredictor;

    /**
     * Marks in the stroke history; lastStart is the index from which replay and isContentEmpty
     * start.
     */
    private UndoMarks drawState;
    private StrokeBitmapRenderer bitmapRenderer;
    public int drawWidth = 0;
    private UndoRedoManager noteUndoRedoTask;
    private PaintConfig paintManager;
    private int sampleSpacing = 30;
    /**
     * Grows only; holds the largest offset plus height seen by updateScrollLayout.
     */
    private int maxScrollHeight = 0;
    private boolean undoPending;
    private boolean redoPending;
    /**
     * Shared with the renderer, so the view width must be refreshed on it before touch mapping or
     * segment drawing.
     */
    private rentetor.ScaleTracker coordinateAdapter = new rentetor.ScaleTracker();
    /**
     * Set on configuration change and consumed by the next redrawForWidth, which forces a rebuild.
     */
    private boolean configChanged;
    /**
     * onTouchEvent moves currentPoint here before mapping each event, so cancelStroke can end a
     * stroke at the last point from before the cancel.
     */
    private veldalor.Dimensions lastPoint;
    private veldalor.Dimensions currentPoint;
    /**
     * strokeActive gates move and up handling; strokeEnded keeps cancelStroke from finishing a
     * stroke twice.
     */
    private boolean strokeActive;
    private boolean strokeEnded;
    /**
     * Width of the previous point; it is carried into the next computeStrokeWidth call.
     */
    private double penWidth;
    private double lastSpeed = 0.0;

    public HnGraffitiView(Context context) {
        this(context, null);
    }

    public HnGraffitiView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The order matters: the presenter exists before the eraser interpolator that takes it, and
     * the paint config exists before the renderer built on it. The renderer gets the same
     * ScaleTracker as this view so both use one scaling. The path-change listener adds an undo
     * task only once an undo manager has been set.
     */
    public HnGraffitiView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        isRendering = false;
        needsRedraw = false;
        lastDrawIndex = -1;
        presenter = new GraffitiPresenter();
        eraserInterpolator = new PointInterpolator(presenter);
        pointPredictor = new PointPredictor();
        drawState = new UndoMarks();
        int magicAccentBlue = getResources().getColor(R.color.magic_color_1);
        paintManager = new PaintConfig(getContext(), magicAccentBlue);
        bitmapRenderer = new StrokeBitmapRenderer(paintManager, this);
        bitmapRenderer.setCoordinateAdapter(coordinateAdapter);
        presenter.setGraffitiView(this);
        presenter.setPathChangeListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                if (noteUndoRedoTask != null) {
                    addUndoTask();
                }
            }
        });
        initParams(context);
        wellavan.BrushTextures.initPaintTexture(context);
    }

    /**
     * Keeps a six-slot recent-color list with the current color first. If the stored list already
     * starts with the current color, nothing is written. Otherwise the stored entries shift right
     * and the sixth is dropped: stored "A#B#C" with current color D becomes [D, A, B, C, 0, 0].
     * Every stored entry must parse as an integer.
     */
    private void updateRecentColors() {
        String string =
                selmedor.PaletteColors.getStoredColorString(getContext(), "recent_colors");
        if (TextUtils.isEmpty(string)) {
            int[] iArr = new int[6];
            iArr[0] = paintManager.getColor();
            for (int i = 1; i < 6; i++) {
                iArr[i] = 0;
            }
            selmedor.PaletteColors.saveColors(getContext(), "recent_colors", iArr);
        } else {
            String[] split = string.split("#");
            if (split.length > 0) {
                int intValue = Integer.valueOf(split[0]).intValue();
                if (paintManager.getColor() != intValue) {
                    int[] iArr = new int[6];
                    iArr[0] = paintManager.getColor();
                    for (int i = 1; i < 6; i++) {
                        if (split.length > i - 1) {
                            iArr[i] = Integer.valueOf(split[i - 1]).intValue();
                        } else {
                            iArr[i] = 0;
                        }
                    }
                    selmedor.PaletteColors.saveColors(getContext(), "recent_colors", iArr);
                }
            }
        }
    }

    /**
     * Width is strokeSize × d4^-(0.6·d + 0.4·d2), floored at 4. With strokeSize 10 and d4 3,
     * speeds of 0.5 give 10 × 3^-0.5 ≈ 5.77, while speeds of 1 give 3.33, which the floor raises
     * to 4. Faster strokes therefore get thinner lines.
     */
    private double computeStrokeWidth(double d, double d2, double d3, double d4, double d5) {
        return Math.max(paintManager.getStrokeSize() * Math.exp((-(0.6000000238418579d * d + 0.4000000059604645d * d2)) * Math.log(d4)), 4.0d);
    }

    /**
     * Maps the touch position back through the inverse scale so that stored points are independent
     * of zoom; pressure and tool type come from the first pointer.
     */
    private veldalor.Dimensions createTouchPoint(MotionEvent motionEvent) {
        coordinateAdapter.setViewWidth(getWidth());
        return new veldalor.Dimensions(coordinateAdapter.applyInverseScale(motionEvent.getX()),
                coordinateAdapter.applyInverseScale(motionEvent.getY()), motionEvent.getPressure(),
                motionEvent.getToolType(0));
    }

    /**
     * getAction is compared without masking, so pointer down and up events for extra fingers carry
     * index bits, match no case, and are ignored.
     */
    private void dealGraffitiTouch(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case 0:
                Log.i("HnGraffitiView", "dealGraffitiTouch received MotionEvent ACTION_DOWN");
                strokeEnded = false;
                onDown(currentPoint);
                strokeActive = true;
                // Only brush type 1 tells the toolbox that drawing has started.
                if (paintManager.getBrushType() == 1) {
                    ToolBoxParamsManager.getInstance().notifyStartDraw(noteId, lastPaintType);
                    return;
                }
                return;
            case 1:
                // An ACTION_UP with no active stroke, for example after a cancel or a refused
                // down, is ignored.
                if (strokeActive) {
                    Log.i("HnGraffitiView", "dealGraffitiTouch received MotionEvent ACTION_UP");
                    // Tool type 2 is a stylus, and only its lifts are reported to the presenter.
                    if (motionEvent.getToolType(0) == 2 && presenter != null) {
                        presenter.recordStylusUp();
                    }
                    strokeEnded = true;
                    onUp(currentPoint);
                    setIsChanged(true);
                    strokeActive = false;
                    return;
                }
                return;
            case 2:
                if (strokeActive) {
                    Log.i("HnGraffitiView", "dealGraffitiTouch received MotionEvent ACTION_MOVE");
                    onMove(currentPoint);
                }
                return;
            case 3:
                cancelStroke();
                return;
            default:
        }
    }

    /**
     * The 25-point threshold applies to interpolatedPoints. A shorter active stroke ends without
     * reaching the presenter as a normal stroke; only brush type 1 passes it on as a cancelled
     * segment.
     */
    private void cancelStroke() {
        // a long enough stroke is finished at the previous touch point instead of being dropped
        if (!strokeEnded && interpolatedPoints.size() > 25) {
            onUp(lastPoint);
            strokeEnded = true;
            strokeActive = false;
            needsRedraw = true;
            return;
        }
        if (strokeActive) {
            strokeEnded = true;
            strokeActive = false;
            needsRedraw = true;
            if (1 == paintManager.getBrushType() && this.presenter != null) {
                veldalor.TimedRange paintInfo =
                        new veldalor.TimedRange(0, paintManager.getColor(),
                                paintManager.getStrokeWidth());
                veldalor.EntryList entryList = new veldalor.EntryList(interpolatedPoints, paintInfo);
                StrokeSegment cancelled = new StrokeSegment(true, null, true, entryList);
                // the points drawn so far go under the cancelled segment's index, which the next draw removes
                bitmapRenderer.commitAction(cancelled.index);
                this.presenter.onCancel(cancelled);
            }
            invalidate();
        }
    }

    /**
     * A segment whose end lies within 1e-7 of drawStartPoint on both axes is skipped, so repeated
     * points draw nothing. The caller still advances drawStartPoint.
     */
    private void drawSegmentIfMoved(evretro.PathPoint pathPoint, Paint paint,
            veldalor.TimedRange timedRange) {
        if (Math.abs(this.drawStartPoint.posX - pathPoint.posX) < 1.0E-7f && Math.abs(this.drawStartPoint.posY - pathPoint.posY) < 1.0E-7f) {
            return;
        }
        coordinateAdapter.setViewWidth(getWidth());
        drawSegment(pathPoint, paint, timedRange);
    }

    private void initParams(Context context) {
        screenHeight = DisplayUtils.getDisplayRect(context).height();
    }

    /**
     * Any RuntimeException from the zoom registry lookup for noteId makes the zoom fall back to 1.
     */
    private void resizeBitmapCanvas(int i, int i2) {
        try {
            zoomRatio = ZoomLayoutRegistry.getInstance().getZoomLayout(noteId).getZoom();
        } catch (RuntimeException unused) {
            zoomRatio = 1.0f;
            Log.d("HnGraffitiView", "do not need zoom");
        }
        bitmapRenderer.configureSize(i, i2, false, zoomRatio);
        requestLayout();
    }

    /**
     * With no draw paint the down is ignored and no stroke state is reset. Brush type 0 is handled
     * by the eraser interpolator alone. Other brushes start at stylus pressure × strokeSize, or at
     * 0.8 × strokeSize for other tools: with strokeSize 10, a stylus at pressure 0.5 gives 5 and a
     * finger gives 8.
     */
    private void onDown(veldalor.Dimensions point) {
        if (paintManager.getDrawPaint() == null) {
            Log.e("HnGraffitiView", "paint can't be null return");
            return;
        }
        updateRecentColors();
        pointList.clear();
        interpolatedPoints.clear();
        lastDrawIndex = -1;
        float f = point.x;
        float f2 = point.y;
        evretro.PathPoint pathPoint = new evretro.PathPoint(f, f2);
        if (paintManager.getBrushType() == 0) {
            if (eraserInterpolator != null) {
                eraserInterpolator.onDown(pathPoint);
            }
        } else {
            if (point.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                penWidth = point.pressure * paintManager.getStrokeSize();
            } else {
                penWidth = paintManager.getStrokeSize() * 0.8f;
            }
            pathPoint.pressure = (float) penWidth;
            // lastSpeed is reset so the first move's width depends only on its own speed.
            this.lastSpeed = 0.0d;
            pointList.add(pathPoint);
            drawStartPoint = pathPoint;
            previousPoint = pathPoint;
            if (paintManager.getColor() != lastPaintType || !penkitmath.FloatUtils.isEqual(paintManager.getStrokeSize(), lastPaintStroke)) {
                lastPaintType = paintManager.getColor();
                lastPaintStroke = paintManager.getStrokeSize();
            }
            if (this.lastPaintValue != paintManager.getStrokeWidth() && paintManager.getBrushType() != 1) {
                lastPaintValue = paintManager.getStrokeWidth();
            }
            needsRedraw = false;
            // needsRedraw is cleared so the frames during the stroke draw only the new live
            // points.
            paintManager.startNewStroke();
        }
        invalidateView(false);
    }

    /**
     * speed is distance × 0.02, so a 50 px move gives speed 1. The first move (pointList under 2)
     * builds the first curve segment with addSegment and weighs in lastSpeed, which is 0 right
     * after a down. Later moves store speed first and pass it twice, then extend the curve with
     * addNode. A stylus always uses pressure × strokeSize instead of the speed formula.
     */
    private void onMove(veldalor.Dimensions point) {
        evretro.PathPoint pathPoint = new evretro.PathPoint(point.x, point.y);
        float f = pathPoint.posX;
        evretro.PathPoint previous = previousPoint;
        double distanceTo = Math.hypot(f - previous.posX, pathPoint.posY - previous.posY);
        double speed = distanceTo * 0.019999999552965164;
        Log.d("HnGraffitiView", "onMove: paintType" + paintManager.getBrushType());
        if (paintManager.getBrushType() == 0) {
            if (eraserInterpolator != null) {
                eraserInterpolator.onMove(pathPoint, drawState.lastStart);
            }
        } else {
            double strokeWidth;
            if (pointList.size() < 2) {
                if (point.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                    strokeWidth = point.pressure * paintManager.getStrokeSize();
                } else {
                    strokeWidth = computeStrokeWidth(speed, lastSpeed, distanceTo, 3.0, penWidth);
                }
                pathPoint.pressure = (float) strokeWidth;
                curveBuilder.addSegment(previousPoint, pathPoint);
            } else {
                lastSpeed = speed;
                if (point.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                    strokeWidth = point.pressure * paintManager.getStrokeSize();
                } else {
                    strokeWidth = computeStrokeWidth(speed, speed, distanceTo, 3.0, penWidth);
                }
                pathPoint.pressure = (float) strokeWidth;
                curveBuilder.addNode(pathPoint);
            }
            penWidth = strokeWidth;
            pointList.add(pathPoint);
            previousPoint = pathPoint;
            // The new curve piece is sampled about every 4 px: a 50 px move gives step 1/13 and 13
            // samples. t = 1 is excluded because the next piece starts there.
            double segstep = 1.0D / (((int) distanceTo / 4) + 1);
            for (double t = 0.0D; t < 1.0D; t += segstep) {
                evretro.PathPoint curvePoint = curveBuilder.pointAt(t);
                interpolatedPoints.add(curvePoint);
            }
            Log.d("HnGraffitiView", "onMove: invalidateView");
            invalidateView(false);
        }
    }

    /**
     * The final point gets pressure 0 so the stroke tapers to its end. A new stroke clears the
     * presenter's redo stack. For a stylus, the tail may be replaced by a point extrapolated from
     * pointList. The curve is then sampled twice, once before and once after updateCurrent, so
     * that both the last piece and the closing piece are emitted.
     */
    private void onUp(veldalor.Dimensions point) {
        drawStartPoint = new evretro.PathPoint(point.x, point.y);
        GraffitiPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.getRedoStack().clear();
        }
        if (paintManager.getBrushType() == 0) {
            if (eraserInterpolator != null) {
                eraserInterpolator.onUp(drawStartPoint, drawState.lastStart);
            }
            needsRedraw = true;
        } else {
            drawStartPoint.pressure = 0.0f;
            double distance;
            pointList.add(drawStartPoint);
            // Size 2 means only down and up happened, so no curve segment exists yet and one is
            // made here.
            if (pointList.size() == 2) {
                curveBuilder.addSegment(previousPoint, drawStartPoint);
            }
            evretro.PathPoint detectTail = drawStartPoint;
            if (point.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                evretro.PathPoint predicted = pointPredictor.extrapolatePoint(pointList);
                if (predicted != null) {
                    detectTail = predicted;
                }
            }
            evretro.PathPoint dragPoint = previousPoint;
            if (dragPoint == null) {
                return;
            }

            if (detectTail != null) {
                distance = dragPoint.distanceTo(detectTail);
            } else {
                distance = dragPoint.distanceTo(detectTail);
            }
            curveBuilder.addNode(detectTail);
            int nextpointdis = 4;
            double segstep = 1.0D / (((int) distance / nextpointdis) + 1);
            double time = 0;
            while (time < 1.0D) {
                evretro.PathPoint record = curveBuilder.pointAt(time);
                interpolatedPoints.add(record);
                time += segstep;
            }
            curveBuilder.updateCurrent();
            double time1 = 0;
            while (time1 < 1.0D) {
                evretro.PathPoint record = curveBuilder.pointAt(time1);
                interpolatedPoints.add(record);
                time1 += segstep;
            }
            // A stroke with fewer than 9 samples, such as a tap, is grown by moving the passed
            // point 1 px diagonally and running onMove and onUp again; this recurses until enough
            // samples exist. The caller's point object is changed in place.
            if (interpolatedPoints.size() < 9) {
                point.x += 1.0f;
                point.y += 1.0f;
                onMove(point);
                onUp(point);
            } else {
                drawState.trimMarks();
                veldalor.TimedRange paintInfo = paintManager.getPaintInfo();
                veldalor.EntryList entryList = new veldalor.EntryList(interpolatedPoints, paintInfo);
                if (this.presenter != null) {
                    // The presenter returns the new stroke's index. Any points not yet drawn are
                    // drawn first, so the commit that follows files them all under that index.
                    int appendStroke = this.presenter.addStroke(entryList);
                    drawPendingPoints();
                    bitmapRenderer.commitAction(appendStroke);
                }
                // The density map is scaled by 1000 here and is fed the y of every sampled point.
                bitmapRenderer.getDensityMap().setScale(1000.0F);
                int size = interpolatedPoints.size();
                for (int i = 0; i < size; i++) {
                    bitmapRenderer.getDensityMap().addPoint(interpolatedPoints.get(i).posY);
                }
            }
        }
        if (paintManager.getBrushType() == 0) {
            // For the eraser, a full redraw is requested only when the presenter still has queued
            // draws.
            boolean onscreen = this.presenter == null || this.presenter.getDrawQueueSize() == 0;
            invalidateView(!onscreen);
        } else {
            invalidateView(false);
        }
    }

    /**
     * Dropping the cached bitmaps makes the next replay rebuild from the stroke history.
     */
    public void onStateChanged() {
        bitmapRenderer.resetBitmaps();
        setIsChanged(true);
    }

    public boolean canRedo() {
        GraffitiPresenter presenter = this.presenter;
        if (presenter != null) {
            return presenter.canRedo();
        }
        return false;
    }

    /**
     * Undo is offered whenever the presenter holds strokes, even if all of them are erased.
     */
    public boolean canUndo() {
        GraffitiPresenter presenter = this.presenter;
        if (presenter != null) {
            return presenter.hasStrokes();
        }
        return false;
    }

    /**
     * Clearing is recorded as one new non-paint segment that lists every segment it erased, so it
     * can be undone like any other step. Segments that were already erased are not listed again.
     * The redo stack is emptied, an undo task is registered, and onFinish posts a full redraw.
     */
    public void clearAllStrokes() {
        if (this.presenter == null) {
            return;
        }
        Set<StrokeSegment> linkedHashSet = new LinkedHashSet<>();
        for (StrokeSegment segEntry : this.presenter.getStrokes()) {
            if (!segEntry.erased) {
                segEntry.erased = true;
                linkedHashSet.add(segEntry);
            }
        }
        StrokeSegment segEntry = new StrokeSegment(false, linkedHashSet, false, null);
        this.presenter.getStrokes().add(segEntry);
        this.bitmapRenderer.getDensityMap().clear();
        this.drawState.addMark(this.presenter.getStrokes());
        this.drawState.setPending(true);
        this.presenter.getRedoStack().clear();
        addUndoTask();
        this.needsRedraw = false;
        this.strokeEnded = true;
        this.bitmapRenderer.resetBitmaps();
        setIsChanged(true);
        onFinish();
    }

    /**
     * Visibility 0 is View.VISIBLE.
     */
    public void showView(boolean needsRedraw) {
        this.needsRedraw = needsRedraw;
        setVisibility(0);
    }

    /**
     * The stored heights change only for a positive height, but the bitmap canvas is resized in
     * every case.
     */
    public void setLayoutSize(int i, int i2, int i3, int i4) {
        if (i2 > 0) {
            this.layoutHeight = i2;
            this.screenHeight = i2;
        }
        resizeBitmapCanvas(i, i2);
    }

    public void releaseCaches() {
        GraffitiPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.clearAll();
        }
        StrokeBitmapRenderer renderer = this.bitmapRenderer;
        if (renderer != null) {
            renderer.reset();
        }
    }

    public void release() {
        releaseCaches();
    }

    /**
     * Always renders into a fixed 1000×1600 ARGB_4444 bitmap, whatever the view size; returns null
     * when isContentEmpty finds no visible stroke.
     */
    public Bitmap getBitmap() {
        if (isContentEmpty()) {
            return null;
        }
        Bitmap createBitmap = Bitmap.createBitmap(1000, 1600, Bitmap.Config.ARGB_4444);
        draw(new Canvas(createBitmap));
        return createBitmap;
    }

    public Rect getContentRange() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    public List<StrokeSegment> getDataList() {
        return this.presenter.takeStrokesToDraw();
    }

    @Override
    public GraffitiPresenter getGraffitiPresentor() {
        return presenter;
    }

    public int getDrawBeginIndex() {
        return this.drawState.lastStart;
    }

    public Bitmap getGrafficBitmap() {
        return null;
    }

    public Rect getGrafficRange() {
        return null;
    }

    /**
     * Equals 160 times the width: a width of 1080 gives 172800.
     */
    public int getMaxGraffitiHeight() {
        return getWidth() * 160000 / 1000;
    }

    public int getMaxScrollHeight() {
        return this.maxScrollHeight;
    }

    public Paint getPaint() {
        return this.paintManager.getDrawPaint();
    }

    public veldalor.TimedRange getPaintInfo() {
        return this.paintManager.getPaintInfo();
    }

    public float getPaintStroke() {
        return this.paintManager.getStrokeSize();
    }

    public int getPaintType() {
        return this.paintManager.getBrushType();
    }

    public LinkedList<StrokeSegment> getRedoList() {
        return this.presenter.getRedoStack();
    }

    public float getStartPointX() {
        return 0.0f;
    }

    public float getStartPointY() {
        return 0.0f;
    }

    public StrokeBuffer getStrokeData() {
        return this.presenter.saveBlob();
    }

    public int getVisibleScrollY() {
        return 0;
    }

    public View getWritingView() {
        return this;
    }

    /**
     * Sets which onDraw path the next frame takes and schedules that frame.
     */
    public void invalidateView(boolean needsRedraw) {
        this.needsRedraw = needsRedraw;
        invalidate();
    }

    /**
     * Looks only at segments from drawState.lastStart onward, on a copy of the history. It returns
     * false at the first painted segment that is not erased; non-paint segments such as clear
     * records are skipped. An empty or missing history counts as empty.
     */
    public boolean isContentEmpty() {
        boolean empty = true;
        if (this.presenter == null) {
            return true;
        }
        ArrayList arrayList = new ArrayList(this.presenter.getStrokes());
        if (arrayList.isEmpty()) {
            return true;
        }
        int i = this.drawState.lastStart;
        int size = arrayList.size();
        for (; i < size; i++) {
            if (arrayList.get(i) != null && ((StrokeSegment) arrayList.get(i)).paint) {
                empty = ((StrokeSegment) arrayList.get(i)).erased;
                if (!empty) {
                    return empty;
                }
            }
        }
        return empty;
    }

    /**
     * A null buffer leaves the current strokes untouched; otherwise onFinish posts a full redraw
     * of the loaded strokes.
     */
    public void loadBlob(StrokeBuffer strokeBuffer) {
        if (strokeBuffer == null) {
            return;
        }
        this.presenter.loadBlob(strokeBuffer);
        onFinish();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The flag makes the next redrawForWidth rebuild even if the width and zoom are unchanged.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        Log.i("HnGraffitiView", "onConfigurationChanged");
        this.configChanged = true;
        PaintConfig manager = this.paintManager;
        if (manager != null) {
            manager.resetColorOverride();
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A canvas in mode 1000 comes from drawBitmapScaled; it gets any pending first load drawn
     * synchronously and then the whole height blitted. In normal frames, a ready bitmap with
     * history and no pending full redraw is brought up to the current width and blitted. After
     * that, needsRedraw chooses between live points, a background first load, or an inline replay.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.presenter == null) {
            return;
        }
        if (this.isRendering) {
            return;
        }
        Log.d("HnGraffitiView", "onDraw");
        Long startTime = System.currentTimeMillis();
        int width = getWidth();
        boolean mPendingDraw = this.presenter.isFullRedrawPending();
        ArrayList<StrokeSegment> mDrawHistory = this.presenter.getStrokes();
        if ((canvas instanceof ModeCanvas) && ((ModeCanvas) canvas).getMode() == 1000) {
            if (mPendingDraw) {
                drawFirstLoadPoints();
            }
            this.bitmapRenderer.updateVisibleRows(0, getHeight());
            this.bitmapRenderer.drawTo(canvas);
            return;
        }
        if (this.bitmapRenderer.isBitmapReady() && !mDrawHistory.isEmpty() &&
                !mPendingDraw) {
            Log.d("HnGraffitiView", "onDraw HaveBitmap");
            redrawForWidth(width);
            this.bitmapRenderer.drawTo(canvas);
        }
        if (!this.needsRedraw) {
            Log.d("HnGraffitiView", "onDraw mIsdo");
            drawPendingPoints();
        } else {
            // The background replay blocks touch and drawing through isRendering. finishRedraw is
            // posted to the UI thread, where it invalidates and clears the flag, so the next frame
            // blits the finished bitmap.
            if (mPendingDraw) {
                this.isRendering = true;
                this.resizeBitmapCanvas(width, this.bitmapRenderer.getContentHeight());
                firstLoadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        drawFirstLoadPoints();
                        HnGraffitiView.this.post(() -> finishRedraw());
                    }

                    private void finishRedraw() {
                        HnGraffitiView.this.invalidate();
                        HnGraffitiView.this.isRendering = false;
                    }
                });

            } else {
                // Painted, unerased segments are drawn and committed under their index; erased or
                // non-paint segments are removed from the bitmap by index. pauseRedraw and
                // resumeDrawing bracket the whole batch.
                ArrayList drawHistory = new ArrayList(presenter.takeStrokesToDraw());
                Log.d("HnGraffitiView", "onDraw: " + drawHistory);
                bitmapRenderer.pauseRedraw();

                for (int i = 0, count = drawHistory.size(); i < count; ++i) {
                    StrokeSegment segment = (StrokeSegment) drawHistory.get(i);
                    if (segment != null) {
                        if (!segment.erased && segment.paint) {
                            veldalor.EntryList segPath = segment.getPath();
                            if (segPath != null) {
                                if (segPath.entries == null) {
                                    continue;
                                }

                                ArrayList pathPointList = new ArrayList(segPath.entries);
                                if (pathPointList.size() < 1) {
                                    continue;
                                }

                                drawStartPoint = (evretro.PathPoint) pathPointList.get(0);

                                for (int j = 1, pointCount = pathPointList.size(); j < pointCount; ++j) {
                                    // Replay works on copies because applyPaintScale changes
                                    // pressure, and the stored stroke must keep its original
                                    // values.
                                    evretro.PathPoint point = copyPoint((evretro.PathPoint) pathPointList.get(j));
                                    Paint gp = paintManager.getMainPaint();
                                    paintManager.applyStyle(gp, segPath.getHeader());
                                    applyPaintScale(segPath, point);
                                    drawSegmentIfMoved(point, gp, segPath.getHeader());
                                    drawStartPoint = point;
                                }
                            }

                            bitmapRenderer.commitAction(segment.index);
                        } else {
                            bitmapRenderer.markStrokeRemoved(segment.index);
                        }
                    }
                }

                bitmapRenderer.resumeDrawing();
                bitmapRenderer.flushDirtyPoints();
            }

            Log.d("HnGraffitiView", "onDraw: " + (System.currentTimeMillis() - startTime));
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        this.coordinateAdapter.setViewWidth(getWidth());
        super.onLayout(z, i, i2, i3, i4);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
    }

    /**
     * While a background replay runs, events are left unconsumed. Finger touches when fingers are
     * disabled, unknown tool types and touches the presenter judges to be a palm are consumed
     * without drawing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRendering) {
            return false;
        }
        if (!supportFinger && event.getToolType(0) == 1) {
            Log.i("HnGraffitiView", "not support finger touch ");
            return true;
        }
        if (event.getToolType(0) == 0) {
            Log.i("HnGraffitiView", "unknown event type");
            return true;
        }
        GraffitiPresenter presenter = this.presenter;
        if (presenter != null && presenter.isPalmTouch(event)) {
            Log.i("HnGraffitiView", "finger touch is avoided as it is too near to the stylus touch");
            return true;
        }
        lastPoint = currentPoint;
        currentPoint = createTouchPoint(event);
        dealGraffitiTouch(event);
        return true;
    }

    /**
     * Header priority 1 raises pressure to at least 3; priority 2 multiplies it by 2.5, so
     * pressure 4 becomes 10. Any other priority leaves pressure unchanged.
     */
    private void applyPaintScale(veldalor.EntryList strokeSegEntry, evretro.PathPoint point) {
        float scale = 1.0F;

        switch (strokeSegEntry.getHeader().priority) {
            case 1:
                if (point.pressure < 3.0F) {
                    point.pressure = 3.0F;
                }
                break;
            case 2:
                scale = 2.5F;
            default:
        }

        point.pressure *= scale;
    }

    /**
     * Drawing resumes one point before lastDrawIndex so that the segment joining the previous
     * batch to the new points is drawn: after 10 points, lastDrawIndex is 10 and drawing restarts
     * from index 9. Eraser points advance drawStartPoint but draw nothing.
     */
    private void drawPendingPoints() {
        if (this.interpolatedPoints != null && this.interpolatedPoints.size() >= 1) {
            int startIndex = this.lastDrawIndex > 0 ? this.lastDrawIndex - 1 : 0;
            this.drawStartPoint = this.interpolatedPoints.get(startIndex);

            for (int index = startIndex + 1; index < this.interpolatedPoints.size(); ++index) {
                evretro.PathPoint pivot = this.interpolatedPoints.get(index);
                if (this.paintManager.getBrushType() != 0) {
                    this.drawSegmentIfMoved(pivot, this.paintManager.getDrawPaint(),
                            this.paintManager.getPaintInfo());
                }

                this.drawStartPoint = pivot;
            }

            this.lastDrawIndex = this.interpolatedPoints.size();
        }
    }

    /**
     * The canvas is scaled by the bitmap-to-view ratio so the whole view fits the bitmap; a
     * 1000×2000 view drawn into a 500×1000 bitmap uses scale 0.5. Mode 1000 sends onDraw down its
     * short path.
     */
    public void drawBitmapScaled(Bitmap bitmap, RectF dirtyRect) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int canvasWidth = this.getWidth();
        int canvasHeight = this.getHeight();
        ModeCanvas canvas = new ModeCanvas();
        canvas.setMode(1000);
        canvas.setBitmap(bitmap);
        float sx = bitmapWidth * 1.0F / (float) canvasWidth;
        float sy = bitmapHeight * 1.0F / (float) canvasHeight;
        canvas.scale(sx, sy, 0.0F, 0.0F);
        this.draw(canvas);
    }

    /**
     * Copies position and pressure into a new point, so the caller may change the copy freely.
     */
    private static evretro.PathPoint copyPoint(evretro.PathPoint source) {
        evretro.PathPoint copy = new evretro.PathPoint(source.posX, source.posY);
        copy.pressure = source.pressure;
        return copy;
    }

    /**
     * Does nothing until an undo manager is set. Each new undo task clears the manager's redo
     * tasks.
     */
    private void addUndoTask() {
        Log.d("HnGraffitiView", "addTaskManager");
        if (this.noteUndoRedoTask == null) {
            return;
        }
        PageViewAdapterWrapper mAdapterWrapper = this.noteUndoRedoTask.getPageViewAdapter();
        NoteTask noteTask = new WritingViewUndoRedoTask(mAdapterWrapper);
        noteTask.setPageId(this.pageId);
        this.noteUndoRedoTask.addUndoTask(noteTask);
        this.noteUndoRedoTask.clearRedoTasks();
    }

    /**
     * Runs either on the first-load executor or inside a mode-1000 draw. Strokes go through the
     * renderer's batch bracket, and the visible rows are then set to the full view height. A
     * painted stroke whose path is null is still committed under its index.
     */
    private void drawFirstLoadPoints() {
        Log.i("HnGraffitiView", "drawFirstLoadPoints");
        bitmapRenderer.beginBatch();
        ArrayList<StrokeSegment> strokes = presenter.takeStrokesToDraw();

        for (int index = 0, count = strokes.size(); index < count; ++index) {
            if (index < 0 || index >= strokes.size()) {
                continue;
            }
            StrokeSegment stored = strokes.get(index);
            if (stored == null || stored.erased || !stored.paint) {
                continue;
            }

            veldalor.EntryList cached = stored.getPath();
            if (cached != null) {
                if (cached.entries == null || cached.entries.size() < 1) {
                    continue;
                }
                this.drawStartPoint = cached.entries.get(0);

                for (int j = 1, size = cached.entries.size(); j < size; ++j) {
                    if (j >= 1 && j < cached.entries.size()) {
                        evretro.PathPoint point = copyPoint(cached.entries.get(j));
                        Paint gp = this.paintManager.getMainPaint();
                        this.paintManager.applyStyle(gp, cached.getHeader());
                        applyPaintScale(cached, point);
                        this.drawSegmentIfMoved(point, gp, cached.getHeader());
                        this.drawStartPoint = point;
                    }
                }
            }

            bitmapRenderer.commitAction(stored.index);
        }
        bitmapRenderer.endBatch();
        bitmapRenderer.updateVisibleRows(0, getHeight());
    }

    /**
     * Both ends pass through the eased, zoom-aware coordinates of the shared ScaleTracker. The
     * density map is scaled by the view width here, while onUp scales it by 1000. A null point or
     * header draws nothing.
     */
    private void drawSegment(evretro.PathPoint point, Paint paint, veldalor.TimedRange timedRange) {
        if (point != null && timedRange != null) {
            evretro.PathPoint startPoint = new evretro.PathPoint();
            startPoint.setPosition(drawStartPoint.easedX(coordinateAdapter),
                    drawStartPoint.easedY(coordinateAdapter),
                    drawStartPoint.easedPressure(coordinateAdapter));
            evretro.PathPoint endPoint = new evretro.PathPoint();
            endPoint.setPosition(point.easedX(coordinateAdapter), point.easedY(coordinateAdapter),
                    point.easedPressure(coordinateAdapter));
            bitmapRenderer.getDensityMap().setScale(getWidth());
            bitmapRenderer.addSegment(paint, timedRange, startPoint, endPoint);
        }
    }

    /**
     * A rebuild happens when the zoom changed, when a positive width differs from the bitmap
     * width, or after a configuration change. When zooming out at an unchanged width, the renderer
     * is sized with the old, larger zoom: going from 2 to 1.5 configures with 2, and zoomRatio
     * then becomes 1.5. The return value is the content height read before any reconfiguration.
     */
    protected int redrawForWidth(int width) {
        int bitmapWidth = bitmapRenderer.getContentWidth();
        int cellCount = bitmapRenderer.getContentHeight();
        float zoomRatio1;
        try {
            zoomRatio1 = ZoomLayoutRegistry.getInstance().getZoomLayout(noteId).getZoom();
        } catch (RuntimeException e) {
            zoomRatio1 = 1.0F;
            Log.d("HnGraffitiView", "zoomLayout is null");
        }
        if (Float.compare(zoomRatio, zoomRatio1) != 0 || bitmapWidth != width && width > 0 ||
                configChanged) {
            if (zoomRatio > zoomRatio1 && bitmapWidth == width) {
                bitmapRenderer.configureSize(width, cellCount, configChanged, zoomRatio);
            } else {
                bitmapRenderer.configureSize(width, cellCount, configChanged, zoomRatio1);
            }

            zoomRatio = zoomRatio1;
            configChanged = false;
            bitmapRenderer.resetBitmaps();
            setMeasuredDimension(width, bitmapRenderer.getContentHeight());
            requestLayout();
            ArrayList history = presenter.getStrokes();
            bitmapRenderer.pauseRedraw();

            // Replay starts at drawState.lastStart, so segments before that mark are not redrawn.
            for (int i = drawState.lastStart, count = history.size(); i < count; ++i) {
                StrokeSegment segment = (StrokeSegment) history.get(i);
                if (segment != null && !segment.erased && segment.paint) {
                    veldalor.EntryList path = segment.getPath();
                    if (path != null) {
                        if (path.entries == null) {
                            continue;
                        }

                        if (path.entries.size() < 1) {
                            continue;
                        }

                        drawStartPoint = path.entries.get(0);

                        for (int j = 1, pointCount = path.entries.size(); j < pointCount; ++j) {
                            evretro.PathPoint pointDraw = copyPoint(path.entries.get(j));
                            Paint mainPaint = this.paintManager.getMainPaint();
                            paintManager.applyStyle(mainPaint, path.getHeader());
                            applyPaintScale(path, pointDraw);
                            drawSegmentIfMoved(pointDraw, mainPaint, path.getHeader());
                            drawStartPoint = pointDraw;
                        }
                    }

                    bitmapRenderer.commitAction(segment.index);
                }
            }

            bitmapRenderer.resumeDrawing();
            bitmapRenderer.flushDirtyPoints();
        }

        return cellCount;
    }

    /**
     * undoPending tells the next undo that a redo came before it. If a mark sits at the current
     * stroke count and is not pending, the first redo only sets it pending, seeks back and
     * rebuilds the bitmaps, without taking from the redo stack; otherwise presenter.redo replays
     * from lastStart. With an empty redo stack the marks are still updated and the bitmaps
     * rebuilt.
     */
    public void redo() {
        setIsChanged(true);
        undoPending = true;
        interpolatedPoints.clear();
        lastDrawIndex = -1;
        if (presenter == null) {
            return;
        }
        // After an undo, the pending flag is re-derived from whether lastStart has caught up with
        // the stroke count.
        if (redoPending && drawState.containsMark(presenter.getStrokes().size())) {
            if (drawState.lastStart != presenter.getStrokes().size()) {
                drawState.setPending(false);
            } else {
                drawState.setPending(true);
            }
        }

        if (presenter.getRedoStack().size() > 0) {
            needsRedraw = true;
            if (drawState.containsMark(presenter.getStrokes().size()) && !drawState.isPending()) {
                drawState.setPending(true);
                drawState.seekBefore(presenter.getStrokes().size());
                onStateChanged();
            } else {
                drawState.setPending(false);
                presenter.redo(drawState.lastStart);
                drawState.seekBefore(presenter.getStrokes().size());
            }
            invalidate();
        } else {
            drawState.setPending(true);
            drawState.seekBefore(presenter.getStrokes().size());
            onStateChanged();
            invalidate();
            drawState.setPending(false);
        }
        redoPending = false;
    }

    /**
     * Visibility 8 is View.GONE; the view hides before the renderer loads its state from the long
     * array.
     */
    public void setDrawBitmapParams(long[] jArr) {
        setVisibility(8);
        this.bitmapRenderer.loadBitmapState(jArr);
    }

    public void setEraseStroke(int i) {
        this.paintManager.setStrokeLevel(i);
    }

    public void setHnNoteUndoRedoTask(UndoRedoManager undoRedoTask) {
        this.noteUndoRedoTask = undoRedoTask;
    }

    public void setIsChanged(boolean z) {
        if (this.isChanged != z) {
            this.isChanged = z;
        }
    }

    public void setNoteId(String str) {
        this.noteId = str;
    }

    public void setPageId(String str) {
        this.pageId = str;
    }

    public void setPaint(int i) {
        this.paintManager.setBrushType(i);
    }

    public void setPaintColor(int i) {
        Log.i("HnGraffitiView", "setPaintColor:" + i);
        this.paintManager.setColor(i);
    }

    public void setPaintStroke(float f) {
        this.paintManager.setStrokeSize(f);
    }

    public void setPaintWidth(float f) {
        this.paintManager.setStrokeSize(f);
    }

    public void setSupportFinger(boolean z) {
        this.supportFinger = z;
    }

    /**
     * i is the scroll offset, i2 the visible height and i3 the width. When z is false, the bitmap
     * canvas is resized again to cover offset plus height: offset 500 and height 2000 give 2500.
     * The view redraws only when the renderer reports that its visible rows changed.
     */
    public void updateScrollLayout(int i, int i2, boolean z, int i3) {
        this.drawOffset = Math.max(0, i);
        setLayoutSize(i3, i2, 0, 0);
        if (this.maxScrollHeight < this.drawOffset + i2) {
            this.maxScrollHeight = this.drawOffset + i2;
        }
        int i4 = i + i2;
        if (!z) {
            Log.d("HnGraffitiView", "invalidateDraw");
            resizeBitmapCanvas(getWidth(), i4);
        }
        this.scrollY = i;
        this.drawEndY = i4;
        if (this.bitmapRenderer.updateVisibleRows(i, i4)) {
            invalidate();
        }
    }

    /**
     * postInvalidate may be called off the UI thread, so the presenter can finish work on any
     * thread and still trigger the full redraw.
     */
    @Override
    public void onFinish() {
        this.needsRedraw = true;
        postInvalidate();
    }

    @Override
    public void upDataPaintParams(PaintParams params) {
        setPaint(params.getPenType());
        setPaintColor(params.getColor());
        setPaintStroke(params.getStroke());
    }

    /**
     * redoPending tells the next redo that an undo came before it. If a mark sits at the current
     * stroke count and is not pending, undo reattaches the strokes from lastStart and rebuilds,
     * instead of calling presenter.undo. An empty history only updates the flags and clears the
     * live points.
     */
    public void undo() {
        setIsChanged(true);
        redoPending = true;
        if (undoPending && drawState.containsMark(presenter.getStrokes().size())) {
            if (drawState.lastStart != presenter.getStrokes().size()) {
                drawState.setPending(true);
            } else {
                drawState.setPending(false);
            }
        }

        interpolatedPoints.clear();
        lastDrawIndex = -1;
        if (presenter != null && presenter.getStrokes().size() > 0) {
            needsRedraw = true;
            if (!drawState.isPending() && drawState.containsMark(presenter.getStrokes().size())) {
                drawState.setPending(true);
                drawState.seekAfter(presenter.getStrokes().size());
                presenter.appendStrokesFrom(drawState.lastStart);
                onStateChanged();
            } else {
                drawState.setPending(false);
                presenter.undo(drawState.lastStart);
                drawState.seekAfter(presenter.getStrokes().size());
            }
            invalidate();
        }
        undoPending = false;
    }
}
