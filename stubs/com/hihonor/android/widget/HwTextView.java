/*
 * Stand-in for the device framework's com.hihonor.android.widget.HwTextView (not served anywhere):
 * a plain android.widget.TextView, with the constructors the project calls.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HwTextView extends TextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
