package com.hihonor.penkit.impl.note.element.view.image.clip;

import app.draw.ImageElement;

/**
 * 精细裁剪的宿主
 */
public interface ClipElementHost {
    /**
     * 开始剪切
     *
     * @param elementToClip 要剪切的元素
     * @param listener      剪切完成的应答
     */
    void startClip(ImageElement elementToClip, ClipFinishListener listener);

    /**
     * 完成剪切
     */
    void finishClip();
}
