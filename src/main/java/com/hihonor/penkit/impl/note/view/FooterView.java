/*
 * Builds a footer from one inflated layout holding a circular progress indicator, an arrow
 * progress indicator and a text label, and keeps the two indicators in step. Callers push a
 * maximum and a current progress value, and both are forwarded to both indicators. The view
 * registers itself as the circle's listener, and the listener methods change the label text.
 * isReady reports whether the circle has completed. setScale resizes the children by dividing dp
 * sizes by a scale factor, and setExpanded collapses the footer to zero size or restores it.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.android.widget.HwTextView;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.utils.Utils;

/**
 * 底部进度视图
 *
 */
public class FooterView extends LinearLayout implements FooterStateListener {
    CircleProgress circleProgress;
    ArrowProgress arrowProgress;
    HwTextView footerText;
    float scale;

    /**
     * 显示构造函数
     *
     * @param context context
     */
    public FooterView(Context context) {
        this(context, null);
    }

    /**
     * 显示构造函数
     *
     * @param context context
     * @param attrs attrs
     */
    public FooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 显示构造函数
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the inflated children directly to this LinearLayout because attachToRoot is
        // true, so the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.footer_progress, this, true);
        circleProgress = findViewById(R.id.footer_progress);
        arrowProgress = findViewById(R.id.rect_top);
        footerText = findViewById(R.id.footer_text);
        // Registers this view for the FooterStateListener callbacks, such as showCreateNewPage,
        // which set the label text.
        circleProgress.setCircleProgressListener(this);
    }

    /**
     * 显示新建页
     */
    @Override
    public void showCreateNewPage() {
        ((TextView) footerText).setText(R.string.create_new_page);
    }

    /**
     * 是否准备
     */
    public boolean isReady() {
        // If the circle is missing, the footer is reported as not ready.
        if (circleProgress != null) {
            return circleProgress.isComplete();
        } else {
            return false;
        }
    }

    /**
     * 显示向上新建页面
     */
    @Override
    public void showCreateNewPageToLeft() {
        ((TextView) footerText).setText(R.string.create_new_page_to_up);
    }

    /**
     * 显示收缩
     *
     * @param expand expand
     */
    public void setExpanded(boolean expand) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // A view that is not yet attached may have no params, so a MATCH_PARENT by WRAP_CONTENT
        // default is built to carry the change.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Collapsing sets both sizes to 0 instead of changing visibility, so the view stays in the
        // hierarchy but takes no space.
        if (!expand) {
            layoutParams.height = 0;
            layoutParams.width = 0;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * The setMaxPro.
     *
     * @param maxPro max progress
     */
    public void setMaxPro(int maxPro) {
        // Either both indicators get the new maximum or neither does, so the two share the same
        // maximum through this method.
        if (circleProgress != null && arrowProgress != null) {
            circleProgress.setMaxPro(maxPro);
            arrowProgress.setMaxPro(maxPro);
        }
    }

    /**
     * The setProgress.
     *
     * @param progress Progress
     */
    public void setProgress(int progress) {
        if (circleProgress != null && arrowProgress != null) {
            circleProgress.setCurrentPro(progress);
            arrowProgress.setCurrentPro(progress);
        }
    }

    /**
     * The setScale.
     *
     * @param scale Scale
     */
    public void setScale(float scale) {
        this.scale = scale;
        // Each size is a dp value converted to pixels and then divided by scale. For example, if
        // 12dp converts to 36 px and scale is 1.5, the margin is 24 px, and the int cast drops any
        // fraction.
        int titleMarginDouble = (int) (Utils.dipToPx(getContext(), 12) / scale);
        int edgeMargin = (int) (Utils.dipToPx(getContext(), 24) / scale);
        LayoutParams progressParams = (LayoutParams) circleProgress.getLayoutParams();
        int progressWidth = (int) (Utils.dipToPx(getContext(), 48) / scale);
        // The circle is square, 48dp over scale on each side, with the 12dp-over-scale margin
        // above and below it.
        progressParams.width = progressParams.height = progressWidth;
        progressParams.setMargins(0, titleMarginDouble, 0, titleMarginDouble);
        circleProgress.setLayoutParams(progressParams);
        circleProgress.setScale(scale);
        LayoutParams arrowParams = (LayoutParams) arrowProgress.getLayoutParams();
        int arrowWidth = (int) (Utils.dipToPx(getContext(), 24) / scale);
        arrowParams.width = arrowParams.height = arrowWidth;
        // The arrow gets only a top margin of 24dp over scale, and the label below gets the same
        // value as its bottom margin.
        arrowParams.setMargins(0, edgeMargin, 0, 0);
        arrowProgress.setLayoutParams(arrowParams);
        MarginLayoutParams params = (LayoutParams) footerText.getLayoutParams();
        params.setMargins(0, 0, 0, edgeMargin);
        ((TextView) footerText).setTextSize(14 / scale);
        footerText.setLayoutParams(params);
    }
}
