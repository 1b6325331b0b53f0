package com.hihonor.penkit.impl.hnpaint.presentor;

/**
 * A keyed range with start, end and index.
 */
public class PointRange {
    String key;

    int start;

    int end;

    int index;

    public PointRange(String key, int start, int end, int index) {
        this.key = key;
        this.start = start;
        this.end = end;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getIndex() {
        return index;
    }
}
