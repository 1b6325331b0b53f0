package com.hihonor.featurelayer.sharedfeature.note.params;

/**
 * 步骤变更模式
 *
 */
public class StepChangeMode {
    /**
     * 无
     */
    public static final int NONE = -1;

    /**
     * 添加
     */
    public static final int STROKE_ADD = 0;

    /**
     * 内容橡皮擦擦除删除
     */
    public static final int ERASE_DELETE = 1;

    /**
     * 内容橡皮擦擦除清屏
     */
    public static final int ERASE_CLEAR = 2;

    /**
     * 选择内容粘贴
     */
    public static final int SELECT_PASTE = 3;

    /**
     * 选择内容移动
     */
    public static final int SELECT_MOVE = 4;

    /**
     * 选择内容删除
     */
    public static final int SELECT_DELETE = 5;

    /**
     * 选择内容替换
     */
    public static final int SELECT_REPLACE = 6;

    /**
     * 选择内容删除
     */
    public static final int AREA_DELETE = 7;

    /**
     * 选择内容移动
     */
    public static final int AREA_MOVE = 8;

    /**
     * 选择内容替换
     */
    public static final int AREA_REPLACE = 9;

    /**
     * 选择内容插入
     */
    public static final int AREA_INSERT = 10;

    /**
     * 添加  撤回
     */
    public static final int STROKE_ADD_UNDO = 11;

    /**
     * 内容橡皮擦擦除删除  撤回
     */
    public static final int ERASE_DELETE_UNDO = 12;

    /**
     * 内容橡皮擦擦除清屏  撤回
     */
    public static final int ERASE_CLEAR_UNDO = 13;

    /**
     * 选择内容粘贴  撤回
     */
    public static final int SELECT_PASTE_UNDO = 14;

    /**
     * 选择内容移动  撤回
     */
    public static final int SELECT_MOVE_UNDO = 15;

    /**
     * 选择内容删除  撤回
     */
    public static final int SELECT_DELETE_UNDO = 16;

    /**
     * 选择内容替换  撤回
     */
    public static final int SELECT_REPLACE_UNDO = 17;

    /**
     * 选择内容删除  撤回
     */
    public static final int AREA_DELETE_UNDO = 18;

    /**
     * 选择内容移动  撤回
     */
    public static final int AREA_MOVE_UNDO = 19;

    /**
     * 选择内容替换  撤回
     */
    public static final int AREA_REPLACE_UNDO = 20;

    /**
     * 选择内容插入  撤回
     */
    public static final int AREA_INSERT_UNDO = 21;

    /**
     * 添加  重做
     */
    public static final int STROKE_ADD_REDO = 22;

    /**
     * 内容橡皮擦擦除删除  重做
     */
    public static final int ERASE_DELETE_REDO = 23;

    /**
     * 内容橡皮擦擦除清屏  重做
     */
    public static final int ERASE_CLEAR_REDO = 24;

    /**
     * 选择内容粘贴  重做
     */
    public static final int SELECT_PASTE_REDO = 25;

    /**
     * 选择内容移动  重做
     */
    public static final int SELECT_MOVE_REDO = 26;

    /**
     * 选择内容删除  重做
     */
    public static final int SELECT_DELETE_REDO = 27;

    /**
     * 选择内容替换  重做
     */
    public static final int SELECT_REPLACE_REDO = 28;

    /**
     * 选择内容删除  重做
     */
    public static final int AREA_DELETE_REDO = 29;

    /**
     * 选择内容移动  重做
     */
    public static final int AREA_MOVE_REDO = 30;

    /**
     * 选择内容替换  重做
     */
    public static final int AREA_REPLACE_REDO = 31;

    /**
     * 选择内容插入 重做
     */
    public static final int AREA_INSERT_REDO = 32;
}
