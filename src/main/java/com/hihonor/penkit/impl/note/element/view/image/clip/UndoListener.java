package com.hihonor.penkit.impl.note.element.view.image.clip;

import android.graphics.RectF;

/**
 * undo监听
 */
public interface UndoListener {
    /**
     * 变更信息
     *
     * @param type       类型
     * @param cropRect   裁剪框
     * @param initRectF 初始框
     */
    void onChange(ChangeType type, RectF cropRect,
                  RectF initRectF);

    /**
     * 完成
     */
    void onFinish();

    /**
     * 变更类型
     */
    public static enum ChangeType {
        /**
         * 添加
         */
        ADD,
        /**
         * undo
         */
        UNDO,
        /**
         * redo
         */
        REDO;
    }

}
