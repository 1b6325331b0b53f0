/*
 * Marks a save listener that can take a foreground callback carrying the save result; isSaveEx
 * lets callers test a plain ISaveStatusListener before casting to call onFinishSave.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor.expand;

import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.featurelayer.sharedfeature.note.params.SaveResultParams;

public abstract class ISaveStatusListenerEx implements ISaveStatusListener {
    /**
     * 保存成功后的前台处理回调接口
     *
     * @param param 属性
     */
    public abstract void onFinishSave(SaveResultParams param);

    public static boolean isSaveEx(ISaveStatusListener statusListener) {
        return statusListener instanceof ISaveStatusListenerEx;
    }

}
