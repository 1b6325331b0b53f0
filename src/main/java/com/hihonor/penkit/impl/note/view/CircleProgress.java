/*
 * Draws a circular progress indicator: a tinted ring with a page bitmap in its central half. Once
 * progress passes half of maxPro, it adds an accent arc that grows from the top and a darker copy
 * of the page revealed from the top down. setCurrentPro clamps the value, tells the
 * FooterStateListener whether it overshot maxPro, and triggers a redraw. onMeasure supplies the
 * width used as the square size, and setScale thins the stroke. Each draw swaps color filters on
 * one shared Paint, so the order of the drawing steps decides which tint each shape gets.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.utils.ImageUtil;
import com.hihonor.penkit.impl.utils.Utils;

public class CircleProgress extends View {
    private FooterStateListener listener;
    private float currentPro;
    private float strokeWidth;
    private float maxPro;
    private Paint paint;
    private float viewSize;
    private Bitmap paperBitmap;
    private RectF arcRect;
    private float scale = 1.0f; // 默认缩放倍数1

    /**
     * 构造 CircleProgress
     *
     * @param context 上下文
     */
    public CircleProgress(Context context) {
        this(context, null);
    }

    /**
     * 构造 CircleProgress
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造 CircleProgress
     *
     * @param context      上下文
     * @param attrs        属性
     * @param defStyleAttr 默认风格
     */
    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // 线宽1.5dp
        strokeWidth = Utils.dipToPx(getContext(), 1.5f);
        arcRect = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paperBitmap = ImageUtil.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_hnnotepad_new_page_regualr,
                96.0f);

    }

    /**
     * 判断是否完成
     *
     * @return T/F
     */
    public boolean isComplete() {
        // Exact float comparison: true only when setCurrentPro clamped the value to maxPro or was
        // given exactly maxPro.
        if (currentPro == maxPro) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With scale 2 the ring is drawn at half the 1.5dp stroke, about 0.75dp.
        float viewPaintWidth = strokeWidth / scale; // 缩放倍数影响线宽
        // 绘制底部背景圆型
        paint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorTertiary),
                PorterDuff.Mode.SRC_IN));
        paint.setStrokeWidth(viewPaintWidth);
        // 笔头画笔为round类型
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        float sizePaintHalf = viewSize / 2;
        // The radius is inset by a full stroke width, so the stroke, which extends half its width
        // on each side of the circle, stays inside the view.
        canvas.drawCircle(sizePaintHalf, sizePaintHalf, sizePaintHalf - viewPaintWidth,
                paint);
        paint.setStyle(Paint.Style.FILL);
        Rect bitmapRect = new Rect(0, 0, paperBitmap.getWidth(), paperBitmap.getHeight());
        // The page occupies the middle half of the square: for viewSize 200 it spans 50 to 150 on
        // both axes.
        RectF rectFThumb = new RectF(sizePaintHalf / 2, sizePaintHalf / 2,
                (float) (sizePaintHalf * 1.5), (float) (sizePaintHalf * 1.5));
        canvas.drawBitmap(paperBitmap, bitmapRect, rectFThumb, paint);
        arcRect.set(0, 0, viewSize, viewSize);
        if (currentPro > (maxPro / 2)) {
            paint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_accent_honor_stylus),
                    PorterDuff.Mode.SRC_IN));
            // sweepValue runs from 0 to 1 over the upper half of the range. The start angle moves
            // back by half the sweep, so the arc grows equally both ways from the top (-90
            // degrees) and closes into a full circle at maxPro. Because the paint is still in FILL
            // style, the arc fills the region between the arc and its chord.
            float sweepValue = (((currentPro - (maxPro / 2)) / (maxPro / 2)));
            canvas.drawArc(arcRect, -90 - 180 * sweepValue,
                    360 * sweepValue, false, paint);

            paint.setColorFilter(new PorterDuffColorFilter(
                    getResources().getColor(R.color.color_primary_dark), PorterDuff.Mode.SRC_IN));
            // 进度粉色半圆和底部灰色半圆结合处进度小白纸显示比例
            if (viewSize * sweepValue - sizePaintHalf / 2 >= 0
                    && viewSize * sweepValue - sizePaintHalf / 2 <= (float) paperBitmap.getWidth()) {
                Rect bitmapSmallRect = new Rect(0, 0, paperBitmap.getWidth(),
                        (int) (paperBitmap.getWidth() * (viewSize * sweepValue - sizePaintHalf / 2) / sizePaintHalf));
                RectF rectFSmallThumb = new RectF(sizePaintHalf / 2, sizePaintHalf / 2,
                        (float) (sizePaintHalf * 1.5),
                        (float) (sizePaintHalf / 2 + (viewSize * sweepValue - (float) sizePaintHalf / 2)));
                canvas.drawBitmap(paperBitmap, bitmapSmallRect, rectFSmallThumb, paint);
            } else { // 进度已越过小白纸时，直接绘制满的小白纸bitmap
                // A negative advance draws nothing extra; only once it passes the bitmap width is
                // the whole darker page drawn.
                if (viewSize * sweepValue - sizePaintHalf / 2 > (float) paperBitmap.getWidth()) {
                    canvas.drawBitmap(paperBitmap, bitmapRect, rectFThumb, paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the measured width is used, as both sides of the square the drawing fills.
        viewSize = getMeasuredWidth();
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setCircleProgressListener(FooterStateListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前进度
     *
     * @param currentPro 当前进度值
     */
    public void setCurrentPro(float currentPro) {
        // The listener must be set before this is called, since it is notified for every
        // non-negative value. It gets showCreateNewPage when the value overshoots maxPro, which is
        // then clamped, and showCreateNewPageToLeft otherwise. Negative values are ignored.
        if (currentPro >= 0) {
            if (currentPro > maxPro) {
                listener.showCreateNewPage();
                this.currentPro = maxPro;
            } else {
                listener.showCreateNewPageToLeft();
                this.currentPro = currentPro;
            }
            invalidate();
        }
    }

    /**
     * 设置适合屏幕的进度条上限
     *
     * @param maxPro 最大进度值
     */
    public void setMaxPro(float maxPro) {
        // Takes effect on the next draw; no redraw is requested here.
        this.maxPro = maxPro;
    }

    /**
     * 设置进度条的缩放，影响线宽
     *
     * @param scale 缩放参数
     */
    public void setScale(float scale) {
        // Read only in onDraw, so it applies from the next redraw.
        this.scale = scale;
    }
}
