package com.hihonor.penkit.impl.note.manager.clip;

import android.content.ClipDescription;

/**
 * 提供多种剪贴板类型 包含 文字 手写 元素 混合 可以扩展
 */
public enum ClipType {
    /**
     * 文字
     */
    //  如果剪贴板内容包含纯文本，那么 MIME 类型就是 text/plain
    TEXT("text/plain"),
    /**
     * 手写
     */
    HANDWRITING("notepad/handwriting"),
    /**
     * 元素
     */
    ELEMENT("notepad/element"),
    /**
     * 混合数据
     */
    MIXTURE("notepad/mixture");// 如果需要扩展，可以添加新的枚举常量，

    private final String mDescription;

    ClipType(String description) {
        mDescription = description;
    }

    /**
     * 获取mime格式
     *
     * @return mime格式
     */
    public String getMimeType() {
        return mDescription;
    }

    /**
     * 获取剪切板mime
     *
     * @return 剪切板
     */
    public ClipDescription toClipDescription() {
        String[] mimeTypes = {mDescription};
        return new HnClipDescription(mDescription, // label
            mimeTypes);
    }
}
