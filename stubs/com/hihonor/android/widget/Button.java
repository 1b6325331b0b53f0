/*
 * Stand-in for the device framework's com.hihonor.android.widget.Button (not served anywhere):
 * a plain android.widget.Button, with the constructors the project calls.
 */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {
    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
