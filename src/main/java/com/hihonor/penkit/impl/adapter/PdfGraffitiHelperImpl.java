/*
 * Forwards PDF bitmap requests to a helper obtained once from the ClassManager singleton at
 * construction; getBitmap passes all six arguments through unchanged and returns whatever that
 * helper returns.
 */
package com.hihonor.penkit.impl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.stylus.custom.IPdfGraffitiHelper;

import peldetix.ClassManager;

/**
 * pdf 画笔helper
 *
 */
@SuppressWarnings("RedundantModifier")
public class PdfGraffitiHelperImpl implements IPdfGraffitiHelper {

    private final IPdfGraffitiHelper mPdfGraffitiHelper;

    public PdfGraffitiHelperImpl(IPdfGraffitiHelper helper) {
        // The delegate is final and created here, so every getBitmap call on this instance reaches
        // the same helper.
        mPdfGraffitiHelper = ClassManager.getInstance().createPdfGraffitiHelper();
    }

    @Override
    public Bitmap getBitmap(int width, int height, String nodePath, RectF rect, Bitmap bgBitmap, Context context) {
        return mPdfGraffitiHelper.getBitmap(width, height, nodePath, rect, bgBitmap, context);
    }
}
