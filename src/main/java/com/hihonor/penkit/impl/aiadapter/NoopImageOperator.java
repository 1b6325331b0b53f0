/*
 * ImageAiOperator whose two methods have empty bodies: imageToSkeleton never calls its listener
 * and processImage does nothing, so calls through it have no effect.
 */
package com.hihonor.penkit.impl.aiadapter;

import android.graphics.Bitmap;

import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkRestorationResultListener;

import ralletra.ImageAiOperator;

public class NoopImageOperator implements ImageAiOperator {
    @Override
    public void imageToSkeleton(Bitmap bitmap, float[] transformInfo, String callerTag, float waitTime, OnInkRestorationResultListener onInkResultListener) {

    }

    @Override
    public void processImage() {

    }
}
