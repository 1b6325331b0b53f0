/*
 * Maps any color to the nearest of seven fixed reference colors by straight-line distance in RGB
 * space. sColorMapping holds the reference colors under keys 0 to 6. getOldVersionColorIndex scans
 * them with getCloseColorValue and returns the key of the closest.
 */
package com.hihonor.penkit.impl.utils;

import android.graphics.Color;
import android.util.SparseArray;

public class PaletteUtils {

    private static final int COLOR_SIZE = 7;
    private static final int ALPHA_MAX_VALUE = 255;
    public static SparseArray<Integer> sColorMapping;

    static {
        sColorMapping = new SparseArray<>();
        sColorMapping.put(0, 0xfffa2a2d);
        sColorMapping.put(1, 0xffffbf00);
        sColorMapping.put(2, 0xff47cc47);
        sColorMapping.put(3, 0xff00aaee);
        sColorMapping.put(4, 0xff3f56ea);
        sColorMapping.put(5, 0xff8a2be2);
        sColorMapping.put(6, 0xff191919);
    }

    /**
     * getCloseColorValue
     *
     * @param mapColor mapped color
     * @param color    color to compare
     * @return RGB distance
     */
    private static double getCloseColorValue(int mapColor, int color) {
        // Alpha is forced to 255 and never enters the distance, so only the red, green and blue
        // differences count; for example, channel differences of 3, 4 and 0 give 5.
        int a0 = Color.argb(ALPHA_MAX_VALUE, Color.red(color), Color.green(color), Color.blue(color));
        int m0 = Color.argb(ALPHA_MAX_VALUE, Color.red(mapColor), Color.green(mapColor), Color.blue(mapColor));
        int r0 = Color.red(a0);
        int g0 = Color.green(a0);
        int b0 = Color.blue(a0);
        int r = Color.red(m0) - r0;
        int g = Color.green(m0) - g0;
        int b = Color.blue(m0) - b0;
        return Math.sqrt(r * r + g * g + b * b);
    }

    /**
     * getOldVersionColorIndex
     *
     * @param input input
     * @return int
     */
    public static int getOldVersionColorIndex(int input) {
        int result = 0;
        double min = -1;
        double temp;
        for (int i = 0; i < COLOR_SIZE; i++) {
            int value = sColorMapping.get(i);
            int key = sColorMapping.keyAt(i);
            temp = getCloseColorValue(value, input);
            // A value of -1 marks that no distance has been recorded yet, and using <= means a tie
            // goes to the later key. Because the keys are 0 to 6 in insertion order, position i
            // and key i match.
            if (temp <= min || min == -1) {
                result = key;
                min = temp;
            }
        }
        return result;
    }
}
