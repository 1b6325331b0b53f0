/*
 * Image AI operator that, when constructed, registers the AI image functions with the
 * HnStylusInterfaceManager singleton and then takes its delegate from ClassManager;
 * imageToSkeleton forwards to that delegate, while processImage does nothing.
 */
package com.hihonor.penkit.impl.aiadapter;

import android.graphics.Bitmap;

import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiImageOperator;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkRestorationResultListener;
import com.hihonor.penkit.impl.functionRegister.AiImageOperatorFunctionRegister;
import com.hihonor.penkit.impl.functionRegister.HnStylusInterfaceManager;

import ralletra.ImageAiOperator;
import peldetix.ClassManager;

/**
 * ai图片操作，如手写拟合等
 *
 */
public class AiImageOperatorImpl implements IAiImageOperator {
    private final ImageAiOperator delegate;

    public AiImageOperatorImpl() {
        new AiImageOperatorFunctionRegister();
        // Registration runs before the delegate is created, so the functions are registered by the
        // time the delegate exists.
        AiImageOperatorFunctionRegister.registerAll(HnStylusInterfaceManager.getInstance());
        delegate = ClassManager.getInstance().createAiImageOperatorHelper();
    }


    @Override
    public void processImage() {

    }

    @Override
    public void imageToSkeleton(Bitmap bitmap, float[] cropInfo, String filePath,
                                final float sx, final OnInkRestorationResultListener listener) {
        // If the factory gave back null, the call is skipped silently and the listener is never
        // invoked.
        if (null != delegate) {
            delegate.imageToSkeleton(bitmap, cropInfo, filePath, sx, listener);
        }
    }
}
