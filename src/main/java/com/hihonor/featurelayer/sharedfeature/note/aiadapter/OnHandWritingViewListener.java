package com.hihonor.featurelayer.sharedfeature.note.aiadapter;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public interface OnHandWritingViewListener {

    /**
     * 手写的手势和笔的 touch 事件。
     * @param pageId 页面 id 用来区分不同的页面
     * @param motionEvent 当前的 touchEvent
     * @param view 手写的视图
     */
    void onHandWritingViewTouch(String pageId, MotionEvent motionEvent, View view, Matrix matrix);

    /**
     * 手写视图绘制的回调。
     * @param pageId 页面 id 用来区分不同的页面
     * @param canvas 当前手写视图的 canvas
     * @param scale 手写视图放大的比例
     */
    void onHandWritingViewDraw(String pageId, Canvas canvas, float scale);

    /**
     * 返回套索事件的路径
     * @param pageId 页面 ID 用来区分不同的页面
     * @param path 套索事件路径
     */
    void onLassoStart(String pageId, Path path);
    /**
     * 返回套索事件的路径
     * @param pageId 页面 ID 用来区分不同的页面
     * @param path 套索事件路径
     */
    void onLassoFinish(String pageId, Path path);

    /**
     * 步骤变化时回调
     * @param pageId 页面 ID 用来区分不同的页面
     * @param step 第几步
     * @param rect 当前步骤区域矩形
     */
    void onStepChanged(String pageId, int step, RectF rect);
}
