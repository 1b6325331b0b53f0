package com.hihonor.featurelayer.sharedfeature.note.params;

/**
 * 颜色选择器消息参数
 */
public class ColorPickerMessageParams {
    /**
     * 吸取颜色完成
     */
    public static final int COLOR_PICK_DONE = 0;

    /**
     * 需要截图权限
     */
    public static final int COLOR_PICK_NEED_PERMISSION = 1;
}
