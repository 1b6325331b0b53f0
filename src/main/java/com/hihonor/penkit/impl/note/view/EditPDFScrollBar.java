/*
 * Draws a custom vertical scroll thumb for a PDF editing view and lets the user drag it. The thumb
 * is added to the ZoomLayout's parent and moved with setY. Its position comes from two scroll
 * sources: the page list, whose position is read from adapter page offsets plus the first visible
 * item's top, and the ZoomLayout's own scrollY. The shared needsMeasure flag is set by adapter
 * changes, size changes and invalidateLayout; the next onScrollBy callback clears it after
 * recomputing the track, content height and thumb height. bindRecyclerView must run first, and
 * onScrollBy does nothing until setScrollBarVisible(true) is called. Each scroll shows the thumb
 * and starts a two-second auto-hide.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

/*
 * PDF编辑界面自定义滚动条
 */
public class EditPDFScrollBar extends View {
    private ZoomLayout zoomLayout;
    private HnPageRecyclerView pageRecyclerView;
    private LinearLayoutManager layoutManager;
    private Context context;
    private Paint paint;

    /**
     * Holds a color resource id, not a color value; onDraw resolves it on every draw.
     */
    private int colorRes = 0x0;
    private int cornerRadius = 20;
    private RectF barRect;

    private int minBarHeight = 0;
    private int barWidth = 0;
    private int thinWidth = 0;
    private int thickWidth = 0;
    private int barViewWidth = 0;

    private int barInset = 0; // 滚动条内边距
    private int verticalPadding = 0; // 滚动条上下边距
    private int scrollableHeight = 0; // 滚动条可以移动的高度
    private int pageOffset = 0; // 页面部分的高度偏移
    private int topOffset = 0; // 滚动条顶部偏移

    /**
     * While true, the next onScrollBy recomputes topOffset, scrollableHeight, contentHeight and
     * barHeight before positioning the thumb.
     */
    private boolean needsMeasure = true; // 需要重新计算/measure
    private float contentHeight = 0; // 内容高度
    private float lastTouchY = 0; // 上次按下的位置
    private ViewGroup parentView; // 父容器：滚动条添加到其中
    private PageViewAdapterWrapper pageAdapter; // 内容 adapter
    private int barHeight = 0; // 滚动条高度
    private int scrollOffset = 0; // 当前滚动偏移量
    private int hideDelay = 2 * 1000; // 隐藏 Scrollbar 的延迟
    private boolean scrollBarVisible = false; // 滚动条是否可见
    private float minScrollRatio = 0.01f; // 滚动比例小于该值时滚动条停在起始位置
    private float maxScrollRatio = 1.0f; // 滚动比例超过该值时按滑到底部处理

    /**
     * Runs hideRunnable on the main thread, where view visibility may be changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    /**
     * 滚动条构造
     *
     * @param context          上下文
     * @param zoomLayout       所在PageView的Layout zoomLayout容器
     * @param pageRecyclerView 页面列表
     */
    public EditPDFScrollBar(Context context, ZoomLayout zoomLayout, HnPageRecyclerView pageRecyclerView) {
        super(context);
        this.context = context;
        this.zoomLayout = zoomLayout;
        this.pageRecyclerView = pageRecyclerView;

        initDimensions();
    }

    private void registerScrollListener() {
        // Adapter content changes only mark the sizes stale; the recompute waits for the next
        // scroll callback.
        RecyclerView.AdapterDataObserver listener = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                onPageContentChanged();
            }

            @Override
            public void onItemRangeChanged(int dx, int dy) {
                super.onItemRangeChanged(dx, dy);
                onPageContentChanged();
            }
        };
        pageAdapter.setScrollListener(listener);
    }

    private void updateTopOffset() {
        if (parentView == null) {
            return;
        }
        // 父容器底部是否超出屏幕边界，若超出则加上topOffset偏移
        int[] out = new int[2];
        parentView.getLocationInWindow(out);
        // Window Y of the parent's bottom edge; when it reaches the display height, 24dp is kept
        // clear at the bottom of the track.
        int scrollBarOffset = out[1] + parentView.getHeight();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        if (scrollBarOffset >= displayMetrics.heightPixels) {
            topOffset = dpToPx(context, 24);
        } else {
            topOffset = 0;
        }
    }

    /**
     * Converts the first visible page's adapter offset from dp to px and adds how far that page
     * has scrolled past the top. If its view is not laid out, the adapter offset is returned as it
     * is.
     */
    private int computeScrollOffset(LinearLayoutManager htmlPageLayoutManager) {
        if (htmlPageLayoutManager == null) {
            return 0;
        }
        int currentItem = htmlPageLayoutManager.findFirstVisibleItemPosition();
        int index = pageAdapter.getPageOffset(currentItem);
        ViewGroup itemView = (ViewGroup) htmlPageLayoutManager.findViewByPosition(currentItem);
        if (itemView == null) {
            return index;
        }
        return dpToPx(context, index) + Math.abs(itemView.getTop());
    }

    private void initDimensions() {
        barViewWidth = dpToPx(context, 32); // 容器宽度
        minBarHeight = dpToPx(context, 48); // 滚动条最小高度
        thinWidth = dpToPx(context, 3); // 滚动条细宽
        thickWidth = dpToPx(context, 6); // 滚动条粗宽
        barInset = dpToPx(context, 4); // 滚动条内边距
        verticalPadding = dpToPx(context, 8); // 滚动条上下边距

        colorRes = R.color.list_divider_color;
        barWidth = thinWidth;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(barViewWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.TOP;
        setLayoutParams(params);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        setVisibility(GONE);
    }

    private void setHighlighted(boolean isPressed) { // 高亮滚动条
        if (isPressed) {
            barWidth = thickWidth;
            colorRes = R.color.colorTertiary;
        } else {
            barWidth = thinWidth;
            colorRes = R.color.list_divider_color;
        }

        invalidate();
    }

    private void showThenHide() {
        // Cancelling the pending hide first means repeated scrolls keep the thumb visible until
        // two seconds after the last one.
        setVisibility(VISIBLE);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, hideDelay);
    }

    private void updateBarHeight() { // 通过布局高度和内容高度对比算出 滚动条高度
        // With no content height yet, the viewport-to-content ratio would divide by zero.
        if (contentHeight == 0) {
            return;
        }
        // The thumb gets the visible fraction of the content applied to the track. For example, a
        // 1000px list over 4000px of content with a 1168px track gives 0.25 × 1168 = 292px.
        barHeight = (int) ((pageRecyclerView.getHeight() / contentHeight)
                * (parentView.getHeight() - (verticalPadding * 2) - topOffset));

        if (barHeight <= minBarHeight) { // 长度大小限制
            barHeight = minBarHeight;
        }
        // Clamping to the track happens after the minimum, so on a very short track the thumb can
        // end up smaller than minBarHeight.
        if (barHeight >= scrollableHeight) {
            barHeight = scrollableHeight;
        }
        invalidate();
    }

    /**
     * 绑定内容 adapter 并初始化滚动条
     *
     * @param recyclerViewAdapterWrapper 内容 pageAdapter
     */
    public void bindRecyclerView(PageViewAdapterWrapper recyclerViewAdapterWrapper) {
        // The adapter is stored even when it is null, which makes onSizeChanged skip its reset.
        pageAdapter = recyclerViewAdapterWrapper;
        if (pageAdapter == null) {
            return;
        }
        if (pageRecyclerView == null || zoomLayout == null) {
            return;
        }
        layoutManager = (LinearLayoutManager) pageRecyclerView.getLayoutManager();
        parentView = (ViewGroup) zoomLayout.getParent();
        registerScrollListener();
        // The ZoomLayout drives all thumb movement through this listener.
        zoomLayout.setOnBindScrollBarListener(new ZoomLayout.ScrollBarListener() {
            @Override
            public void onScrollRangeChanged(int scrollRangeY) {
                // A zero scroll range means the content does not scroll, so the thumb stays
                // hidden.
                if (scrollRangeY != 0) {
                    showThenHide();
                }
            }

            @Override
            public int getScrollPosition() {
                return 0;
            }

            @Override
            public void onScrollBy(int showHeight, int currentPageTotalHeight, boolean isDrawingMode) {
                if (!scrollBarVisible) { // 屏蔽请求，滚动条不可见
                    return;
                }

                // Everything in this block depends on the parent height and the adapter's total
                // page offset, so it waits until a scroll happens after the sizes have been marked
                // stale.
                if (needsMeasure) { // 重新计算滚动条大小相关
                    updateTopOffset();
                    scrollableHeight =
                            parentView.getHeight() - (verticalPadding * 2) - topOffset;
                    // The offset at index getPageCount() is used as the total height of all pages,
                    // in dp, and is converted to px on the next line.
                    pageOffset = pageAdapter.getPageOffset(pageAdapter.getPageCount());
                    pageOffset = dpToPx(context, pageOffset);
                    // 内容高度， PageLayout高度+ 内容高度
                    contentHeight = pageOffset + zoomLayout.getScrollRangeY();
                    updateBarHeight();
                    needsMeasure = false;
                }

                scrollOffset = computeScrollOffset(layoutManager) + zoomLayout.getScrollY();
                // barOffset first holds the scrollable content distance; when content and viewport
                // are equal it is zero, and returning here avoids dividing by it.
                int barOffset = (int) (contentHeight - pageRecyclerView.getHeight());
                if (barOffset == 0) {
                    return;
                }
                float maxRatio = 1.0f;
                // 计算滚动距离占总数的比例
                float ratio = scrollOffset / (float) barOffset;
                if (ratio > maxScrollRatio) { // 超过设定值，滚动条到底部
                    ratio = maxRatio;
                }
                if (ratio < minScrollRatio) { // 小于最小可滑动值时停在起始位置
                    ratio = 0;
                }
                barOffset = (int) (ratio * (scrollableHeight - barHeight));
                setY(barOffset);
                showThenHide();
            }
        });
        // Added only after every listener and field it needs has been set.
        parentView.addView(this);
    }

    /**
     * 请求重新计算滚动条尺寸
     */
    public void invalidateLayout() {
        needsMeasure = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(context.getResources().getColor(colorRes));
        paint.setStrokeWidth(barWidth);

        // In right-to-left layouts the thumb is drawn at the left edge of the 32dp strip, and
        // otherwise at the right edge, inset by barInset.
        int isRTL = getResources().getConfiguration().getLayoutDirection();
        int left;
        int right;
        if (isRTL == View.LAYOUT_DIRECTION_RTL) {
            left = barInset;
            right = barInset + barWidth;
        } else {
            left = barViewWidth - barInset - barWidth;
            right = barViewWidth - barInset;
        }
        barRect = new RectF(left, verticalPadding, right, verticalPadding + barHeight);
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pageAdapter == null) {
            return;
        }
        // A resize hides the thumb and forces a recompute, but only once it is bound to an
        // adapter.
        setVisibility(GONE);
        needsMeasure = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so moving this view with setY during the drag
                // does not shift the reference point.
                lastTouchY = event.getRawY();
                setHighlighted(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getRawY() - lastTouchY;
                // Free travel for the thumb; if it is zero the proportional conversion would
                // divide by zero, so the event is not handled.
                int scrollRange = parentView.getHeight() - barHeight - (verticalPadding * 2) - topOffset;
                if (scrollRange == 0) {
                    return false;
                }
                // Maps finger travel onto content travel in the same proportion. For example, 10px
                // over an 876px range with 3000px of scrollable content gives 34px.
                int barOffset = (int) ((deltaY / scrollRange) * (contentHeight - pageRecyclerView.getHeight()));

                int stepY = barOffset;

                // The ZoomLayout takes the part of the move that keeps its scrollY within 0 and
                // getScrollRangeY(), and the page list scrolls the rest. For example, at scrollY
                // 90 with a range of 100, a 34px move gives 10px to the ZoomLayout and 24px to the
                // list.
                if (zoomLayout.getScrollY() + barOffset > zoomLayout.getScrollRangeY()) {
                    stepY = zoomLayout.getScrollRangeY() - zoomLayout.getScrollY();
                } else if (zoomLayout.getScrollY() + barOffset < 0) {
                    stepY = -zoomLayout.getScrollY();
                }
                zoomLayout.scrollClamped(0, stepY);
                pageRecyclerView.scrollBy(0, barOffset - stepY);
                // Each move is applied relative to the previous event, not to the initial touch.
                lastTouchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setHighlighted(false);
                return true;
            default:
                break;

        }
        return false;
    }

    /**
     * 页面内容变化时调用，请求重新计算滚动条尺寸
     */
    public void onPageContentChanged() {
        needsMeasure = true;
    }

    /**
     * 设置滚动条可见性
     *
     * @param scrollBarVisible 滚动条可见性
     */
    public void setScrollBarVisible(boolean scrollBarVisible) {
        this.scrollBarVisible = scrollBarVisible;
    }

    /**
     * 转换dp到px
     *
     * @param context 上下文
     * @param dp      dp
     * @return px
     */
    public int dpToPx(Context context, double dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 24dp at density 2.75 is 66.0, which becomes 66.
        return (int) (dp * displayMetrics.density + 0.5);
    }
}
