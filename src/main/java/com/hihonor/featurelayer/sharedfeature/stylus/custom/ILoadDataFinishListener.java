package com.hihonor.featurelayer.sharedfeature.stylus.custom;

/**
 * ILoadDataFinishListener
 *
 */
public interface ILoadDataFinishListener {
    /**
     * 当CompoundNoteView加载完数据之后就会回调这个方法
     */
    void loadDataFinish();
}
