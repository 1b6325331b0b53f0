/*
 * Holds the document's strokes and decides what the view must redraw. Each finished path is added
 * as a numbered paint segment and indexed by grid cell in pointMap; erasing looks up the cell
 * under the pen, marks matching strokes erased and appends an erase segment listing them, so undo
 * and redo can reverse or replay it. Changed segments collect in drawQueue until takeStrokesToDraw
 * hands them out, and saveBlob and loadBlob copy the lists out and back in. The point map is
 * written both on a pool thread and on the caller's thread, hence the synchronized methods.
 */
package com.hihonor.penkit.impl.hnpaint.presentor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.hihonor.penkit.impl.hnpaint.handwriting.HnGraffitiView;
import com.hihonor.penkit.impl.hnpaint.handwriting.PalmRejector;
import com.hihonor.penkit.impl.hnpaint.handwriting.RefreshListener;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import evretro.PathPoint;
import veldalor.EntryList;
import zenvoria.ThreadPoolManager;

/**
 * Keeps the drawn strokes, the erase history and the map from grid points to strokes.
 */
public class GraffitiPresenter {
    private boolean loading = false;
    private HnGraffitiView graffitiView = null;
    private PalmRejector touchHandler = new PalmRejector();
    /**
     * Every operation in order: paint segments, and erase segments whose neighbors are the strokes
     * they erased; undo takes from the end.
     */
    private ArrayList<StrokeSegment> strokes = new ArrayList<>();
    /**
     * Segments waiting to be redrawn; erased ones are put at the front, and takeStrokesToDraw
     * empties it.
     */
    private ArrayList<StrokeSegment> drawQueue = new ArrayList<>();
    /**
     * Undone segments, newest on top, popped by redo.
     */
    private LinkedList<StrokeSegment> redoStack = new LinkedList<>();
    /**
     * When set, the next takeStrokesToDraw returns the whole stroke list once.
     */
    private boolean needsFullRedraw = false;
    private boolean redrawPending = false;
    private boolean pendingSortNeeded = false;
    public int strokeCount = 0;
    public int pointCount = 0;
    public int lastStrokeId = -1;
    public String appSignature = "ASAPENKIT";
    private RefreshListener pathChangeListener;
    /**
     * Maps a grid key to the strokes with a point in that cell; the set keeps each stroke once per
     * cell however many of its points fall there.
     */
    private SparseArray<LinkedHashSet<StrokeSegment>> pointMap = new SparseArray<>();
    /**
     * Message 1001 rebuilds the point map and, when a view is set, flags a pending redraw and
     * shows the view.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    if (graffitiView != null) {
                        redrawPending = true;
                        graffitiView.showView(true);
                    }
                    rebuildPointMap();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds the stroke to the set of every cell its points touch, creating sets as needed; a null
     * path adds nothing. Being synchronized, it never runs at the same time as eraseAt or
     * clearAll.
     */
    private synchronized void addStrokeToPointMap(StrokeSegment stroke) {
        EntryList entries = stroke.getPath();
        PathPoint point;
        if (entries != null) {
            List<PathPoint> ll = entries.entries;
            int count = ll.size();
            LinkedHashSet<StrokeSegment> segs;
            for (int i = 0; i < count; i++) {
                point = ll.get(i);
                int key = point.gridKey();
                segs = this.pointMap.get(key);
                if (segs == null) {
                    segs = new LinkedHashSet<StrokeSegment>();
                } else {
                    this.pointMap.remove(key);
                }
                segs.add(stroke);
                this.pointMap.put(point.gridKey(), segs);
            }
        }
    }

    private void rebuildPointMap() {
        // The copy is taken on the calling thread, so the pool thread never iterates the live list
        // while strokes are added or removed.
        final ArrayList<StrokeSegment> snapshot = new ArrayList<>(strokes);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Log.i("GraffitiPresentor", "start to construct point map");
                int strokeCount = snapshot.size();
                StrokeSegment stroke;
                for (int i = 0; i < strokeCount; i++) {
                    stroke = snapshot.get(i);
                    addStrokeToPointMap(stroke);
                }
            }
        });
    }

    public int getDrawQueueSize() {
        return this.drawQueue.size();
    }

    public boolean canRedo() {
        return this.redoStack != null && this.redoStack.size() > 0;
    }

    /**
     * Erases, as one step, every stroke in the cell under the point that is not yet erased and
     * sits at position newIndex or later in the list; a stroke missing from the list gives -1 and
     * is skipped. Example: with newIndex 3, a stroke at position 5 is erased and one at position 2
     * is kept.
     */
    public synchronized void eraseAt(PathPoint point, int newIndex) {
        if (point == null) {
            return;
        }
        Log.i("GraffitiPresentor",
                "erase...start, current map.size: " + this.pointMap.size() + ", erase point: " + point);
        int key = point.gridKey();
        StrokeSegment[] segmentsArray;
        Set<StrokeSegment> segments = this.pointMap.get(key);
        if (segments == null) {
            return;
        }

        // add the segments to erased mark list
        Set<StrokeSegment> erased = new LinkedHashSet<StrokeSegment>();
        segmentsArray = segments.toArray(new StrokeSegment[0]);
        StrokeSegment stroke;
        for (int i = 0; i < segmentsArray.length; i++) {
            stroke = segmentsArray[i];
            // old path with smaller index than new path will not be pushed into queue
            if (this.strokes.indexOf(stroke) < newIndex || stroke.erased) {
                continue;
            }
            stroke.erased = true;
            erased.add(stroke);
        }

        if (erased.isEmpty()) { // no segments will be erased
            return;
        }
        eraseStrokes(erased);
    }

    /**
     * Records the strokes, already marked erased, as one erasing step and redraws without them.
     *
     * @param erased the erased strokes
     */
    public void eraseStrokes(Set<StrokeSegment> erased) {
        // create a new segment with type of "erased"
        StrokeSegment erasedEvent = new StrokeSegment(false, erased, false, null);
        // The erase segment goes on the operation list so undo can find and reverse it.
        strokes.add(erasedEvent);

        // insert erased segments to draw queue and set refresh mode
        pathChangeListener.onRefresh();
        StrokeSegment[] segmentsArray = erased.toArray(new StrokeSegment[0]);
        for (int i = 0; i < segmentsArray.length; i++) {
            // Each erased stroke goes to the front so it is drawn before the other queued strokes.
            drawQueue.add(0, segmentsArray[i]);
        }
        if (graffitiView != null) {
            graffitiView.invalidateView(true);
        }
    }

    /**
     * On a full redraw it clears both flags and returns the live stroke list itself. Otherwise
     * erased queue entries come first in queue order, the rest follow sorted by index, and the
     * queue is emptied. Example: queue [A erased, B index 7, C index 4] gives [A, C, B].
     */
    public ArrayList<StrokeSegment> takeStrokesToDraw() {
        if (needsFullRedraw || pendingSortNeeded) {
            needsFullRedraw = false;
            pendingSortNeeded = false;
            return strokes;
        }

        ArrayList<StrokeSegment> toDraw = new ArrayList<>();

        if (drawQueue.size() == 0) {
            return toDraw;
        }

        int length = drawQueue.size();
        for (int i = 0; i < length; i++) {
            if (drawQueue.get(i).erased) {
                toDraw.add(drawQueue.get(i));
            }
        }
        drawQueue.removeAll(toDraw);

        Comparator<StrokeSegment> c = new Comparator<StrokeSegment>() {
            public int compare(StrokeSegment s1, StrokeSegment s2) {
                if (s1.index > s2.index) {
                    return 1;
                } else if (s1.index < s2.index) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
        StrokeSegment[] sortedArray = new StrokeSegment[this.drawQueue.size()];
        this.drawQueue.toArray(sortedArray);
        Arrays.sort(sortedArray, c);
        toDraw.addAll(Arrays.asList(sortedArray));

        this.drawQueue.clear();
        return toDraw;
    }

    public boolean isFullRedrawPending() {
        return this.needsFullRedraw;
    }

    public boolean hasStrokes() {
        return this.strokes != null && this.strokes.size() > 0;
    }

    public LinkedList<StrokeSegment> getRedoStack() {
        return this.redoStack;
    }

    /**
     * Copies the three lists into new containers, so later edits to these lists do not change the
     * buffer, while the segments themselves are shared; the draw queue is stored as the buffer's
     * removed strokes.
     */
    public StrokeBuffer saveBlob() {
        ArrayList<StrokeSegment> strokes = new ArrayList<>();
        LinkedList<StrokeSegment> redoStack = new LinkedList<>();
        ArrayList<StrokeSegment> removedStrokes = new ArrayList<>();

        if (this.strokes != null) {
            strokes.addAll(this.strokes);
        }
        if (this.redoStack != null) {
            redoStack.addAll(this.redoStack);
        }
        if (this.drawQueue != null) {
            removedStrokes.addAll(this.drawQueue);
        }
        return new StrokeBuffer(strokes, redoStack, removedStrokes);
    }

    /**
     * Replaces all three lists from the buffer and requests a full redraw; the point map is
     * rebuilt on a pool thread, so lookups can miss strokes until that finishes. A null buffer
     * changes nothing.
     */
    public void loadBlob(StrokeBuffer buffer) {
        if (buffer == null) {
            return;
        }
        if (this.strokes != null) {
            Log.d("GraffitiPresentor", "loadBlob: " + buffer);
            this.needsFullRedraw = true;
            strokes.clear();
            strokes.addAll(buffer.strokes);
            rebuildPointMap();
        }

        if (this.redoStack != null) {
            this.redoStack.clear();
            this.redoStack.addAll(buffer.pendingStrokes);
        }
        if (this.drawQueue != null) {
            this.drawQueue.clear();
            this.drawQueue.addAll(buffer.removedStrokes);
        }
    }

    /**
     * Queues the strokes from position from to the end; a start at or past the size queues
     * nothing.
     */
    public void appendStrokesFrom(int from) {
        int i = from;
        int length = strokes.size();
        while (i < length) {
            drawQueue.add(strokes.get(i));
            i++;
        }
    }

    /**
     * Leaves only the given segment in the queue, dropping anything that was waiting.
     */
    public void onCancel(StrokeSegment path) {
        this.drawQueue.clear();
        this.drawQueue.add(path);
    }

    public void recordStylusUp() {
        this.touchHandler.recordStylusTime();
    }

    public boolean isPalmTouch(MotionEvent event) {
        return this.touchHandler.isPalmTouch(event);
    }

    public void setGraffitiView(HnGraffitiView graffitiView) {
        this.graffitiView = graffitiView;
    }

    public void setPathChangeListener(RefreshListener listener) {
        this.pathChangeListener = listener;
    }

    public ArrayList<StrokeSegment> getStrokes() {
        return this.strokes;
    }

    public synchronized void clearAll() {
        if (this.strokes != null) {
            this.strokes.clear();
        }
        if (this.redoStack != null) {
            this.redoStack.clear();
        }
        if (this.drawQueue != null) {
            this.drawQueue.clear();
        }
        if (this.pointMap != null) {
            this.pointMap.clear();
        }
    }

    /**
     * Replays the newest undone segment and puts it back on the operation list.
     */
    public void redo(int maxDepth) {
        if (this.redoStack.isEmpty()) {
            return;
        }
        StrokeSegment segment = this.redoStack.pop();
        this.strokes.add(segment);

        if (!segment.paint) {
            // re-apply an erasing operation
            StrokeSegment[] neighbors = segment.neighbors.toArray(new StrokeSegment[0]);
            StrokeSegment stroke;
            for (int i = 0; i < neighbors.length; i++) {
                stroke = neighbors[i];
                if (drawQueue.contains(segment)) {
                    drawQueue.remove(segment);
                }
                stroke.erased = true;
                drawQueue.add(0, stroke);
            }
        } else {
            // re-apply a writing operation
            segment.erased = false;
            drawQueue.add(segment);
        }
    }

    /**
     * The index is the list size before adding, so it equals the new stroke's position; erase
     * segments take positions too. The stroke is indexed in the point map right away so it can be
     * erased at once.
     */
    public int addStroke(EntryList path) {
        StrokeSegment stroke = new StrokeSegment(true, null, false, path);
        stroke.setIndex(strokes.size());
        strokes.add(stroke);

        pathChangeListener.onRefresh();
        this.addStrokeToPointMap(stroke);
        return stroke.index;
    }

    /**
     * Takes back the last operation and pushes it onto the redo stack.
     */
    public void undo(int maxDepth) {
        int length = this.strokes.size();
        if (length <= 0) {
            return;
        }

        StrokeSegment segment = strokes.get(length - 1);
        redoStack.push(segment);
        strokes.remove(segment);

        if (!segment.paint) {
            // undo an erasing operation
            StrokeSegment[] neighbors = segment.neighbors.toArray(new StrokeSegment[0]);
            StrokeSegment stroke;
            for (int i = 0; i < neighbors.length; i++) {
                stroke = neighbors[i];
                stroke.erased = false;
                drawQueue.add(stroke);
            }
        } else {
            // undo an writing operation
            if (drawQueue.contains(segment)) {
                drawQueue.remove(segment);
            }
            // A removed paint stroke is marked erased and moved to the front, so takeStrokesToDraw
            // hands it out with the other erased segments.
            segment.erased = true;
            drawQueue.add(0, segment);
        }
    }
}
