/*
 * Draws an anti-aliased rounded-rectangle outline in the stylus accent colour around the view's
 * measured area, as a selection background. Every constructor calls initPaint, which derives the
 * base radius and stroke width from 4dp and 1dp dimensions multiplied by
 * CustomStyleEditText.TEXT_SCALE. onMeasure fits the rectangle to the view, onDraw strokes it, and
 * setScale rescales the radius and stroke for later draws.
 */
package com.hihonor.penkit.impl.note.element.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.element.view.edittext.CustomStyleEditText;

public class SelectModeBgView extends View {
    private final Paint paint = new Paint();

    private final RectF rect = new RectF();

    public SelectModeBgView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Current, scaled values; setScale always recomputes them from the base fields, so repeated
     * calls never compound.
     */
    private float radius;

    private float strokeWidth;

    private float baseStrokeWidth;

    private float baseRadius;

    private float inset;

    private void initPaint() {
        int color = getResources().getColor(R.color.magic_accent_stylus);
        baseRadius = getResources().getDimension(R.dimen.dimen_4dp) * CustomStyleEditText.TEXT_SCALE;
        baseStrokeWidth = getResources().getDimension(R.dimen.dimen_1dp) * CustomStyleEditText.TEXT_SCALE;
        radius = baseRadius;
        strokeWidth = baseStrokeWidth;
        // A stroke is centred on its path, so the rectangle is inset by half the width. For
        // example, a 3px stroke on a 100px-wide view gives edges at 1.5 and 98.5. The inset is set
        // only here, from the initial width.
        inset = strokeWidth / 2.0f;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rectangle is recomputed on every measure pass, so it follows size changes.
        rect.set(inset, inset, getMeasuredWidth() - inset,
                getMeasuredHeight() - inset);
    }

    /**
     * Multiplies the base values rather than the current ones, so a base radius of 12 with scale 2
     * gives 24 whatever earlier calls did.
     */
    public void setScale(float scale) {
        strokeWidth = baseStrokeWidth * scale;
        radius = baseRadius * scale;
        paint.setStrokeWidth(strokeWidth);
    }

    public SelectModeBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SelectModeBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
}
