package com.hihonor.featurelayer.sharedfeature.note.view.adapter;

/**
 * 滚动监听器
 * <p>
 * Scroll Listener
 */
public interface OnScrollListener {

    /**
     * 开始滚动时调用
     * <p>
     * Called when scrolling starts
     */
    void onScrollStart();

    /**
     * 滚动过程中调用
     * <p>
     * Called during scrolling
     */
    void onScroll();

    /**
     * 滚动结束后调用
     * <p>
     * Called after scrolling
     */
    void onScrollEnd();
}
