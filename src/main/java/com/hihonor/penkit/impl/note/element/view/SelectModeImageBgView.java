/*
 * Draws a dashed, rounded-rectangle outline in the stylus accent color around the view's own
 * bounds. initPaint sets up the paint and base sizes from dp resources multiplied by
 * CustomStyleEditText.TEXT_SCALE. onMeasure fits the rectangle inside the measured size, and
 * onDraw strokes it. setScale recomputes stroke width, corner radius and dash length from the
 * stored base values.
 */
package com.hihonor.penkit.impl.note.element.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.element.view.edittext.CustomStyleEditText;

/**
 * SelectModeImageBgView 选择模式下，图片周围圆角框
 */

public class SelectModeImageBgView extends View {
    /**
     * Single paint reused for every draw; setScale replaces its stroke width and dash effect in
     * place.
     */
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();

    /**
     * 圆角半径
     */
    private float baseCornerRadius;

    /**
     * Radius actually drawn: baseCornerRadius times the last scale passed to setScale.
     */
    private float cornerRadius;

    /**
     * 边框粗细
     */
    private float baseStrokeWidth;

    /**
     * Current stroke width; base and current are kept apart so repeated setScale calls do not
     * compound (scale 2 then 3 gives 3 times base, not 6).
     */
    private float strokeWidth;

    /**
     * 设置虚线间距
     */
    private float dashLength;

    /**
     * 偏移量
     */
    private float inset;

    public SelectModeImageBgView(Context context) {
        super(context);
        initPaint();
    }

    public SelectModeImageBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SelectModeImageBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        int color = getResources().getColor(R.color.magic_accent_stylus); // 颜色，可自定义
        baseCornerRadius = getResources().getDimension(R.dimen.dimen_4dp) * CustomStyleEditText.TEXT_SCALE;
        strokeWidth = baseStrokeWidth = getResources().getDimension(R.dimen.dimen_1dp) * CustomStyleEditText.TEXT_SCALE; // 虚线的宽度
        dashLength = getResources().getDimension(R.dimen.dimen_10dp) * CustomStyleEditText.TEXT_SCALE;
        cornerRadius = baseCornerRadius; // 圆角半径
        // Half the initial stroke, so a stroke centered on the rectangle edge stays inside the
        // view.
        inset = strokeWidth / 2;

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Dash and gap are the same length, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0)); // 设置虚线间距
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ✅ 修正偏移，保证完整显示
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rect depends on the measured size, so it is rebuilt on every measure pass; e.g. 100x50
        // with inset 0.5 gives 0.5,0.5 to 99.5,49.5.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // ✅ 矩形内嵌于自身边界，避免被裁剪
        rect.set(inset, inset, getMeasuredWidth() - inset, getMeasuredHeight() - inset);
    }

    /**
     * Scales from the base values, not the current ones; inset and rect are left as they are.
     */
    public void setScale(float scale) {
        strokeWidth = baseStrokeWidth * scale;
        cornerRadius = baseCornerRadius * scale;
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength * scale, dashLength * scale}, 0)); // 设置虚线间距
    }
}
