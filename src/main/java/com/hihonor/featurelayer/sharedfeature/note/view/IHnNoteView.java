package com.hihonor.featurelayer.sharedfeature.note.view;

import android.view.View;

import com.hihonor.featurelayer.sharedfeature.note.view.adapter.OnPageScrollChangeListener;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.OnScaleListener;

/**
 * 组件对外提供的接口
 */
public interface IHnNoteView {
    /**
     * 设置放大缩小监听
     */
    void setScaleListener(OnScaleListener scaleListener);

    /**
     * 设置翻页位置监听
     *
     * @param positionListener 翻页监听
     */
    void setPagePositionListener(OnPageScrollChangeListener positionListener);

    /**
     * setPagePositionListener
     */
    void setPagePositionListener();

    /**
     * setScrollBarVisible
     */
    void setScrollBarVisible();

    /**
     * getView
     *
     * @return View
     */
    View getView();

    /**
     * setScaleLockedState
     *
     * @param locked Boolean
     */
    void setScaleLockedState(boolean locked);

    /**
     * 设置底部隐藏范围
     *
     * @param hideDistance 隐藏距离
     */
    void setBottomHideRange(int hideDistance);
}
