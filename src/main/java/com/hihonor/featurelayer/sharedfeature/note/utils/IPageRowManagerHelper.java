package com.hihonor.featurelayer.sharedfeature.note.utils;

/**
 * 笔记行数据管理方法
 */
public interface IPageRowManagerHelper {
    /**
     * 清除当前笔记行的数据
     *
     * @param rowNoteId rowNoteId
     */
    void clearPageRowData(String rowNoteId);
}
