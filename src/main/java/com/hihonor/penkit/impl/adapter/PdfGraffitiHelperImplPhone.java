/*
 * An IPdfGraffitiHelper whose getBitmap ignores every argument and always returns null, so callers
 * get no rendered bitmap from it.
 */
package com.hihonor.penkit.impl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.stylus.custom.IPdfGraffitiHelper;

/**
 * pdf 画笔helper
 *
 */
public class PdfGraffitiHelperImplPhone implements IPdfGraffitiHelper {

    @Override
    public Bitmap getBitmap(int width, int height, String path, RectF rect, Bitmap bgBitmap, Context context) {
        return null;
    }
}
