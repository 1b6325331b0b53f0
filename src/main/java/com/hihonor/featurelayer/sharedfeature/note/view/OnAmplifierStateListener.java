package com.hihonor.featurelayer.sharedfeature.note.view;

/**
 * 放大镜面模式显示隐藏监听
 * <p>
 * Magnifying glass display and hide monitoring
 */
public interface OnAmplifierStateListener {

    /**
     * 放大境关闭回调，给出手指落笔的坐标。
     * <p>
     * Finger pen-down coordinates
     *
     * @param x 手指落下的X坐标
     * @param y 手指落下的 Y坐标
     */
    void onAmplifierClose(float x, float y);
}
