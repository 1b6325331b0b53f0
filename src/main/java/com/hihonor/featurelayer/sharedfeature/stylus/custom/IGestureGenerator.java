package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.content.Context;

/**
 * IGestureGenerator
 *
 */
public interface IGestureGenerator {
    /**
     * 初始化自定义隔空手势
     *
     * @param context Context
     */
    void init(Context context);

    /**
     * 手势结果
     *
     * @return 结果
     */
    GestureResult getGestureResult();

    /**
     * 释放资源
     */
    void destroy();

    /**
     * 点击事件
     *
     * @param x X
     * @param y Y
     * @param timestamp timestamp
     * @param action action
     */
    void onTouchMoveEvent(float x, float y, long timestamp, int action);


}
