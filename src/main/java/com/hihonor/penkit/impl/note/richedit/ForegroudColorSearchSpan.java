/*
 * Subclasses ForegroundColorSpan unchanged, giving search coloring spans their own type, distinct
 * from other color spans.
 */
package com.hihonor.penkit.impl.note.richedit;

import android.text.style.ForegroundColorSpan;

/**
 * 搜索字体颜色
 */
public class ForegroudColorSearchSpan extends ForegroundColorSpan {
    public ForegroudColorSearchSpan(int color) {
        super(color);
    }
}
