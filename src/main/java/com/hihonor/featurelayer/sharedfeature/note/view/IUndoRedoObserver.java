package com.hihonor.featurelayer.sharedfeature.note.view;

/**
 * 监听撤销/重做状态
 * <p>
 * Listen to revoke/redo
 */
public interface IUndoRedoObserver {
    void onUndoTaskChanged(int status);

    void onRedoTaskChanged(int status);

    /**
     * 页面撤销状态变化
     *
     * @param pagId pagId
     */
    void onUndoTaskChangedPage(String pagId);
}
