package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.graphics.RectF;

/**
 * IHnStylusToolListener
 *
 */
public interface IHnStylusToolListener {

    /**
     * 初始化成功
     */
    void onEngineInit();

    /**
     * 刷新局部窗口
     *
     * @param rect rect
     */
    void onRefreshWindow(RectF rect);

    /**
     * 刷新整个屏幕
     */
    void onRefreshWindow();

    /**
     * 加载数据完成
     */
    void onLoaded();

    /**
     * onStepChanged
     *
     * @param count count
     */
    void onStepChanged(int count);

    /**
     * 撤销、重做操作完成
     *
     * @param type type
     */
    void onOperationDone(int type);

    int OPER_UNDO = 1;
    int OPER_REDO = 2;
}
