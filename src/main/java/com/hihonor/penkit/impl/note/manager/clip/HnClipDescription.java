/*
 * Subclasses ClipDescription so the timestamp lives in a local field that callers can set. The
 * overridden getter returns that field instead of the platform's value.
 */
package com.hihonor.penkit.impl.note.manager.clip;

import android.content.ClipDescription;

/**
 * 继承ClipDescription类，以实现SetTimestamp
 */
public class HnClipDescription extends ClipDescription {
    private long timestamp;

    /**
     * 初始化ClipDescription对象
     *
     * @param label 标签
     * @param mimeTypes 类型表示
     */
    public HnClipDescription(CharSequence label, String[] mimeTypes) {
        super(label, mimeTypes);
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Copies the source through super, but the local timestamp still starts at 0 rather than
     * taking the source's value.
     */
    public HnClipDescription(ClipDescription in) {
        super(in);
    }
}
