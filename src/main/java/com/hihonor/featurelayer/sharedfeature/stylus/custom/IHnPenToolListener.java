package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.graphics.RectF;

/**
 * IHnPenToolListener
 *
 */
public interface IHnPenToolListener {

    /**
     * view初始化完成之后会回调这个方法
     */
    void onLoaded();

    /**
     * 笔记有变化时会回调这个方法
     *
     * @param rectF 要刷新的区域
     */
    void onRefreshWindow(RectF rectF);

    /**
     * 撤销重做时会回调这个方法
     *
     * @param oper OPER_UNDO：执行了撤销操作,OPER_REDO:执行了重做操作
     */
    void onStepChanged(int oper);
}
