package com.hihonor.penkit.impl.note.element.view;

/**
 * EditMode 文本或图片的编辑模式
 */
public enum EditMode {
    /**
     * 默认状态，无操作
     */
    NONE,

    /**
     * 编辑状态（显示/隐藏上下左右、以及四个角的handler）
     * 用于所有元素、包括手绘
     */
    EDIT,
    /**
     * 编辑悬浮框状态，用于图层手绘、几何图形
     */
    EDIT_POP,

    /**
     * 手绘中的子墨迹
     */
    EDIT_CHILD,

    /**
     * 锁定状态
     */
    LOCK
}
