/*
 * Abstract FrameLayout base for a background layer view. It gives no-op defaults for the finished
 * and PDF flags and for the foreground listener, so a subclass overrides only what it tracks. Only
 * setSearchRectAndRefresh must be implemented.
 */
package com.hihonor.featurelayer.sharedfeature.note.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

public abstract class HnBackgroundView extends FrameLayout implements ILayerView {
    public HnBackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HnBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HnBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnBackgroundView(Context context) {
        super(context);
    }

    /**
     * Returns false whatever setFinishedTag was given, because the default setter stores nothing.
     * Override both together to keep the flag.
     */
    public boolean getFinishedTag() {
        return false;
    }

    public boolean getPdfTag() {
        return false;
    }

    public void setFinishedTag(final boolean tag) {
    }

    public void setForeGroundListener(IForeGroundViewListener foreGroundView) {
    }

    public void removeForeGroundListener() {
    }

    /**
     * Subclasses get the search rectangles and the boolLeft flag and must redraw themselves.
     */
    public abstract void setSearchRectAndRefresh(List<RectF> list, boolean boolLeft);

    public void setPdfTag(final boolean pdfTag) {
    }

    /**
     * Returns null even after setForeGroundListener, because the default does not keep the
     * listener.
     */
    public IForeGroundViewListener getForeGroundListener(){
        return null;
    }
}
