package com.hihonor.featurelayer.sharedfeature.stylus.custom;

/**
 * IPageAdapterListener
 *
 */
public interface IPageAdapterListener {

    /**
     * 操作进度变化之后，用于取消/重做
     *
     * @param pageId 当前页面标识
     * @param step 操作进度
     */
    void onStepChanged(String pageId, int step);

}
