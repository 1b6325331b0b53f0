package com.hihonor.featurelayer.sharedfeature.stylus.tools;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * IHnSelectionData
 *
 */
public interface IHnSelectionData {

    /**
     * getSelectInfo byte[]
     *
     * @return byte[]
     */
    byte[] getSelectInfo();

    /**
     * 获取粘帖区域的大小
     *
     * @return 位图长度
     */
    int getWidth();

    /**
     * 剪切或者复制区域的几何图形信息
     *
     * @return 几何图形信息
     */
    RectF getOriginRect();

    /**
     * 几何图形具体表示：用于绘制选择框
     *
     * @return 路径或者矩形
     */
    Path getSelectPath();
}
