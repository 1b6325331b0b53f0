/*
 * Stand-in for the device framework's com.hihonor.android.widget.HwPopupWindow (not served anywhere):
 * a plain android.widget.PopupWindow, with the constructors the project calls.
 */
package com.hihonor.android.widget;

import android.view.View;
import android.widget.PopupWindow;

public class HwPopupWindow extends PopupWindow {
    public HwPopupWindow() {
        super();
    }

    public HwPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
