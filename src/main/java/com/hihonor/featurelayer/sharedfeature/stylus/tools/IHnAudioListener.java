package com.hihonor.featurelayer.sharedfeature.stylus.tools;

import android.graphics.RectF;

/**
 * IHnAudioListener
 *
 */
public interface IHnAudioListener {
    /**
     * 音频播放进度发生变化：触发重绘
     *
     * @param rect 刷新的区域
     */
    void onProgress(RectF rect);
}
