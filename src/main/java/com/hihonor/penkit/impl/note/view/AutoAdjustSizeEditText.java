/*
 * Shrinks a single-line text view's font so its text fits the available width. autoFitText runs
 * whenever the width or the text changes; it measures the text with a private copy of the view's
 * Paint and picks a size between maxTextSize and minTextSize, both held in sp. If the text still
 * does not fit at the minimum size, or the width is unusable right after a width change, the view
 * can clear its text, but only when setIsNeedSetEmpty(true) has been called.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.Utils;

public class AutoAdjustSizeEditText extends TextView {
    private static final String TAG = "AutoAdjustSizeEditText";
    /**
     * Amount in sp removed from the candidate size on each pass of the shrink loop in autoFitText.
     */
    private static final int STEP = 2;
    private float maxTextSize;
    private float minTextSize;

    private Paint paint;

    private Context context;

    /**
     * Set when onSizeChanged sees a new width; it stays set until a zero or negative width,
     * together with isNeedSetEmpty, makes autoFitText clear the text.
     */
    private boolean pendingReset = false;

    /**
     * When true, autoFitText clears the text instead of leaving it wider than the view at the
     * minimum size.
     */
    private boolean isNeedSetEmpty = false;

    public AutoAdjustSizeEditText(Context context) {
        super(context);
        init(context);
    }

    public AutoAdjustSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoAdjustSizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Chooses the largest size from maxTextSize down to minTextSize, in STEP decrements, at which
     * the text's measured width fits the padded width, and applies it with setTextSize. A clearing
     * setText("") re-enters this method with an empty string, which returns at once.
     */
    private void autoFitText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (text.contains(System.lineSeparator())) { // 文本有换行符时，直接设置最小字体大小
            setTextSize(minTextSize);
            return;
        }
        int textWidth = getWidth();

        if (pendingReset && textWidth <= 0 && isNeedSetEmpty) { // 宽度为负值、零值并且文本框内是正在编辑状态时，文本框内置空
            pendingReset = false;
            Logger.w(TAG, "textWidth <= 0, set text empty");
            setText("");
            return;
        }

        // The Paint is copied from the view only once, so measuring never changes the Paint that
        // draws the view.
        if (paint == null) {
            paint = new Paint();
            paint.set(this.getPaint());
        }
        // Without a positive width there is nothing to fit against, so the current size is kept.
        if (textWidth <= 0 || context == null) {
            return;
        }
        textWidth = textWidth - getPaddingStart() - getPaddingEnd(); // 获取可用宽度

        // 先用最小字体大小测量是否已经超过控件范围
        paint.setTextSize(Utils.spToPx(context, minTextSize));
        float width = paint.measureText(text);
        // If even the minimum size overflows, the shrink loop cannot help.
        if (width > textWidth) {
            setTextSize(minTextSize);
            if (isNeedSetEmpty) {
                Logger.w(TAG, "min size cant satisfy, set text empty");
                setText("");
            }
            return;
        }

        // 用最大的文字大小测试是否需要缩小字体，直到字体大小可以放下为止
        float testSize = maxTextSize;
        paint.setTextSize(Utils.spToPx(context, maxTextSize)); // 文字大小单位为sp
        // For example, with max 20 and min 14 the candidates are 20, 18 and 16; the next step
        // gives 14, which is clamped to min and ends the loop, leaving the Paint at that size for
        // the final check.
        while (testSize > minTextSize && paint.measureText(text) > textWidth) {
            testSize -= STEP;
            if (testSize <= minTextSize) {
                testSize = minTextSize;
                paint.setTextSize(Utils.spToPx(context, testSize));
                break;
            }
            paint.setTextSize(Utils.spToPx(context, testSize));
        }

        setTextSize(testSize);
        float finalWidth = paint.measureText(text);
        if (finalWidth > textWidth && isNeedSetEmpty) { // 最终结果还是放不下，置空文本框
            Logger.i(TAG, "text width not valid, set text empty");
            setText("");
        }
    }

    /**
     * 设置View宽高等参数
     *
     * @param widthMeasureSpec 宽度测量规格
     * @param heightMeasureSpec 高度测量规格
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context) {
        this.context = context;
        maxTextSize = Utils.pxToSp(context, Utils.dipToPx(context, 20.0f));
        minTextSize = Utils.pxToSp(context, Utils.dipToPx(context, 14.0f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw != w) {
            // 左右宽度有变化，重新调整一次字体大小
            pendingReset = true;
        }
        autoFitText(this.getText().toString());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        autoFitText(text.toString());
    }

    /**
     * 控制当文本框宽度不足时是否需要置空
     *
     * @param isNeedSetEmpty 是否需要置空
     */
    public void setIsNeedSetEmpty(boolean isNeedSetEmpty) {
        this.isNeedSetEmpty = isNeedSetEmpty;
    }

    /**
     * 设置文本最大字体大小
     *
     * @param size 最大字体大小
     */
    public void setMaxTextSizeDp(float size) {
        maxTextSize = Utils.pxToSp(context, Utils.dipToPx(context, size));
    }

    /**
     * 设置文本允许的最小字体大小
     *
     * @param size 最小字体大小
     */
    public void setMinTextSizeDp(float size) {
        minTextSize = Utils.pxToSp(context, Utils.dipToPx(context, size));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            text = "";
        }

        // The size is fitted from the incoming text before the base class stores it.
        autoFitText(text.toString());
        super.setText(text, type);
    }

    @Override
    public void setTextSize(float size) {
        // Posted rather than called directly, because autoFitText can run inside onSizeChanged,
        // during a layout pass.
        super.setTextSize(size);
        // 延后刷新布局
        post(this::requestLayout);
    }
}
