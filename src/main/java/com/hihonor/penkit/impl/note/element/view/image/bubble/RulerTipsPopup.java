package com.hihonor.penkit.impl.note.element.view.image.bubble;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.android.widget.HwTextView;
import com.hihonor.featurelayer.sharedfeature.stylus.R;

public class RulerTipsPopup extends HwPopupWindow {
    private final Context context;
    private BubbleRelativeLayout bubbleLayout;
    private View tipsView;

    /**
     * RulerTipsPopup's construction method, and initialize the configuration for showing Popup.
     *
     * @param context the context used to inflate the tips view.
     */
    public RulerTipsPopup(Context context) {
        this.context = context;
        initPopup();
    }

    private void initPopup() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        // Without clipping, the popup may extend past the screen edges, so large offsets near an
        // edge are not pulled back on screen.
        setClippingEnabled(false);
        initViews();
    }

    /**
     * Set the arrow position of the bubble
     *
     * @param arrowPosition the position of the arrow.
     */
    private void setBubbleOrientation(BubbleRelativeLayout.ArrowPosition arrowPosition) {
        if (bubbleLayout != null) {
            bubbleLayout.setBubbleParams(arrowPosition);
        }
    }

    /**
     * Initialize the tipsView and bubbleLayout.
     */
    private void initViews() {
        // Inflated with no root, so the root layout parameters in the XML are not applied.
        tipsView = LayoutInflater.from(context).inflate(R.layout.ruler_bubble_text_view, null);

        bubbleLayout = new BubbleRelativeLayout(context);
        // Transparent so only the bubble shape drawn by the layout is visible.
        bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
        bubbleLayout.addView(tipsView);
        this.setContentView(bubbleLayout);
    }

    /**
     * Shows the popup below the anchor view with the given arrow position.
     *
     * @param anchorView the view on which to base placement.
     * @param offsetX horizontal offset of the popup
     * @param offsetY vertical offset of the popup
     * @param anchorEnum enum describing the position of arrow.
     */
    public void showBubble(View anchorView, int offsetX, int offsetY,
        BubbleRelativeLayout.ArrowPosition anchorEnum) {
        if (context == null) {
            return;
        }
        // The arrow position is applied before showing so the bubble is laid out with the right
        // arrow the first time it appears.
        setBubbleOrientation(anchorEnum);
        showAsDropDown(anchorView, offsetX, offsetY);
    }

    /**
     * Obtain the text view of the prompt.
     *
     * @return the TextView in the tips view
     */
    public HwTextView getTipsTextView() {
        return tipsView != null ? tipsView.findViewById(R.id.ruler_tips) : null;
    }

    /**
     * Get the view's width
     *
     * @return the width of the tips view
     */
    public int getContentWidth() {
        // Re-measures on every call so text set after construction is reflected; UNSPECIFIED lets
        // the bubble layout, including the tips view it wraps, take its natural size instead of
        // being limited by a parent.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return getContentView().getMeasuredWidth();
    }

    /**
     * Get the view's height
     *
     * @return the height of the tips view
     */
    public int getContentHeight() {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return getContentView().getMeasuredHeight();
    }
}
