/*
 * Renders handwriting strokes onto a grid of tile bitmaps supplied by GraffitiBitmaps, five tiles
 * per row, and keeps each tile's points so the tile can be repainted later. addSegment multiplies
 * incoming path points by scale. It splits any segment that touches more than one tile into dots
 * and hands the points to addStrokePoint. addStrokePoint draws them at once through the shared
 * scratchCanvas and buffers them in pendingPoints, and commitAction then files that buffer into
 * per-tile buckets keyed by the action id. While batchMode or drawingPaused is set, drawing only
 * marks tiles in dirtyIndices, and endBatch or flushDirtyPoints later repaint those tiles from
 * their buckets. drawTo blits the tiles chosen by updateVisibleRows back at 1/scale.
 */
package com.hihonor.penkit.impl.hnpaint.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import com.hihonor.penkit.impl.hnpaint.handwriting.DensityMap;
import com.hihonor.penkit.impl.hnpaint.handwriting.FinishCallback;
import com.hihonor.penkit.impl.hnpaint.paint.PaintConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rentetor.ScaleTracker;
import wellavan.BrushTextures;
import evretro.PathPoint;
import veldalor.TimedRange;

public class StrokeBitmapRenderer {
    private static final String TAG = "HnGraffitBitmapsUtil";
    /**
     * Static, so at most one threaded redraw runs at a time across every instance of the renderer.
     */
    private static final Object LOCK = new Object();
    /**
     * Reused for every tile: each draw path first points it at the target tile with setBitmap, so
     * no code may assume which bitmap it currently holds.
     */
    private final Canvas scratchCanvas;
    /**
     * Cell indices drawn by drawTo; a copy-on-write list, so drawTo iterates a snapshot while
     * updateVisibleRows rebuilds it.
     */
    private final CopyOnWriteArrayList<Integer> visibleIndices = new CopyOnWriteArrayList<>();
    /**
     * Tiles whose drawing was deferred or whose strokes were marked removed; endBatch and
     * flushDirtyPoints consume and clear it.
     */
    private final HashSet<Integer> dirtyIndices = new HashSet<>();
    /**
     * Indexed by cell index, one slot per tile bitmap; every lookup checks the index against its
     * size and silently skips out-of-range cells.
     */
    private final ArrayList<BitmapSlot> bitmapSlots = new ArrayList<>();
    /**
     * Points of the action in progress, already drawn or marked dirty but not yet stored;
     * commitAction moves them into bitmapSlots.
     */
    private final ArrayList<StrokePoint> pendingPoints = new ArrayList<>();
    private final GraffitiBitmaps bitmapStore;
    private final PaintConfig paintConfig;
    private final FinishCallback handwritingSession;
    /**
     * Ids of committed actions; in this class only its size is read, for the redraw log.
     */
    private final HashSet<Integer> actionIds = new HashSet<>();
    private ScaleTracker coordinateAdapter;
    /**
     * Factor from input coordinates to tile pixel space, set by configureSize; addSegment
     * multiplies positions and pressure by it and drawTo divides it back out.
     */
    private float scale;
    /**
     * Row range from the previous updateVisibleRows call, used to detect a change.
     */
    private int lastRowStart;
    private int lastRowEnd;
    /**
     * End point of the most recent addSegment call, held back so commitAction can append it as the
     * action's ended point.
     */
    private StrokePoint lastPoint;

    private DensityMap densityMap = new DensityMap();
    /**
     * When either flag is set, drawStrokeSegment records dirty tiles instead of drawing.
     */
    private boolean batchMode = false;
    private boolean drawingPaused = false;

    public StrokeBitmapRenderer(PaintConfig paintConfig, FinishCallback handwritingSession) {
        this.bitmapStore = new GraffitiBitmaps();
        this.paintConfig = paintConfig;
        this.scratchCanvas = new Canvas();
        this.handwritingSession = handwritingSession;
    }

    /**
     * Draws into the tile named by start.cellIndex: a single dot for an interpolated or ended
     * start point, otherwise the run from start to stop. In deferred mode an interpolated point
     * dirties only its own tile because it stands alone, while a plain segment also dirties the
     * tile of stop. Dot rectangles are made relative to the tile origin from getCoordinate; if
     * that is null the rectangle stays at zero size.
     */
    private void drawStrokeSegment(Canvas canvas,
        Paint paint, StrokePoint start, StrokePoint stop) {
        if (start == null) {
            return;
        }
        if (batchMode || drawingPaused) {
            if (start.interpolated) {
                dirtyIndices.add(start.cellIndex);
            } else {
                dirtyIndices.add(start.cellIndex);
                if (stop != null) {
                    dirtyIndices.add(stop.cellIndex);
                }
            }
            return;
        }

        if (start.interpolated || start.ended) {
            double cx = start.x;
            double cy = start.y;
            double[] extent = computeBrushExtent(start, start.size);
            double extentX = extent[0];
            double extentY = extent[1];
            Bitmap target = bitmapStore.getBitmap(start.cellIndex);
            canvas.setBitmap(target);
            GraffitiBitmaps.Coordinate ref = bitmapStore.getCoordinate(start.cellIndex);
            RectF sourceRect = new RectF();
            if (ref != null) {
                sourceRect.set((float) (cx - ref.left - extentX),
                    (float) (cy - ref.top - extentY),
                    (float) (cx - ref.left + extentX),
                    (float) (cy - ref.top + extentY));
            }
            drawTextureDot(canvas, paint, start.brush.start, sourceRect);
        } else {
            drawInterpolatedSegment(canvas, paint, start, stop);
        }
    }

    /**
     * Paints one brush dot filling rect. Brush type 3 stretches a layered texture chosen by paint
     * colour and the rect's top-left corner, and type 4 stretches a solid texture in the paint
     * colour. Every other type draws a plain oval with the paint.
     */
    private void drawTextureDot(Canvas canvas, Paint paint, int brushType, RectF rect) {
        if (canvas == null || paint == null) {
            Log.e(TAG, "Draw point texture params is null.");
            return;
        }
        switch (brushType) {
            default:
                canvas.drawOval(rect, paint);
                break;
            case 3:
                Bitmap layeredDot = BrushTextures.getLayeredTexture(paint.getColor(), (int) rect.left, (int) rect.top);
                canvas.drawBitmap(layeredDot, null, rect, paint);
                break;
            case 4:
                Bitmap trackDot = BrushTextures.getSolidTexture(paint.getColor());
                canvas.drawBitmap(trackDot, null, rect, paint);
                break;
        }
    }

    /**
     * Repaints every tile in dirtyIndices. At 20000 points or more, each in-range dirty tile goes
     * to the least loaded ReDrawTask worker, weighted by its point count. The caller then blocks
     * on the latch for up to 3000 ms and returns after a timeout or interrupt as well. Smaller
     * jobs run on this thread.
     */
    private void redrawInternal(int totalDrawPoints) {
        Log.i(TAG, "reDrawBitmapsInternal begin totalDrawPoints = " + totalDrawPoints
            + " totalDrawActions = " + actionIds.size());
        if (totalDrawPoints >= 20000) {
            synchronized (LOCK) {
                ReDrawTask.selectThreadLevel(totalDrawPoints);
                CountDownLatch latch = ReDrawTask.createLatch();
                for (Integer bitmapIdx : dirtyIndices) {
                    if (bitmapSlots.size() <= bitmapIdx || bitmapIdx < 0) {
                        continue;
                    }
                    BitmapSlot bmpInfo = bitmapSlots.get(bitmapIdx);
                    ReDrawTask.addToLeastLoaded(bitmapIdx, bmpInfo.getPointCount());
                }
                ReDrawTask.dispatchTasks(this, latch, paintConfig);
                try {
                    latch.await(3000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Log.e(TAG, "ReDraw fail");
                }
            }
        } else {
            // Iterates a clone because redrawBitmap reaches drawStrokeSegment, which adds to
            // dirtyIndices while batchMode or drawingPaused is set; changing the set under its own
            // iterator would throw.
            for (Integer dirty : (HashSet<Integer>) dirtyIndices.clone()) {
                redrawBitmap(dirty, scratchCanvas, paintConfig.getMainPaint());
            }
        }
        Log.i(TAG, "reDrawBitmapsInternal finish");
    }

    /**
     * Fills the width thresholds (dash) and dot spacings (gap) that countSteps uses for brush
     * types 1 to 4, overwriting only the listed entries. Other types keep the caller's defaults,
     * and arrays shorter than four and five entries are left untouched.
     */
    private void loadDashPattern(int type, double[] dash, double[] gap) {
        if (dash.length < 4 || gap.length < 5) {
            return;
        }
        switch (type) {
            case 1:
                dash[0] = 6;
                dash[1] = 12;
                dash[2] = 18;
                dash[3] = 24;
                gap[1] = 2;
                gap[2] = 2;
                gap[3] = 2;
                gap[4] = 2;
                break;
            case 2:
                gap[3] = 1.25;
                gap[4] = 1.25;
                break;
            case 3:
                dash[0] = 6;
                dash[1] = 7.5;
                dash[2] = 13.5;
                dash[3] = 16.5;
                gap[1] = 2;
                gap[2] = 2;
                gap[3] = 2;
                gap[4] = 2;
                break;
            case 4:
                dash[0] = 21;
                dash[1] = 45;
                dash[2] = 60;
                dash[3] = 75;
                gap[0] = 2;
                gap[1] = 2;
                gap[2] = 2;
                gap[3] = 2;
                gap[4] = 2;
                break;
        }
    }

    /**
     * Stamps dots along the line from start to stop, moving position and size linearly; size
     * drives each dot's extent. Only dots whose centre still maps to the tile of start are drawn,
     * so the part of a line running into another tile is skipped here. The loop never reaches stop
     * itself: the last dot sits (steps-1)/steps of the way along.
     */
    private void drawInterpolatedSegment(Canvas canvas,
        Paint paint, StrokePoint start, StrokePoint stop) {
        if (start == null || stop == null) {
            return;
        }

        double x1 = start.x;
        double y1 = start.y;
        double size1 = start.size;
        double x2 = stop.x;
        double y2 = stop.y;
        double size2 = stop.size;
        double d = Math.hypot(x1 - x2, y1 - y2);

        double[] dash = {3, 4.5, 6, 9};
        double[] gap = {1, 1, 1, 1, 1};
        loadDashPattern(start.brush.start, dash, gap);

        // Type 1 takes its spacing from the draw paint's stroke width rather than from the point
        // size.
        double strokeWidth = size1;
        if (start.brush.start == 1) {
            strokeWidth = paintConfig.getDrawPaint().getStrokeWidth();
        }
        // Example with the defaults: d = 10 and width 5 fall into gap[2] = 1, so steps = 11 and
        // each dot advances 10/11 of a unit.
        int steps = countSteps(d, strokeWidth, dash, gap);
        int idx = start.cellIndex;
        Bitmap target = bitmapStore.getBitmap(idx);
        canvas.setBitmap(target);
        GraffitiBitmaps.Coordinate ref = bitmapStore.getCoordinate(idx);
        // Type 4 ignores the table and spaces dots by 0.0125 times the brush ratio, rounded to the
        // nearest count; d = 10 with ratio 40 gives 10 / 0.5 = 20 steps.
        if (4 == start.brush.start) {
            steps = (int) (d / (start.brush.ratio * 0.0125) + 0.5);
        }
        double dx = (x2 - x1) / steps;
        double dy = (y2 - y1) / steps;
        double dSize = (size2 - size1) / steps;

        for (int i = 0; i < steps; i++) {
            double[] extent = computeBrushExtent(start, size1);
            double extentX = extent[0];
            double extentY = extent[1];
            if (cellIndexOf(x1, y1) == idx) {
                RectF sourceRect = new RectF();
                if (ref != null) {
                    sourceRect.set((float) (x1 - ref.left - extentX),
                        (float) (y1 - ref.top - extentY),
                        (float) (x1 - ref.left + extentX),
                        (float) (y1 - ref.top + extentY));
                }
                drawTextureDot(canvas, paint, start.brush.start, sourceRect);
            }
            x1 += dx;
            y1 += dy;
            size1 += dSize;
        }
    }

    /**
     * True when any corner of the point's dot box lies in a different tile from its centre, which
     * tells addSegment to split the segment into dots.
     */
    private boolean crossesCellBoundary(StrokePoint point) {
        double cx = point.x;
        double cy = point.y;
        double[] extent = computeBrushExtent(point, point.size);
        double extentX = extent[0];
        double extentY = extent[1];
        int centerIdx = cellIndexOf(cx, cy);
        int idx = cellIndexOf(cx - extentX, cy - extentY);
        if (idx != centerIdx) {
            return true;
        }
        int idx2 = cellIndexOf(cx - extentX, cy + extentY);
        if (idx2 != centerIdx && idx2 != idx) {
            return true;
        }
        int idx3 = cellIndexOf(cx + extentX, cy - extentY);
        if (idx3 != centerIdx) {
            return true;
        }
        int idx4 = cellIndexOf(cx + extentX, cy + extentY);
        return idx4 != centerIdx && idx4 != idx3;
    }

    /**
     * Blits one tile at its stored left/top offset; a missing or recycled bitmap, a missing
     * coordinate or a null canvas is skipped.
     */
    private void drawBitmapTile(Canvas canvas, int cellIndex) {
        Bitmap target = bitmapStore.getBitmap(cellIndex);
        GraffitiBitmaps.Coordinate ref = bitmapStore.getCoordinate(cellIndex);
        if (target == null || ref == null || canvas == null || target.isRecycled()) {
            return;
        }
        canvas.drawBitmap(target, ref.left, ref.top, null);
    }

    /**
     * Maps a scaled point to its tile. The point is clamped into the grid, colPages rows tall,
     * then divided by the tile size in scaled pixels truncated to int, and the row and column go
     * to coordToIndex. Example: bitmapWidth 200 at scale 2 gives 400-pixel columns, so x = 900
     * falls in column 2, and negative coordinates fall in row or column 0.
     */
    private int cellIndexOf(double x, double y) {
        x = Math.max(0, x);
        // 每行固定 5 个分块
        x = Math.min(bitmapStore.bitmapWidth * scale * 5 - 1, x);
        y = Math.max(0, y);
        y = Math.min(bitmapStore.bitmapHeight * scale * bitmapStore.colPages - 1, y);
        return bitmapStore.coordToIndex(
            (int) (y / (int) (bitmapStore.bitmapHeight * scale)),
            (int) (x / (int) (bitmapStore.bitmapWidth * scale)));
    }

    /**
     * Turns a segment length into a dot count. width is compared against the ascending dash
     * thresholds to pick one gap entry as the spacing, and the result is length / spacing
     * truncated, plus one. It returns 1 for short arrays or any zero gap, which would otherwise
     * divide by zero. Example: width 10 passes all four default thresholds and uses gap[4].
     */
    private int countSteps(double length, double width, double[] dash, double[] gap) {
        if (dash.length < 4 || gap.length < 5) {
            return 1;
        }
        for (double g : gap) {
            if (g == 0) {
                return 1;
            }
        }
        double spacing;
        if (width < dash[0]) {
            spacing = gap[0];
        } else if (width < dash[1]) {
            spacing = gap[1];
        } else if (width < dash[2]) {
            spacing = gap[2];
        } else if (width < dash[3]) {
            spacing = gap[3];
        } else {
            spacing = gap[4];
        }
        return (int) (length / spacing) + 1;
    }

    /**
     * Gives redrawBitmap its own SparseArray to walk, so the loop's size and keyAt positions are
     * not shifted by later changes to slot.points.
     */
    private SparseArray<PointBucket> clonePointBuckets(BitmapSlot slot) {
        return slot.points.clone();
    }

    /**
     * Returns the half-width and half-height of a dot's box. Default brushes use radius/4 and
     * radius/3, so radius 12 gives 3 by 4, and type 3 doubles both. Types 2 and 4 ignore radius
     * and use brush ratio times the adapter scale (1 without an adapter) times scale/2 on both
     * axes, so ratio 10 at scale 2 gives 10 by 10.
     */
    private double[] computeBrushExtent(StrokePoint point, double radius) {
        double extendX = radius / 4.0;
        double extendY = radius / 3.0;
        double ratioScale = 1.0;
        if (2 == point.brush.start) {
            if (coordinateAdapter != null) {
                ratioScale = coordinateAdapter.getScale();
            }
            extendX = point.brush.ratio * ratioScale;
            extendY = point.brush.ratio * ratioScale * scale / 2;
            extendX = extendX * scale / 2;
        } else if (4 == point.brush.start) {
            if (coordinateAdapter != null) {
                ratioScale = coordinateAdapter.getScale();
            }
            extendX = point.brush.ratio * ratioScale;
            extendY = point.brush.ratio * ratioScale * scale / 2;
            extendX = extendX * scale / 2;
        } else if (3 == point.brush.start) {
            extendX *= 2;
            extendY *= 2;
        }
        return new double[]{extendX, extendY};
    }

    /**
     * Erases the whole tile by covering its full bitmap size with the eraser paint, so replayed
     * strokes start from an empty tile.
     */
    private void clearTile(int cellIndex, Canvas workCanvas) {
        workCanvas.setBitmap(bitmapStore.getBitmap(cellIndex));
        bitmapStore.getCoordinate(cellIndex);
        workCanvas.drawRect(0.0F, 0.0F, bitmapStore.bitmapWidth, bitmapStore.bitmapHeight,
            paintConfig.getEraserPaint());
    }

    /**
     * Clears tile idx and replays every bucket stored in its slot onto workCanvas with brush. Each
     * bucket first styles brush from its first point's TimedRange and passes that point as both
     * ends. After that, consecutive points are paired, so interpolated and ended points repaint as
     * dots and the rest as segments. Any exception is logged and ends the replay of this tile.
     */
    public void redrawBitmap(int idx, Canvas workCanvas, Paint brush) {
        if (bitmapSlots.size() <= idx || idx < 0) {
            Log.w(TAG, "reDrawBitmap return, mDrawBitmapInfo size: " + bitmapSlots.size()
                + ",idx: " + idx);
            return;
        }
        BitmapSlot slot = bitmapSlots.get(idx);
        clearTile(idx, workCanvas);
        SparseArray<PointBucket> buckets = clonePointBuckets(slot);
        try {
            for (int i = 0; i < buckets.size(); i++) {
                PointBucket bucket = buckets.get(buckets.keyAt(i));
                StrokePoint lastPoint = null;
                for (StrokePoint point : bucket.points) {
                    if (lastPoint == null) {
                        paintConfig.applyStyle(brush, point.brush);
                        lastPoint = point;
                    }
                    drawStrokeSegment(workCanvas, brush, lastPoint, point);
                    lastPoint = point;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "reDrawBitmap error");
        }
    }

    /**
     * Converts one input segment into stored points, with pressure times scale becoming the dot
     * size. If the ends sit in different tiles, or either end's dot box crosses a tile edge, the
     * segment becomes countSteps dots (or the type 4 count), each added alone so addStrokePoint
     * can copy edge dots to neighbouring tiles. Otherwise start and end go in as one segment drawn
     * within a single tile.
     */
    public void addSegment(Paint brush, TimedRange timing, PathPoint s, PathPoint e) {
        float ratio = this.scale;
        float csx = s.posX;
        float csy = s.posY;
        float csz = s.pressure;
        float cex = e.posX;
        float cey = e.posY;
        float cez = e.pressure;
        double csx2 = csx * ratio;
        double csy2 = csy * ratio;
        double csz2 = csz * ratio;
        double cex2 = cex * ratio;
        double cey2 = cey * ratio;
        double cez2 = cez * ratio;
        int idxStart = cellIndexOf(csx2, csy2);
        int idxEnd = cellIndexOf(cex2, cey2);
        StrokePoint pointStart = new StrokePoint(csx2, csy2, csz2, timing);
        // Replaced on every call, so after several segments only the last segment's end waits for
        // commitAction.
        lastPoint = new StrokePoint(cex2, cey2, cez2, timing);
        if (idxStart != idxEnd || crossesCellBoundary(pointStart)
            || crossesCellBoundary(lastPoint)) {
            lastPoint.interpolated = true;
            double d = Math.hypot(csx2 - cex2, csy2 - cey2);
            double[] dash = {3, 4.5, 6, 9};
            double[] gap = {1, 1, 1, 1, 1};
            loadDashPattern(timing.start, dash, gap);
            double width = csz2;
            if (timing.start == 1) {
                width = paintConfig.getDrawPaint().getStrokeWidth();
            }
            int steps = countSteps(d, width, dash, gap);
            if (4 == timing.start) {
                steps = (int) (d / (timing.ratio * 0.0125) + 0.5);
            }
            double dx = (cex2 - csx2) / steps;
            double dy = (cey2 - csy2) / steps;
            double dz = (cez2 - csz2) / steps;
            double curX = csx2;
            double curY = csy2;
            double curZ = csz2;
            // The loop stops one step before the end, so the end point is not drawn here; it stays
            // in lastPoint for commitAction.
            for (int i = 0; i < steps; i++) {
                StrokePoint sp = new StrokePoint(curX, curY, curZ, timing);
                sp.interpolated = true;
                addStrokePoint(brush, sp, null);
                curX += dx;
                curY += dy;
                curZ += dz;
            }
        } else {
            StrokePoint segmentStart = new StrokePoint(csx2, csy2, csz2, timing);
            segmentStart.interpolated = false;
            StrokePoint segmentEnd = lastPoint;
            segmentEnd.interpolated = false;
            addStrokePoint(brush, segmentStart, segmentEnd);
        }
    }

    /**
     * Drops all bitmaps, stored points, dirty marks and density data. bitmapSlots is emptied too,
     * so commitAction skips every point until configureSize, loadBitmapState or resetBitmaps
     * recreate slots. visibleIndices and pendingPoints are left as they are.
     */
    public void clearAll() {
        Log.i(TAG, "clearBitmap..");
        bitmapStore.clearBitmaps();
        actionIds.clear();
        bitmapSlots.clear();
        dirtyIndices.clear();
        densityMap.clear();
    }

    /**
     * Concatenates a 1/scale matrix onto target, which keeps that transform after return, then
     * draws the visible tiles. Exceptions are logged rather than thrown.
     */
    public void drawTo(Canvas target) {
        Log.d(TAG, "drawToCanvas");
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(1.0F / scale, 1.0F / scale);
            target.concat(matrix);
            for (Integer cell : visibleIndices) {
                drawBitmapTile(target, cell);
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
            Log.e(TAG, "the mDrawBitmapIndex exists ArrayIndexOutOfBoundsException");
        } catch (Exception exception) {
            Log.e(TAG, "drawToCanvas Exception");
        }
    }

    /**
     * Sets scale and lets the store size its tiles for w by h. It then appends empty slots until
     * there is one per bitmap; slots are never removed here, so points already stored survive a
     * resize.
     */
    public void configureSize(int w, int h, boolean inScreenshotMode, float coordinate) {
        this.scale = coordinate;
        bitmapStore.adaptiveContentBitmap(w, h, inScreenshotMode, coordinate);
        if (bitmapStore.getBitmapCount() > bitmapSlots.size()) {
            for (int init = bitmapSlots.size(); init < bitmapStore.getBitmapCount(); init++) {
                bitmapSlots.add(new BitmapSlot());
            }
        }
    }

    public boolean isBitmapReady() {
        return bitmapStore.hasBitmaps();
    }

    /**
     * Until resumeDrawing, points only mark their tiles dirty instead of being drawn.
     */
    public void pauseRedraw() {
        drawingPaused = true;
    }

    public void reset() {
        if (bitmapStore != null) {
            clearAll();
            bitmapStore.reset();
        }
    }

    public void beginBatch() {
        batchMode = true;
    }

    /**
     * Leaves batch mode and repaints every dirty tile from its stored points, choosing the
     * threaded path by the summed point count of in-range dirty tiles. Buckets of removed strokes
     * are not dropped here; only flushDirtyPoints does that.
     */
    public void endBatch() {
        batchMode = false;
        int totalDrawPoints = 0;
        for (Integer bitmapIdx : dirtyIndices) {
            if (bitmapSlots.size() <= bitmapIdx || bitmapIdx < 0) {
                continue;
            }
            BitmapSlot bmpInfo = bitmapSlots.get(bitmapIdx);
            totalDrawPoints += bmpInfo.getPointCount();
        }
        redrawInternal(totalDrawPoints);
        dirtyIndices.clear();
    }

    /**
     * Grows the slots like configureSize, but the store is configured from an array of sizes and
     * scale is left unchanged.
     */
    public void loadBitmapState(long[] dims) {
        bitmapStore.configureFromSizes(dims);
        if (bitmapStore.getBitmapCount() > bitmapSlots.size()) {
            for (int init = bitmapSlots.size(); init < bitmapStore.getBitmapCount(); init++) {
                bitmapSlots.add(new BitmapSlot());
            }
        }
    }

    /**
     * Forwards to the callback given at construction, if there is one.
     */
    public void finishHandwriting() {
        if (handwritingSession != null) {
            handwritingSession.onFinish();
        }
    }

    /**
     * Applies pending removals and then repaints. For each dirty in-range slot, every removed
     * stroke's bucket first has its y values taken out of densityMap and is then deleted. The
     * remaining point counts decide between threaded and inline redraw.
     */
    public void flushDirtyPoints() {
        int totalDrawPoints = 0;
        for (Integer bitmapIdx : dirtyIndices) {
            if (bitmapSlots.size() <= bitmapIdx || bitmapIdx < 0) {
                continue;
            }
            BitmapSlot slot = bitmapSlots.get(bitmapIdx);
            for (int pointerId : slot.removedIndices) {
                PointBucket bucket = slot.points.get(pointerId);
                if (bucket != null) {
                    bucket.reducePoints(densityMap);
                    slot.points.remove(pointerId);
                }
            }
            totalDrawPoints += slot.getPointCount();
            slot.removedIndices.clear();
        }
        redrawInternal(totalDrawPoints);
        dirtyIndices.clear();
    }

    public DensityMap getDensityMap() {
        return densityMap;
    }

    /**
     * 设置坐标适配器
     *
     * @param coordinate 坐标适配器
     */
    public void setCoordinateAdapter(ScaleTracker coordinate) {
        this.coordinateAdapter = coordinate;
    }

    /**
     * 对于分页画布 需要根据可见区域动态的调整绘制区域.
     *
     * @param locationY1 开始坐标
     * @param locationY2 结束坐标
     * @return 返回可见区域是否变化
     */
    public boolean updateVisibleRows(int locationY1, int locationY2) {
        // Returns false with nothing changed when both bounds are at most zero, or when no bitmaps
        // exist yet.
        if (locationY1 <= 0 && locationY2 <= 0) {
            return false;
        }
        if (locationY1 < 0) {
            locationY1 = 0;
        }
        if (!bitmapStore.hasBitmaps()) {
            return false;
        }
        boolean redrawFlag = false;
        // Example: bitmapHeight 1000 with bounds 1500 and 2600 gives rows 1 to 2, so indices 5 to
        // 14 become visible.
        int top = locationY1 / bitmapStore.bitmapHeight;
        int bottom = locationY2 / bitmapStore.bitmapHeight;
        if (lastRowStart != top || lastRowEnd != bottom) {
            Log.i(TAG, ("reDrawLocationY: locationY1" + locationY1) + "locationY2" + locationY2);
            redrawFlag = true;
            visibleIndices.clear();
            for (int row = top; row <= bottom; row++) {
                // 每行固定 5 个分块
                for (int col = 0; col < 5; col++) {
                    visibleIndices.add(row * 5 + col);
                }
            }
        }
        // Stored even when nothing changed, so the next call compares against this one.
        lastRowStart = top;
        lastRowEnd = bottom;
        return redrawFlag;
    }

    /**
     * 动态调整绘制区域后，继续绘制.
     */
    public void resumeDrawing() {
        drawingPaused = false;
    }

    /**
     * Total height of all tile rows, in tile-bitmap pixels.
     */
    public int getContentHeight() {
        return bitmapStore.colPages * bitmapStore.bitmapHeight;
    }

    /**
     * Records one point and draws it at once, or marks its tile dirty. A copy tagged with its
     * centre tile goes into pendingPoints. next gets its tile first because drawStrokeSegment may
     * draw toward it or mark its tile dirty. For an interpolated point, one more copy is queued
     * and drawn for each other tile touched by a corner of its dot box, so a dot on a tile edge is
     * painted and later replayed on each side.
     */
    public void addStrokePoint(Paint brush, StrokePoint point, StrokePoint next) {
        if (point == null) {
            return;
        }
        double cx = point.x;
        double cy = point.y;
        double cz = point.size;
        double[] extent = computeBrushExtent(point, cz);
        double extentX = extent[0];
        double extentY = extent[1];
        int centerIdx = cellIndexOf(cx, cy);
        if (next != null) {
            next.cellIndex = cellIndexOf(next.x, next.y);
        }
        StrokePoint tracked = new StrokePoint(cx, cy, cz, point.brush);
        tracked.interpolated = point.interpolated;
        tracked.cellIndex = centerIdx;
        pendingPoints.add(tracked);
        drawStrokeSegment(scratchCanvas, brush, tracked, next);
        if (tracked.interpolated) {
            int idx1 = cellIndexOf(cx - extentX, cy - extentY);
            int idx2 = cellIndexOf(cx - extentX, cy + extentY);
            int idx3 = cellIndexOf(cx + extentX, cy - extentY);
            int idx4 = cellIndexOf(cx + extentX, cy + extentY);
            // A set, so corners that share a tile yield only one extra copy.
            Set<Integer> offCells = new HashSet<>();
            offCells.add(idx1);
            offCells.add(idx2);
            offCells.add(idx3);
            offCells.add(idx4);
            offCells.remove(centerIdx);
            for (Integer offIdx : offCells) {
                StrokePoint offPoint = new StrokePoint(cx, cy, cz, point.brush);
                offPoint.interpolated = true;
                offPoint.cellIndex = offIdx;
                pendingPoints.add(offPoint);
                drawStrokeSegment(scratchCanvas, brush, offPoint, next);
            }
        }
        densityMap.addPoint((float) point.y);
    }

    /**
     * Closes an action: lastPoint is appended as the ended point with its tile. Every pending
     * point is then filed into the bucket for action in its tile's slot, which creates the bucket
     * on first use and marks the action active there. Points whose tile has no slot are dropped,
     * and a repeated action id appends to the existing buckets.
     */
    public void commitAction(int action) {
        if (lastPoint != null) {
            lastPoint.ended = true;
            lastPoint.cellIndex = cellIndexOf(lastPoint.x, lastPoint.y);
            pendingPoints.add(lastPoint);
        }
        for (StrokePoint point : pendingPoints) {
            if (bitmapSlots.size() <= point.cellIndex || point.cellIndex < 0) {
                continue;
            }
            PointBucket bucket = bitmapSlots.get(point.cellIndex).points.get(action);
            if (bucket != null) {
                bucket.addPoint(point);
            } else {
                bucket = new PointBucket();
                bucket.addPoint(point);
                bitmapSlots.get(point.cellIndex).points.put(action, bucket);
            }

            if (!bitmapSlots.get(point.cellIndex).activeIndices.contains(action)) {
                bitmapSlots.get(point.cellIndex).activeIndices.add(action);
            }
        }

        actionIds.add(action);
        pendingPoints.clear();
    }

    public int getContentWidth() {
        return bitmapStore.realWidth;
    }

    /**
     * Reinitialises the bitmaps and rebuilds one empty slot per bitmap, discarding stored points,
     * dirty marks, density data and action ids.
     */
    public void resetBitmaps() {
        bitmapStore.initBitmaps();
        bitmapSlots.clear();
        if (bitmapStore.getBitmapCount() > bitmapSlots.size()) {
            for (int init = bitmapSlots.size(); init < bitmapStore.getBitmapCount(); init++) {
                bitmapSlots.add(new BitmapSlot());
            }
        }

        dirtyIndices.clear();
        densityMap.clear();
        actionIds.clear();
    }

    /**
     * 标记删除矢量笔画，待刷新时移除其数据.
     *
     * @param strokeIndex 笔画编号
     */
    public void markStrokeRemoved(int strokeIndex) {
        // Only moves the id from active to removed in each slot holding it and marks those tiles
        // dirty; the points stay until flushDirtyPoints.
        for (int idx = 0; idx < bitmapSlots.size(); idx++) {
            BitmapSlot slot = bitmapSlots.get(idx);
            if (slot.activeIndices.contains(strokeIndex)) {
                slot.activeIndices.remove(strokeIndex);
                slot.removedIndices.add(strokeIndex);
                dirtyIndices.add(idx);
            }
        }
        actionIds.remove(strokeIndex);
    }

    /**
     * 笔画信息.
     */
    public class StrokePoint {
        double x;
        double y;
        /**
         * Dot size in scaled pixels; addSegment derives it from pressure times scale.
         */
        double size;
        /**
         * Its start field selects the brush-type branch in every draw path, and its ratio sets
         * extent and type 4 spacing.
         */
        TimedRange brush;
        /**
         * Makes drawStrokeSegment draw this point as a lone dot instead of a segment to its
         * successor.
         */
        boolean interpolated;
        /**
         * Set by commitAction on an action's last point, which is then drawn as a dot as well.
         */
        boolean ended;
        /**
         * Tile in which the point is stored and drawn; copies of one point can carry different
         * tiles.
         */
        int cellIndex;

        StrokePoint(double x, double y, double size, TimedRange brush) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.brush = brush;
        }
    }

    /**
     * 笔迹桶.
     */
    public class PointBucket {
        /**
         * Points of one action within one tile, in the order commitAction added them, which is the
         * order redrawBitmap pairs them.
         */
        LinkedList<StrokePoint> points = new LinkedList<>();

        PointBucket() {
        }

        public void addPoint(StrokePoint point) {
            points.add(point);
        }

        public int getSize() {
            return points.size();
        }

        /**
         * Removes each stored point's y from map, the inverse of densityMap.addPoint in
         * addStrokePoint; a null map is ignored.
         */
        public void reducePoints(DensityMap map) {
            if (map == null) {
                return;
            }
            for (StrokePoint point : points) {
                map.removePoint((float) point.y);
            }
        }
    }

    private class BitmapSlot {
        /**
         * Buckets keyed by action id.
         */
        SparseArray<PointBucket> points = new SparseArray<>();
        /**
         * Action ids marked removed whose buckets wait for flushDirtyPoints.
         */
        HashSet<Integer> removedIndices = new HashSet<>();
        /**
         * Action ids that have points stored in this tile.
         */
        HashSet<Integer> activeIndices = new HashSet<>();

        /**
         * Sum of all bucket sizes, used for the threaded-redraw threshold and to balance tiles
         * across workers.
         */
        public int getPointCount() {
            int count = 0;
            for (int i = 0; i < points.size(); i++) {
                count += points.get(points.keyAt(i)).getSize();
            }
            return count;
        }
    }
}
