/*
 * Draws a square progress indicator from two vector bitmaps: a background image scaled to the
 * measured width, with a progress image over it that is revealed from the top down. onMeasure
 * supplies the width that onDraw scales into. setCurrentPro clamps the value and requests a
 * redraw. The reveal is complete at half of maxPro, and any value above that shows the full
 * progress image.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.utils.ImageUtil;
import com.hihonor.penkit.impl.utils.Utils;

public class ArrowProgress extends View {
    private float currentPro;
    private int strokeWidth;
    private float maxPro;
    private Paint paint;
    private float viewWidth;
    private Bitmap backgroundBitmap;
    private Bitmap progressBitmap;

    /**
     * 构造 ArrowProgress
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public ArrowProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // 线宽1.5dp
        strokeWidth = Utils.dipToPx(getContext(), 1.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundBitmap = ImageUtil.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_svg_new_paper_top2, 96.0f);
        progressBitmap = ImageUtil.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_svg_new_paper_top1, 96.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(strokeWidth);
        // 笔头画笔为round类型
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // 底层背景
        Rect bitmapRect = new Rect(0, 0, progressBitmap.getWidth(), progressBitmap.getWidth());
        RectF rectF = new RectF(0, 0, viewWidth, viewWidth);
        canvas.drawBitmap(backgroundBitmap, bitmapRect, rectF, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.color_accent_honor_stylus));
        // Only the first half of the range animates. With maxPro 100 and currentPro 25 the ratio
        // is 25/50 = 0.5, so the top half of the progress bitmap fills the top half of the square;
        // any value above 50 draws it whole.
        if (currentPro <= (maxPro / 2)) {
            Rect progressRect = new Rect(0, 0, progressBitmap.getWidth(),
                    (int) ((currentPro / (maxPro / 2)) * progressBitmap.getWidth()));
            RectF progressRectF = new RectF(0, 0, viewWidth, (currentPro / (maxPro / 2)) * viewWidth);
            canvas.drawBitmap(progressBitmap, progressRect, progressRectF, paint);
        } else {
            // 绘制满进度
            canvas.drawBitmap(progressBitmap, bitmapRect, rectF, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for onDraw; until the first measure it is 0 and the drawing has no visible size.
        viewWidth = getMeasuredWidth();
    }


    /**
     * 设置进度
     *
     * @param currentPro 当前值
     */
    public void setCurrentPro(float currentPro) {
        // Negative values are ignored without a redraw, and values above maxPro are clamped to it,
        // so maxPro should be set first.
        if (currentPro >= 0) {
            if (currentPro > maxPro) {
                this.currentPro = maxPro;
            } else {
                this.currentPro = currentPro;
            }
            invalidate();
        }
    }

    /**
     * 设置进度上限
     *
     * @param maxPro 上限值
     */
    public void setMaxPro(float maxPro) {
        // Takes effect at the next draw; no redraw is requested here.
        this.maxPro = maxPro;
    }
}
