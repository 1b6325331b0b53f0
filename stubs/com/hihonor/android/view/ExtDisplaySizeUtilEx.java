/*
 * Stand-in for the device framework's com.hihonor.android.view.ExtDisplaySizeUtilEx (not served anywhere):
 * a display without curved sides has no safe insets.
 */
package com.hihonor.android.view;

import android.graphics.Rect;

public class ExtDisplaySizeUtilEx {
    public static Rect getDisplaySafeInsets() {
        return new Rect();
    }
}
