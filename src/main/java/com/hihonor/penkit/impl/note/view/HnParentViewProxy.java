/*
 * Wraps a ViewHost obtained from the ClassManager singleton at construction and passes detach,
 * view lookup and child addition straight through to it.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import peldetix.ClassManager;

import ralletra.ViewHost;

public class HnParentViewProxy implements ViewHost {
    /**
     * Set once in the constructor; every method delegates to it.
     */
    private final ViewHost viewHost;

    public HnParentViewProxy(Context context) {
        viewHost = ClassManager.getInstance().createHnParentView(context);
    }

    @Override
    public void onHostDetached() {
        viewHost.onHostDetached();
    }

    @Override
    public View getView() {
        return viewHost.getView();
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        viewHost.addView(view, params);
    }
}
