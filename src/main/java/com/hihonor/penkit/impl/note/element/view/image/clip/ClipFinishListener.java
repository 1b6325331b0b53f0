package com.hihonor.penkit.impl.note.element.view.image.clip;

import app.draw.ImageElement;

/**
 * 裁剪完成监听
 */
public interface ClipFinishListener {
    /**
     * 裁剪完成
     *
     * @param newElement 生成的裁剪图片元素
     */
    void onClipFinish(ImageElement newElement);
}
