/*
 * Stand-in for the device's screen colour service that the colour picker reads (not served anywhere):
 * it is always there, and it reads the pixels of the given window instead of the display.
 */
package com.hihonor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ColorPickerEx {
    public static boolean isColorPickerSupported(Context context) {
        return true;
    }

    /**
     * The colours of the size x size pixels centred on the screen point (x, y), column by column.
     */
    public static int[] getScreenColors(View window, int x, int y, int size) {
        int[] colors = new int[size * size];
        if (window.getWidth() <= 0 || window.getHeight() <= 0) {
            return colors;
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        int[] location = new int[2];
        window.getLocationOnScreen(location);
        for (int i = 0; i < size; i++) {
            int px = Math.min(Math.max(x - location[0] + i - size / 2, 0), bitmap.getWidth() - 1);
            for (int j = 0; j < size; j++) {
                int py = Math.min(Math.max(y - location[1] + j - size / 2, 0), bitmap.getHeight() - 1);
                colors[i * size + j] = bitmap.getPixel(px, py);
            }
        }
        bitmap.recycle();
        return colors;
    }
}
