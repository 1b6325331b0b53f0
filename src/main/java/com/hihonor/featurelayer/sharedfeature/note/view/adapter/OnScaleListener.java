package com.hihonor.featurelayer.sharedfeature.note.view.adapter;

public interface OnScaleListener {

    /**
     * 开始放大缩小时调用
     * <p>
     * Called when you start zooming
     */
    void onScaleStart();

    /**
     * 缩放过程中调用
     * <p>
     * Called during scaling
     */
    void onScale(float scale);

    /**
     * 缩放结束后调用
     * <p>
     * Called after scaling
     */
    void onScaleEnd(float scale);
}
