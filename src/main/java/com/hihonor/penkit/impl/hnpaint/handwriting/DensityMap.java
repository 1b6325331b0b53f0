/*
 * Bins scalar values into two histograms: 160000 counters one unit wide and 100 counters 1600
 * units wide. Each value is first divided by the pixels-per-unit factor that setScale derives, and
 * removePoint bins exactly as addPoint does, so it undoes a matching addition.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

import java.util.Arrays;

/**
 * Counts added points in two histograms of different bucket sizes.
 */
public class DensityMap {
    private float pixelsPerUnit;
    private int[] fineCounts = new int[400 * 400];
    private int[] coarseCounts = new int[100];
    private float scale;

    private boolean dirty = true;
    private int pointCount = 0;

    public DensityMap() {
        Arrays.fill(this.fineCounts, 0);
        Arrays.fill(this.coarseCounts, 0);
    }

    private int clampIndex(int value, int[] array) {
        int index = value;
        if (index >= array.length) {
            index = array.length - 1;
        }
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Example: after setScale(2000) the divisor is 2, so addPoint(5000) gives 2500, fine index
     * 2500 and coarse index 1; indices past either array land in its last slot and negatives in
     * slot 0.
     */
    public void addPoint(float value) {
        float number = value;
        if (this.pixelsPerUnit != 0) {
            number /= this.pixelsPerUnit;
        }
        int keyY = (int) ((number) / (400 * 4f));
        // Adding just under one rounds non-negative values up: 2.3 becomes 3 while 2.0 stays 2.
        int keyX = (int) (number + 0.9999999999);

        keyX = clampIndex(keyX, fineCounts);
        keyY = clampIndex(keyY, coarseCounts);

        this.coarseCounts[keyY] += 1;
        this.fineCounts[keyX] += 1;

        this.dirty = true;
    }

    public void removePoint(float value) {
        float scaled = this.pixelsPerUnit != 0 ? value / this.pixelsPerUnit : value;
        int number = (int) (scaled + 0.9999999999);
        int keyY = (int) (scaled / (400 * 4f));

        number = clampIndex(number, fineCounts);
        keyY = clampIndex(keyY, coarseCounts);

        fineCounts[number] -= 1;
        coarseCounts[keyY] -= 1;

        // Counts floor at zero, so removing a value that was never added leaves its buckets at 0.
        if (fineCounts[number] < 0) {
            fineCounts[number] = 0;
        }
        if (coarseCounts[keyY] < 0) {
            coarseCounts[keyY] = 0;
        }

        this.dirty = true;
    }

    public void clear() {
        Arrays.fill(this.fineCounts, 0);
        Arrays.fill(this.coarseCounts, 0);
    }

    /**
     * The divisor is recomputed only when the scale changes; while it is 0, values are binned
     * unscaled.
     */
    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            pixelsPerUnit = scale / 1000.0f;
        }
    }
}
