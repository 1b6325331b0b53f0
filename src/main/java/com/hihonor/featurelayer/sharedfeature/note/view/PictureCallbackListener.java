package com.hihonor.featurelayer.sharedfeature.note.view;

import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;

/**
 * 创建Picture接口的编辑器回调
 */
public interface PictureCallbackListener {

    /**
     * 创建完Picture后回调的方法。
     */

    void createPicture(String picId, INoteEditor callBackEditor, String picPath);
}
