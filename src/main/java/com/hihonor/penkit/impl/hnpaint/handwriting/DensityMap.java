package com.hihonor.penkit.impl.hnpaint.handwriting;

import java.util.Arrays;

/**
 * Counts added points in two histograms of different bucket sizes.
 */
public class DensityMap {
    private float scaleSeconds;
    private int[] densityByX = new int[400 * 400];
    private int[] densityByY = new int[100];
    private float scale;

    private boolean dirty = true;
    private int pointCount = 0;

    public DensityMap() {
        Arrays.fill(this.densityByX, 0);
        Arrays.fill(this.densityByY, 0);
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

    public void addPoint(float value) {
        float number = value;
        if (this.scaleSeconds != 0) {
            number /= this.scaleSeconds;
        }
        int keyY = (int) ((number) / (400 * 4f));
        int keyX = (int) (number + 0.9999999999);

        keyX = clampIndex(keyX, densityByX);
        keyY = clampIndex(keyY, densityByY);

        this.densityByY[keyY] += 1;
        this.densityByX[keyX] += 1;

        this.dirty = true;
    }

    public void removePoint(float value) {
        float scaled = this.scaleSeconds != 0 ? value / this.scaleSeconds : value;
        int number = (int) (scaled + 0.9999999999);
        int keyY = (int) (scaled / (400 * 4f));

        number = clampIndex(number, densityByX);
        keyY = clampIndex(keyY, densityByY);

        densityByX[number] -= 1;
        densityByY[keyY] -= 1;

        if (densityByX[number] < 0) {
            densityByX[number] = 0;
        }
        if (densityByY[keyY] < 0) {
            densityByY[keyY] = 0;
        }

        this.dirty = true;
    }

    public void clear() {
        Arrays.fill(this.densityByX, 0);
        Arrays.fill(this.densityByY, 0);
    }

    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            scaleSeconds = scale / 1000.0f;
        }
    }
}
