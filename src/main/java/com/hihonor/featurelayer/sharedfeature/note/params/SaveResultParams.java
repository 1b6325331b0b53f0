/*
 * Carries the outcome of a note save: the note id, the start page's thumbnail and content
 * rectangle, a success flag and a page number. It also defines integer codes 0 to 10 for what
 * triggered a save. Those codes are not stored in any field here. The constructor fills every
 * field except savePageNum, which stays 0 until setSavePageNum is called, and each field has a
 * plain getter and setter with no checks.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class SaveResultParams {
    /**
     * 保存状态信息——返回或点击设置按钮释放笔记坞
     */
    public static final int SAVE_BACK = 0;

    /**
     * 保存状态信息——点击按钮保存
     */
    public static final int SAVE_BTN = 1;

    /**
     * 保存状态信息——自动保存
     */
    public static final int SAVE_AUTO = 2;

    /**
     * 保存状态信息——屏幕熄灭
     */
    public static final int SAVE_PAUSE = 3;

    /**
     * 保存状态信息——切换笔记
     */
    public static final int SAVE_SWITCH_NOTE = 4;

    /**
     * 保存状态信息——迁移耗时统计
     */
    public static final int SAVE_INCREMENT = 5;

    /**
     * 保存状态信息——从外部应用复制粘贴文件
     */
    public static final int SAVE_PASTE = 6;

    /**
     * 保存状态信息——笔记保存为PDF文件
     */
    public static final int SAVE_PDF = 7;

    /**
     * 保存状态信息——新增笔记、删除笔记
     */
    public static final int SAVE_ADD_DEL = 8;

    /**
     * 保存状态信息——切换笔记页、添加新笔记页、删除笔记页
     */
    public static final int SAVE_SWITCH_PAGE = 9;

    /**
     * 保存状态信息——修改保存参数配置
     */
    public static final int SAVE_CHANGE_PARAMS = 10;

    /**
     * 保存的笔记Id
     */
    private String noteId;

    /**
     * 起始页缩略图
     */
    private Bitmap startPageThumb;

    /**
     * 起始页笔记内容偏移范围矩形坐标
     */
    private Rect startPageContentRect;

    /**
     * 笔记保存成功标志
     */
    private boolean success;

    /**
     * 保存进程传递的保存页面信息
     */
    private int savePageNum;

    /**
     * The thumbnail and rectangle are stored as the given references, with no copy, so later
     * changes to them by the caller show through.
     */
    public SaveResultParams(String noteId, Bitmap thumb, Rect rect, boolean success) {
        this.noteId = noteId;
        this.startPageThumb = thumb;
        this.startPageContentRect = rect;
        this.success = success;
    }

    public String getNoteId() {
        return noteId;
    }

    /**
     * Returns 0 unless setSavePageNum was called, since the constructor leaves it at the Java
     * default.
     */
    public int getSavePageNum() {
        return savePageNum;
    }

    public Rect getStartPageContentRect() {
        return startPageContentRect;
    }

    public Bitmap getStartPageThumb() {
        return startPageThumb;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setSavePageNum(int savePageNum) {
        this.savePageNum = savePageNum;
    }

    public void setStartPageContentRect(Rect startPageContentRect) {
        this.startPageContentRect = startPageContentRect;
    }

    public void setStartPageThumb(Bitmap startPageThumb) {
        this.startPageThumb = startPageThumb;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
