/*
 * AiPageOperator in which every text-to-ink, image-insertion, handwriting-view and listener method
 * has an empty body, so calls have no effect and the listeners handed in are never called back.
 * The two float queries always return 0.0f. The only state kept is the page view adapter reference
 * given to setPageViewAdapter.
 */
package com.hihonor.penkit.impl.aiadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.aiadapter.OnHandWritingViewListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkRestorationOperatorListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnInkStartAnimationListener;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;
import com.hihonor.penkit.impl.note.data.ImagePoint;

import java.util.List;

import ralletra.AiPageOperator;

public class AiIoOperatorStub implements AiPageOperator {
    public AiIoOperatorStub() {
    }

    @Override
    public void convertStrToInkDefault(boolean isOneway, Context context, String text, String cssfontAbsPath,
                                       RectF page, RectF paragraph) {

    }

    @Override
    public void convertStrToInkCustom(boolean isOneway, Context context, String text, String cssfontAbsPath,
                                      int charType, int textSize, float lineInterval, int color, float lineWidth,
                                      RectF page, RectF paragraph) {

    }

    @Override
    public void convertStrToInkCustomColor(boolean isOneway, Context context, String text, String cssfontAbsPath,
                                           int curColor, RectF page, RectF paragraph) {

    }

    @Override
    public void insertImageToElementLayer(Bitmap bitmap, PointF position) {

    }

    @Override
    public void convertStrToInkCustomPressure(boolean isOneway, Context context, String text, String cssfontAbsPath,
                                              float inkWidth, RectF page, RectF paragraph) {

    }

    /**
     * The listeners passed here are neither stored nor called, so a caller waiting on them for
     * completion will not hear back.
     */
    @Override
    public void goInkResultToScreen(String paragraphFontPath, List<List<ImagePoint>> paragraphPoints,
                                    OnInkRestorationOperatorListener paragraph, OnInkStartAnimationListener onInkStartAnimationListener) {

    }

    @Override
    public void refreshHandWritingView(String paragraphFontPath) {

    }

    /**
     * The listener is not retained, so removeHandWritingViewListener has nothing to undo and no
     * view events are delivered.
     */
    @Override
    public void addHandWritingViewListener(OnHandWritingViewListener onHandWritingViewListener) {

    }

    @Override
    public void removeHandWritingViewListener(OnHandWritingViewListener onHandWritingViewListener) {

    }

    /**
     * Returns 0.0f for any path, including null.
     */
    @Override
    public float getHandWritingViewScale(String paragraphFontPath) {
        return 0.0f;
    }

    /**
     * Returns 0.0f for any image path and rectangle, without reading the image.
     */
    @Override
    public float getAveragePressureByRect(String imagePath, RectF scorePageRect) {
        return 0.0f;
    }

    private PageViewAdapterWrapper pageViewAdapter;

    /**
     * Replaces any earlier adapter; passing null clears the stored reference.
     */
    @Override
    public void setPageViewAdapter(PageViewAdapterWrapper pageViewAdapterWrapper) {
        pageViewAdapter = pageViewAdapterWrapper;
    }
}
