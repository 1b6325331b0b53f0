/*
 * Stand-in for the device framework's com.hihonor.android.view.DisplayInfoEx (not served anywhere):
 * the logical size is the display's real size.
 */
package com.hihonor.android.view;

import android.graphics.Point;
import android.view.Display;

public class DisplayInfoEx {
    private final Point logicalSize = new Point();

    public static void getDisplayInfo(Display display, DisplayInfoEx info) {
        display.getRealSize(info.logicalSize);
    }

    public int getLogicalWidth() {
        return logicalSize.x;
    }

    public int getLogicalHeight() {
        return logicalSize.y;
    }
}
