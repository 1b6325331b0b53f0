/*
 * A horizontal footer that inflates a circular progress, an arrow progress and a text label, and
 * shows a create-page prompt through FooterStateListener. The label reads as a new page or a new
 * page to the left. It registers itself as the circular progress's listener at construction.
 * setMaxPro and setProgress forward the same values to both progress views. applyScale divides
 * fixed dp sizes by a zoom factor so the footer keeps its on-screen size. setFooterVisible
 * collapses it to 0x0 or restores wrap-content width and match-parent height.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hihonor.android.widget.HwTextView;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.utils.Utils;

public class HorizontalFooterView extends LinearLayout implements FooterStateListener {
    CircleProgress circleProgress;
    ArrowProgress arrowProgress;
    HwTextView footerText;
    RelativeLayout horizontalLayout;
    LinearLayout footerContainer;
    LinearLayout rectTopContainer;
    /**
     * Last factor given to applyScale.
     */
    float scale;

    public HorizontalFooterView(Context context) {
        this(context, null);
    }

    public HorizontalFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below must follow it.
        LayoutInflater.from(context).inflate(R.layout.horizontal_footer_progress, this, true);
        circleProgress = findViewById(R.id.horizontal_footer_progress);
        arrowProgress = findViewById(R.id.horizontal_rect_top);
        footerText = findViewById(R.id.horizontal_footer_text);
        horizontalLayout = findViewById(R.id.horizontal_layout);
        footerContainer = findViewById(R.id.footer_container);
        rectTopContainer = findViewById(R.id.rect_top_container);
        // Assumes the layout holds the progress id; a null circleProgress here would throw.
        circleProgress.setCircleProgressListener(this);
    }

    @Override
    public void showCreateNewPage() {
        ((TextView) footerText).setText(R.string.create_new_page);
    }

    public boolean isRefreshing() {
        // Reports the circle's completion, and false when the circle is absent.
        return circleProgress != null ? circleProgress.isComplete() : false;
    }

    @Override
    public void showCreateNewPageToLeft() {
        ((TextView) footerText).setText(R.string.create_new_page_to_left);
    }

    public void applyScale(float scale, int topMargin) {
        this.scale = scale;
        // Each block below returns early if a view's params are not the expected type, leaving
        // that view and any later ones unscaled.
        LinearLayout.LayoutParams layoutParams = (circleProgress.getLayoutParams()
                instanceof LinearLayout.LayoutParams) ? (LinearLayout.LayoutParams)
                circleProgress.getLayoutParams() : null;
        if (layoutParams == null) {
            return;
        }
        // The 48dp circle side shrinks with zoom; at scale 2 it becomes the pixel size of 24dp. It
        // also sets the arrow container's height below.
        int margin = (int) (Utils.dipToPx(getContext(), 48.0F) / scale);
        layoutParams.width = margin;
        layoutParams.height = margin;
        int marginTop = (int) (Utils.dipToPx(getContext(), 12.0F) / scale);
        // topMargin is applied as given in pixels, without dividing by scale.
        layoutParams.setMargins(0, topMargin, 0, marginTop);
        circleProgress.setLayoutParams(layoutParams);
        circleProgress.setScale(scale);

        LinearLayout.LayoutParams params = (arrowProgress.getLayoutParams()
                instanceof LinearLayout.LayoutParams) ? (LinearLayout.LayoutParams) arrowProgress
            .getLayoutParams() : null;
        if (params == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (rectTopContainer.getLayoutParams()
                instanceof RelativeLayout.LayoutParams) ? (RelativeLayout.LayoutParams)
                rectTopContainer.getLayoutParams() : null;
        if (lp == null) {
            return;
        }
        // The arrow is a 24dp/scale square; its container is equally wide but as tall as the
        // circle, and shares the circle's top margin.
        int margin24 = (int) (Utils.dipToPx(getContext(), 24.0F) / scale);
        params.width = margin24;
        params.height = margin24;
        lp.width = margin24;
        lp.height = margin;
        lp.topMargin = topMargin;
        params.setMargins(0, marginTop, 0, 0);

        rectTopContainer.setLayoutParams(lp);
        arrowProgress.setLayoutParams(params);

        RelativeLayout.LayoutParams layoutParams1 = (footerContainer.getLayoutParams()
                instanceof RelativeLayout.LayoutParams) ? (RelativeLayout.LayoutParams)
                footerContainer.getLayoutParams() : null;
        if (layoutParams1 == null) {
            return;
        }
        // The 12dp end margin and 14sp text size are divided by scale like the other sizes.
        // setTextSize(float) takes scaled pixels.
        layoutParams1.setMargins(0, 0, (int) (Utils.dipToPx(getContext(), 12.0F) / scale), 0);
        footerText.setTextSize( 14f / scale);
        footerContainer.setLayoutParams(layoutParams1);
    }

    public void setMaxPro(int max) {
        // Both progress views must exist, so they always receive the same maximum and current
        // value.
        if (circleProgress == null || arrowProgress == null) {
            return;
        }
        circleProgress.setMaxPro(max);
        arrowProgress.setMaxPro(max);
    }

    public void setProgress(int progressValue) {
        if (circleProgress == null || arrowProgress == null) {
            return;
        }
        circleProgress.setCurrentPro(progressValue);
        arrowProgress.setCurrentPro(progressValue);
    }

    public void setFooterVisible(boolean visible) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Fresh params are made when none are set yet, for example before the view is added to a
        // parent.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Hiding sets width and height to 0 rather than changing visibility.
        if (!visible) {
            layoutParams.height = 0;
            layoutParams.width = 0;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(layoutParams);
    }
}
