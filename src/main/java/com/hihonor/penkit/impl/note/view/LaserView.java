package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.params.LaserMode;

import peldetix.ClassManager;

public class LaserView implements ralletra.LaserView {
    private final ralletra.LaserView mLaserView;

    public LaserView(Context context) {
        mLaserView = ClassManager.getInstance().createLaserView(context);
    }

    /**
     * Clear the view and the canvas.<br>
     *
     */
    @Override
    public void clear() {
        mLaserView.clear();
    }

    /**
     * Pass the touch event on to the wrapped laser view.
     * @param event the touch event to dispatch.
     * @return whether event is handled.
     */
    @Override
    public boolean dispatchTouchEventEx(MotionEvent event) {
        return mLaserView.dispatchTouchEventEx(event);
    }

    @Override
    public View getView() {
        return mLaserView.getView();
    }

    /**
     * Set the laser color.<br>
     *
     * @param color the color.
     */
    @Override
    public void setLaserColor(int color) {
        mLaserView.setLaserColor(color);
    }

    @Override
    public void setLaserMode(LaserMode mode) {
        mLaserView.setLaserMode(mode);
    }

    /**
     * Set the laser scale.<br>
     *
     * @param scale the scale.
     */
    @Override
    public void setLaserScale(float scale) {
        mLaserView.setLaserScale(scale);
    }

    @Override
    public void setLayoutParamsEx(ViewGroup.LayoutParams params) {
        mLaserView.setLayoutParamsEx(params);
    }

    @Override
    public void setVisibilityEx(int visibility) {
        mLaserView.setVisibilityEx(visibility);
    }
}
