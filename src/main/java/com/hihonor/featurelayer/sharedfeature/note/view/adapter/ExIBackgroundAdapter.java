package com.hihonor.featurelayer.sharedfeature.note.view.adapter;

/**
 * 扩展IBackgroundAdapter中的方法和功能的接口，监听笔记翻页动画停止
 */
public interface ExIBackgroundAdapter extends IBackgroundAdapter {

    /**
     * 翻页动画停止事件
     */
    void onChangeStop(float xTranslate, float yTranslate);
}
