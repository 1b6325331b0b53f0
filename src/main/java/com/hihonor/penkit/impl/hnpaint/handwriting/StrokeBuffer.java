/*
 * Holds three lists of stroke segments as public fields, which callers change directly. clone
 * builds new lists holding the same segment objects, so adding to or removing from the copy's
 * lists leaves the original untouched, but changes to a shared segment show in both.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

import java.util.ArrayList;
import java.util.LinkedList;

public class StrokeBuffer {
    public ArrayList<StrokeSegment> strokes;
    public LinkedList<StrokeSegment> pendingStrokes;
    public ArrayList<StrokeSegment> removedStrokes;

    public StrokeBuffer() {
        this.strokes = new ArrayList<>();
        this.pendingStrokes = new LinkedList<>();
        this.removedStrokes = new ArrayList<>();
    }

    /**
     * Copies the three stroke lists into a new StrokeBuffer.
     *
     * @return StrokeBuffer
     */
    @Override
    public StrokeBuffer clone() {
        ArrayList<StrokeSegment> clone1 = new ArrayList<>(strokes);
        LinkedList<StrokeSegment> clone2 = new LinkedList<>(pendingStrokes);
        ArrayList<StrokeSegment> clone3 = new ArrayList<>(removedStrokes);
        return new StrokeBuffer(clone1, clone2, clone3);
    }

    /**
     * Stores the given lists themselves, so the caller and this buffer share them.
     */
    public StrokeBuffer(ArrayList<StrokeSegment> strokes, LinkedList<StrokeSegment> pendingStrokes, ArrayList<StrokeSegment> removedStrokes) {
        this.strokes = strokes;
        this.pendingStrokes = pendingStrokes;
        this.removedStrokes = removedStrokes;
    }

}
