/*
 * A FrameLayout that acts as its own ViewHost: getView returns the layout itself, and detaching
 * the host removes all of its children.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import ralletra.ViewHost;

/**
 * 手机端页面父容器，承载ZoomLayout与滚动条
 */
public class HnParentViewPhone extends FrameLayout implements ViewHost {
    public HnParentViewPhone(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onHostDetached() {
        removeAllViews();
    }
}
