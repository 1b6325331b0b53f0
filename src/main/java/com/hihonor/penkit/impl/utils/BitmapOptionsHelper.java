/*
 * Sets the preferred color space on a BitmapFactory.Options, so later decodes that use the same
 * options object target that color space.
 */
package com.hihonor.penkit.impl.utils;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

/**
 * BitmapFactory.Options的帮助类，用于设置首选色彩空间。
 */
public final class BitmapOptionsHelper {
    /**
     * 设置图片解码时首选的色彩空间
     * @param options BitmapFactory.Options
     * @param inPreferredColorSpace 首选色彩空间
     */
    public static void setPreferredColorSpace(
            BitmapFactory.Options options, ColorSpace inPreferredColorSpace) {
        // The options object is changed in place, and a null options argument throws
        // NullPointerException.
        options.inPreferredColorSpace = inPreferredColorSpace;
    }
}
