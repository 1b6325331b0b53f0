package com.hihonor.featurelayer.sharedfeature.stylus.tools;

import android.graphics.Canvas;

/**
 * IHnSelectionChangeListener
 *
 */
public interface IHnSelectionChangeListener {

    /**
     * 选择区域发生变化时的回调：形状和角度，执行删除和复制的动作的时候也会触发
     *
     * @param canvas 画布
     * @param count 触发作用
     * @param iSelection 选择器
     */
    void onDrawSelection(Canvas canvas, int count, IHnSelection iSelection);

    /**
     * 选择区域发生变化时的回调：尺寸和位置，复制和剪切的时候不会触发
     *
     * @param type 动作类型
     * @param iSelection 选择器
     */
    void onSelectActionDoing(int type, IHnSelection iSelection);

    /**
     * 复制动作完成后的粘帖信息：剪切和移动到的时候不会触发
     *
     * @param selectionData 粘贴信息
     */
    void onPathCopied(IHnSelectionData selectionData);

    /**
     * 复制动作完成后的粘帖信息：剪切和移动到的时候不会触发
     *
     * @param selectionData 粘贴信息
     */
    void onPathCopiedChange(IHnSelectionData selectionData);

    /**
     * 圈选选择完成后的回调（非圈选回调得不到触发）
     *
     * @param selection 选择器
     */
    void onPathSelected(IHnSelection selection);

    /**
     * 轮廓选择完成后的回调
     */
    void onOutlineSelectCompleted();
}
