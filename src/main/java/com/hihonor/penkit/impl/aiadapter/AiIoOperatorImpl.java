/*
 * Forwards every AI page operation (text-to-ink conversion, image insertion, handwriting view
 * refresh, listener registration and pressure or scale queries) to a delegate created from the
 * ClassManager singleton. Every method first checks that the delegate is non-null. With no
 * delegate, the void methods do nothing and the float queries return 0.0f. The class keeps no
 * other state.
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
import com.hihonor.penkit.impl.utils.Logger;

import java.util.List;

import ralletra.AiPageOperator;
import peldetix.ClassManager;

/**
 * ai读写操作，如文字转笔迹等
 *
 *
 */
public class AiIoOperatorImpl implements AiPageOperator {
    /**
     * Built once per instance when the field initializes. It may be null, which is why every
     * method guards on it.
     */
    private final AiPageOperator delegate =
            ClassManager.getInstance().createAiIoOperatorHelper();

    /**
     * Empty because all setup happens in the delegate's field initializer, so constructing an
     * instance already triggers the ClassManager lookup.
     */
    public AiIoOperatorImpl() {
    }


    /**
     * Passes all arguments through unchanged. Without a delegate the call is silently dropped, and
     * the caller gets no error.
     */
    @Override
    public void convertStrToInkDefault(boolean isOneway, Context context, String text, String cssfontAbsPath,
                                       RectF page, RectF paragraph) {
        if (null != delegate) {
            delegate.convertStrToInkDefault(isOneway, context, text, cssfontAbsPath, page, paragraph);
        }
    }

    /**
     * Arguments must stay in the interface's order. charType, textSize and color are all ints, so
     * swapping them would still compile but send wrong values.
     */
    @Override
    public void convertStrToInkCustom(boolean isOneway, Context context, String text, String cssfontAbsPath,
                                      int charType, int textSize, float lineInterval, int color, float lineWidth,
                                      RectF page, RectF paragraph) {
        if (null != delegate) {
            delegate.convertStrToInkCustom(
                    isOneway, context, text, cssfontAbsPath, charType, textSize,
                    lineInterval, color, lineWidth, page, paragraph);
        }
    }

    @Override
    public void convertStrToInkCustomColor(boolean isOneway, Context context, String text, String cssfontAbsPath,
                                           int curColor, RectF page, RectF paragraph) {
        if (null != delegate) {
            delegate.convertStrToInkCustomColor(isOneway, context, text, cssfontAbsPath, curColor, page, paragraph);
        }
    }

    @Override
    public void insertImageToElementLayer(Bitmap bitmap, PointF position) {
        if (null != delegate) {
            delegate.insertImageToElementLayer(bitmap, position);
        }
    }

    @Override
    public void convertStrToInkCustomPressure(boolean isOneway, Context context, String text, String cssfontAbsPath,
                                              float inkWidth, RectF page, RectF paragraph) {
        if (null != delegate) {
            delegate.convertStrToInkCustomPressure(isOneway, context, text, cssfontAbsPath, inkWidth, page, paragraph);
        }
    }

    /**
     * The two listeners are handed to the delegate. If the delegate is null, neither listener is
     * ever invoked, so a caller waiting on them gets no callback.
     */
    @Override
    public void goInkResultToScreen(String paragraphFontPath, List<List<ImagePoint>> paragraphPoints,
                                    OnInkRestorationOperatorListener onInkOperatorListener, OnInkStartAnimationListener onInkStartAnimationListener) {
        if (null != delegate) {
            delegate.goInkResultToScreen(paragraphFontPath, paragraphPoints, onInkOperatorListener, onInkStartAnimationListener);
        }
    }

    @Override
    public void refreshHandWritingView(String paragraphFontPath) {
        if (null != delegate) {
            delegate.refreshHandWritingView(paragraphFontPath);
        }
    }

    /**
     * Registration is held only by the delegate. Removal must go through the same instance to
     * reach the same delegate.
     */
    @Override
    public void addHandWritingViewListener(OnHandWritingViewListener onHandWritingViewListener) {
        if (null != delegate) {
            delegate.addHandWritingViewListener(onHandWritingViewListener);
        }
    }

    @Override
    public void removeHandWritingViewListener(OnHandWritingViewListener onHandWritingViewListener) {
        if (null != delegate) {
            delegate.removeHandWritingViewListener(onHandWritingViewListener);
        }
    }

    /**
     * Returns 0.0f when no delegate exists, so a caller cannot tell a missing delegate from a
     * genuine zero scale.
     */
    @Override
    public float getHandWritingViewScale(String paragraphFontPath) {
        if (null != delegate) {
            return delegate.getHandWritingViewScale(paragraphFontPath);
        }
        return 0.0f;
    }

    /**
     * Uses the same 0.0f fallback as the scale query when the delegate is absent.
     */
    @Override
    public float getAveragePressureByRect(String imagePath, RectF scorePageRect) {
        if (null != delegate) {
            return delegate.getAveragePressureByRect(imagePath, scorePageRect);
        }
        return 0.0f;
    }

    /**
     * A null adapter is only logged, not rejected. Execution continues, so the delegate still
     * receives the null value.
     */
    @Override
    public void setPageViewAdapter(PageViewAdapterWrapper pageViewAdapterWrapper) {
        if (pageViewAdapterWrapper == null) {
            Logger.e("AiIoOperator", "setPageViewAdapter pageViewAdapter is null");
        }
        if (null != delegate) {
            delegate.setPageViewAdapter(pageViewAdapterWrapper);
        }
    }

}
