package com.hihonor.featurelayer.sharedfeature.stylus.view;

/**
 * 加载整页与单笔数据监听
 *
 */
public interface HnGlobalEngineListener {
    /**
     * 单笔模式
     */
    int ENGINE_TYPE_DRAW = 1;

    /**
     * 全笔墨模式
     */
    int ENGINE_TYPE_GLOBAL = 2;

    /**
     * 页面视图刷新回调
     */
    void onRefreshView();
}
