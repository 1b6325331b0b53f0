/*
 * Abstract FrameLayout base for a foreground layer view that implements ILayerView. Its four
 * constructors only pass their arguments to the matching FrameLayout constructor and add no state.
 */
package com.hihonor.featurelayer.sharedfeature.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class HnForegroundView extends FrameLayout implements ILayerView {
    /**
     * Like FrameLayout's own four-argument constructor, this form needs API level 21 or higher.
     */
    public HnForegroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HnForegroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HnForegroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnForegroundView(Context context) {
        super(context);
    }
}
