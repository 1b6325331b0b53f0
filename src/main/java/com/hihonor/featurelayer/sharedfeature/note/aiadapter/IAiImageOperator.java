/*
 * Declares image operations for the AI layer: a parameterless processing hook and a
 * bitmap-to-skeleton conversion whose result arrives through an ink restoration listener.
 */
package com.hihonor.featurelayer.sharedfeature.note.aiadapter;

import android.graphics.Bitmap;

import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkRestorationResultListener;

public interface IAiImageOperator {

    /**
     * process image
     */
    void processImage();


    /**
     * 图片转骨架
     */
    void imageToSkeleton(Bitmap bitmap, float[] crossPoint, String coordinate, float viewBoxWidth,
                         OnInkRestorationResultListener inkRestorationResultListener);
}
