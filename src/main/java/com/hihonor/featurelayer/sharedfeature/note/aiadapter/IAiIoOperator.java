package com.hihonor.featurelayer.sharedfeature.note.aiadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkRestorationOperatorListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkStartAnimationListener;
import com.hihonor.penkit.impl.note.data.ImagePoint;

import java.util.List;

/**
 * 关于ai相关图文识别等功能的对外提供的接口。
 */
public interface IAiIoOperator {

    /**
     * 图片转Ink
     * @param sourceStr
     * @param pageId
     * @param inkColor
     * @param inkWidth
     */
    void convertStrToInkCustom(boolean isRecord, Context context, String sourceStr, String pageId, int inkColor, int alpha,
            float inkWidth, int stepNum, float scale, RectF rect, RectF targetRect);

    /**
     * 图片转Ink
     * @param sourceStr
     * @param pageId
     * @param screenRect
     */
    void convertStrToInkDefault(boolean isRecord, Context context, String sourceStr, String pageId, RectF screenRect, RectF targetRect);

    /**
     * 图片转Ink
     * @param sourceStr
     * @param pageId
     * @param screenRect
     */
    void convertStrToInkCustomColor(boolean isRecord, Context context, String sourceStr, String pageId, int color, RectF screenRect, RectF targetRect);

    /**
     * 获取手写区域内压感力度平均值
     * @param pageId
     * @param rectF
     * @return
     */
    float getAveragePressureByRect(String pageId, RectF rectF);

    /**
     * 图片转Ink
     * @param sourceStr
     * @param pageId
     * @param screenPressure
     */
    void convertStrToInkCustomPressure(boolean isRecord, Context context, String sourceStr, String pageId, float screenPressure, RectF screenRect,
            RectF targetRect);

    /**
     * 刷新手写视图
     */
    void refreshHandWritingView(String pageId);

    /**
     * 获取手写层的缩放比例
     * @param pageId
     * @return
     */
    float getHandWritingViewScale(String pageId);

    /**
     * 添加手写视图监听器
     */
    void addHandWritingViewListener(OnHandWritingViewListener listener);

    /**
     * 移除手写视图监听器
     */
    void removeHandWritingViewListener(OnHandWritingViewListener listener);

    /**
     * 还原图片插入到手写元素层
     * @param bitmap
     * @param pointF
     */
    void insertImageToElementLayer(Bitmap bitmap, PointF pointF);

    void goInkResultToScreen(String pageId, List<List<ImagePoint>> resultPoints,
                             OnInkRestorationOperatorListener onInkRestorationOperatorListener,
                             OnInkStartAnimationListener onInkStartAnimationListener);
}
