/*
 * Builds and drives the paged note editing view: a HnParentViewProxy holds a ZoomLayout, which
 * hosts an HnPageRecyclerView laid out by an HnLinearManager, and a TurnPageSnapHelper is attached
 * only in the paged turn modes. The constructor builds the views, but the scroll listeners
 * installed in initRecyclerView use the adapter without null checks, so setAdapter must run before
 * any scrolling; setAdapter also binds the zoom and scroll listeners. Scroll-state changes drive
 * footer page adding, temporary scale locking, ruler refreshes and, when zoomed, page-change
 * reports and saving of the visible pages. The flags isScaling, isTouchReleased and
 * scaleLockApplied are shared by the scroll listener, the zoom callbacks and the snap helper to
 * coordinate pinch gestures with page snapping. ZoomLayout posts message 0 to scrollHandler to ask
 * for the current page to be re-centred.
 */
package com.hihonor.penkit.impl.note;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumTurnPageMode;
import com.hihonor.featurelayer.sharedfeature.note.view.IHnNoteView;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.OnPageScrollChangeListener;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.OnScaleListener;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;
import com.hihonor.penkit.impl.note.manager.ElementEditManager;
import com.hihonor.penkit.impl.note.manager.NotepadReportDispatcher;
import com.hihonor.penkit.impl.note.view.EditPDFScrollBar;
import com.hihonor.penkit.impl.note.view.HnLinearManager;
import com.hihonor.penkit.impl.note.view.HnPageRecyclerView;
import com.hihonor.penkit.impl.note.view.HnParentViewProxy;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.GsonUtil;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.PerformanceRecorder;
import com.hihonor.penkit.impl.utils.ReporterTool;
import com.hihonor.penkit.impl.utils.Utils;

import java.util.function.Consumer;

import beltanix.Point2;

import alrira.ViewportState;

import ralletra.LayerProvider;

/**
 * 封装了编辑态view的构建，主要是RecyclerView
 *
 */
public class NotePageView implements IHnNoteView {
    private static final String TAG = "const";
    private final Context context;
    private HnPageRecyclerView pageRecyclerView;
    private HnParentViewProxy pageLayout;

    private ZoomLayout zoomLayout;
    private HnLinearManager layoutManager;
    private TurnPageSnapHelper snapHelper;
    /**
     * Defaults to continuous vertical paging; read by the scroll listener, getVisibleItemPosition,
     * isAtEdgePage and the snap helper. setTurnPageMode updates it and mirrors it into zoomLayout,
     * which restoreReadingPosition reads instead of this field.
     */
    private EnumTurnPageMode turnPageMode = EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY;
    /**
     * Set true by onScaleStart and set to the reported value by onHasScale; the snap helper clears
     * it. While it is true and the adapter is not scrolling, onScrolled cancels scrolling in the
     * continuous modes.
     */
    private boolean isScaling = false;
    /**
     * Records that this class locked zooming itself after a footer page appeared in continuous
     * horizontal mode, so the idle state unlocks only a lock it applied and leaves locks set
     * through setScaleLockedState alone.
     */
    private boolean scaleLockApplied = false;
    /**
     * Cleared on ACTION_DOWN and set back to true by the snap helper once it has computed a
     * target. In TURN_VERTICALLY it lets a zoomed page stay put when the scroll stops mid-page.
     */
    private boolean isTouchReleased = true;

    private PageViewAdapterWrapper adapter;
    private OnPageScrollChangeListener pageScrollChangeListener;
    /**
     * Passed to ElementEditManager.stopEditing when a drag starts, and pushed into zoomLayout and
     * the recycler by setNoteId.
     */
    private String noteId;
    /**
     * A null value or READ_ONLY disables saving in checkAndSaveData and footer adding on drag.
     */
    private EnumNoteMode noteMode;

    private EditPDFScrollBar scrollBar;
    /**
     * Runs on the main looper and is handed to zoomLayout in initPageView. Only message code 0 is
     * acted on, by re-centring the current page; other codes are ignored.
     */
    private Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                centerCurrentPage();
            }
        }
    };

    /**
     * Starts performance recording and then builds the view tree. No adapter exists yet, so
     * listeners that need one are bound later in setAdapter.
     */
    public NotePageView(Context context) {
        this.context = context;
        PerformanceRecorder.initializeRecord();
        initPageView();
    }

    /**
     * Aligns the last attached child after a delay. The delay is 0 ms, or 20 ms when page count
     * minus one equals one; for example getPageCount() 2 gives 2 - 1 == 1, so the delay is 20. A
     * null recycler does nothing.
     */
    private void postAlignView(RecyclerView recyclerView, HnLinearManager recyclerViewChild) {
        if (recyclerView != null) {
            int delay = 0;
            if (adapter != null && adapter.getPageCount() - 1 == 1) {
                delay = 20;
            }
            recyclerView.postDelayed(() -> {
                alignFirstView(recyclerViewChild, recyclerView);
            }, delay);
        }
    }

    /**
     * Saves the pages between the first and last visible positions. When noteMode is null or
     * READ_ONLY it returns without ever calling the consumer. When no item is visible the consumer
     * receives 0. Otherwise it refreshes the page data list, saves the range asynchronously, and
     * reports and forwards the result through reportSaveAndNotify.
     */
    private void checkAndSaveData(Consumer<Integer> consumer) {
        if (noteMode == null || noteMode == EnumNoteMode.READ_ONLY) {
            return;
        }
        // The cast requires the installed manager, the HnLinearManager set in initRecyclerView, to
        // be a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) pageRecyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // -1 is RecyclerView.NO_POSITION, meaning nothing is laid out or visible, so there is no
        // range to save.
        if (first == -1 || last == -1) {
            if (consumer != null) {
                consumer.accept(0);
            }
            return;
        }
        adapter.updatePageDataList();
        Point2 positionRange = new Point2(first, last);
        // The time is taken before the asynchronous save starts, so the report measures the
        // duration of the whole save.
        long startTime = System.currentTimeMillis();
        adapter.saveChangedPageData(positionRange, integer -> reportSaveAndNotify(startTime, consumer, integer));
    }

    /**
     * Returns the visible position whose on-screen extent along the scroll axis is largest, or -1
     * when the layout manager is null or no ViewGroup child is visible. A candidate must beat the
     * current best by more than one pixel, so near-ties keep the earlier page. For example, in
     * vertical mode, page 3 shown 400 px tall and page 4 shown 400 px tall gives 3, because 400 <=
     * 401; if page 4 is shown 600 px tall, the result is 4.
     */
    private int getVisibleItemPosition() {
        if (layoutManager == null) {
            Logger.e(TAG, "getVisibleItemPosition: linearLayoutManager is null");
            return -1;
        }
        int visiblePosition = -1;
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // Starts empty, so the first visible page more than one pixel high (or wide) becomes the
        // initial best.
        Rect boundRect = new Rect(0, 0, 0, 0);
        for (int i = firstPosition; i <= lastPosition; i++) {
            Rect visibleRect = new Rect();
            // Children that are not ViewGroups are never candidates.
            if (layoutManager.findViewByPosition(i) instanceof ViewGroup) {
                ViewGroup visibleView =
                        (ViewGroup) layoutManager.findViewByPosition(i);
                if (visibleView == null) {
                    Log.w(TAG, "getVisibleItemPosition: visibleView is null");
                    continue;
                }
                boolean isVisible = visibleView.getGlobalVisibleRect(visibleRect);
                // Vertical modes compare visible heights and horizontal modes compare visible
                // widths. The bound is copied so the next candidate is measured against it.
                if (turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY
                        || turnPageMode == EnumTurnPageMode.TURN_VERTICALLY) {
                    if (!isVisible || visibleRect.height() <= boundRect.height() + 1) {
                        continue;
                    }
                    boundRect.set(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
                } else {
                    if (!isVisible || visibleRect.width() <= boundRect.width() + 1) {
                        continue;
                    }
                    boundRect.set(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
                }
                visiblePosition = i;
            }
        }
        return visiblePosition;
    }

    /**
     * Reacts to a gesture that ends while the footer is shown, using the recorded down and up
     * touch points. It does nothing while zoomLayout has an amp scroll listener. In the vertical
     * modes it calls addPageView(false, null) when down y minus up y is at most 0. In the
     * horizontal modes it does the same for the matching horizontal direction, which flips under
     * RTL.
     */
    private void turnPageOnEdge() {
        if (zoomLayout.getAmpOnScrollListener() != null) {
            return;
        }
        if (adapter.isFooterShown()) {
            if (pageRecyclerView.getDownLocation()[1] - pageRecyclerView.getUpLocation()[1] <= 0.0f) {
                if (turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY
                        || turnPageMode == EnumTurnPageMode.TURN_VERTICALLY) {
                    adapter.addPageView(false, null);
                }
            }
            // For example, in LTR with down x 500 and up x 620 the offset is -120, which is at
            // most 0, so the horizontal modes call addPageView. In RTL the offset must instead be
            // at least 0.
            float moveOffsetX = pageRecyclerView.getDownLocation()[0] - pageRecyclerView.getUpLocation()[0];
            boolean scrollRightWhenRtl = Utils.isRtl() && moveOffsetX >= 0;
            boolean scrollLeftWhenLtr = !Utils.isRtl() && moveOffsetX <= 0;
            if (scrollRightWhenRtl || scrollLeftWhenLtr) {
                if (turnPageMode == EnumTurnPageMode.TURN_HORIZONTALLY
                        || turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY) {
                    adapter.addPageView(false, null);
                }
            }
        }
    }

    /**
     * Sends a save event with the fixed code 5, the start time and the save result, then forwards
     * the result to the consumer when one was given.
     */
    private void reportSaveAndNotify(long startTime, Consumer<Integer> consumer, Integer integer) {
        ReporterTool.reportHandWriteSaveEvent(context, 5,
                startTime, integer);
        if (consumer != null) {
            consumer.accept(integer);
        }
    }

    /**
     * Configures the recycler: full width, content height, pinned to the top left. Prefetch is
     * disabled and the item view cache size is 0, so detached pages go straight to the recycled
     * pool instead of being kept ready. The snap helper is created here but attached only by
     * setTurnPageMode for the paged modes.
     */
    private void initRecyclerView() {
        RelativeLayout.LayoutParams lParamsRv = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lParamsRv.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lParamsRv.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        snapHelper = new TurnPageSnapHelper();
        pageRecyclerView.setLayoutParams(lParamsRv);
        layoutManager = new HnLinearManager(zoomLayout,
                pageRecyclerView, context);
        layoutManager.setItemPrefetchEnabled(false);
        pageRecyclerView.setLayoutManager(layoutManager);
        pageRecyclerView.setItemViewCacheSize(0);
        pageRecyclerView.setDrawingCacheEnabled(true);
        pageRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        pageRecyclerView.setHasFixedSize(true);
        // setOnScrollListener sets the single legacy listener. bindListeners adds a second one
        // with addOnScrollListener, and RecyclerView notifies both.
        pageRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // During a pinch while the adapter is not scrolling, the continuous modes cancel
                // the scroll and skip the rest of the callback, so a zoom gesture does not also
                // move the pages.
                if (isScaling && !adapter.isScrolling()) {
                    if (turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY
                            || turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
                        recyclerView.stopScroll();
                        recyclerView.stopNestedScroll();
                        return;
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
                Log.d(TAG, "onScrolled: " + dy);
                // Visible footer pages have their zoom reset on every scroll step. After that, the
                // deltas are forwarded to the amp and scroll-bar listeners, and a visible ruler is
                // refreshed with message 0.
                if (adapter.isFooterShown()) {
                    adapter.resetZoom();
                }
                if (zoomLayout.getAmpOnScrollListener() != null) {
                    zoomLayout.getAmpOnScrollListener().onScrollBy(dx, dy, false);
                }
                if (zoomLayout.getOnBindScrollBarListener() != null) {
                    zoomLayout.getOnBindScrollBarListener().onScrollBy(dx, dy, false);
                }
                if (zoomLayout.getUpdateRulerHandler() != null && zoomLayout.getIsShowRuler()) {
                    zoomLayout.getUpdateRulerHandler().sendEmptyMessage(0);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Forwards the new state to the amp and scroll-bar listeners before anything else,
                // so they see every state even when the paging logic below is skipped.
                Logger.i(TAG, "onScrollStateChanged newState = " + newState);
                if (zoomLayout.getAmpOnScrollListener() != null) {
                    zoomLayout.getAmpOnScrollListener().onScrollRangeChanged(newState);
                }
                if (zoomLayout.getOnBindScrollBarListener() != null) {
                    zoomLayout.getOnBindScrollBarListener().onScrollRangeChanged(newState);
                }
                if (pageRecyclerView != null) {
                    // When the recycler reports an unknown tool type, all paging, footer and
                    // locking logic for this state change is skipped, and so is the super call.
                    if (pageRecyclerView.getToolTypeUnknown()) {
                        return;
                    }
                }
                switch (newState) {
                    // On idle, the edge-turn check runs and any self-applied scale lock is
                    // released. With the footer shown, a ready footer aligns the last child,
                    // resets the adapter and scrolls to the last position; a footer that is not
                    // ready scrolls back to the second-to-last position, reports event 825 and
                    // calls addPageView. For example, with 5 pages a ready footer scrolls to 4,
                    // and one not ready scrolls to 3.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        turnPageOnEdge();
                        if (scaleLockApplied) {
                            zoomLayout.setScaleLock(Boolean.FALSE);
                            scaleLockApplied = false;
                        }
                        if (adapter.isFooterShown()) {
                            int count = adapter.getPageCount();
                            int position = count - 1;
                            if (adapter.isFooterReady()) {
                                postAlignView(recyclerView, layoutManager);
                                adapter.reset();
                                // Guards against an empty adapter, where count - 1 would be -1.
                                if (position >= 0) {
                                    // Posted so the smooth scroll starts on a later main-thread
                                    // pass, after adapter.reset() has run.
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            recyclerView.smoothScrollToPosition(position);
                                        }
                                    });
                                }
                            } else {
                                // Scrolling back to count - 2 needs at least two positions; with
                                // one page only the report and addPageView run.
                                if (position >= 1) {
                                    recyclerView.smoothScrollToPosition(count - 2);
                                }
                                NotepadReportDispatcher.getInstance()
                                        .reportEvent(825, null);
                                adapter.addPageView(false, null);
                            }
                        }
                        if (zoomLayout.getUpdateRulerHandler() != null
                                && zoomLayout.getIsShowRuler()) {
                            zoomLayout.getUpdateRulerHandler().sendEmptyMessage(0);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // A drag ends any element editing for this note and marks the ruler
                        // location as changed before the paging checks run.
                        ElementEditManager.getInstance().stopEditing(noteId);
                        zoomLayout.setIsSRulerLocationChange(true);
                        int pageCount = adapter.getPageCount();
                        // Only editable notes grow a footer when a drag starts at the edge page
                        // with no footer showing and no pinch in progress.
                        if (noteMode != null && noteMode != EnumNoteMode.READ_ONLY) {
                            // 是否是最后一页
                            boolean isLastPage = isAtEdgePage(pageCount - 1);
                            if (isLastPage && !adapter.isFooterShown() && zoomLayout != null
                                    && !zoomLayout.isScaling()) {
                                // The last attached child is handed to addPageView(true, ...) as
                                // the reference view.
                                int totalItemCount = layoutManager.getChildCount();
                                int count = totalItemCount - 1;
                                View itemView = layoutManager.getChildAt(count);
                                adapter.addPageView(true, itemView);
                                // Checked on a later pass because the footer may not be shown yet.
                                // Once it is, zoom is reset and, in continuous horizontal mode
                                // with a page count other than 2, zooming is locked and
                                // scaleLockApplied records it so idle can undo it.
                                pageRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!adapter.isFooterShown()) {
                                            return;
                                        }
                                        adapter.resetZoom();
                                        if (zoomLayout != null && !zoomLayout.getScaleLock()) {
                                            if (turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY) {
                                                if (adapter.getPageCount() != 2) {
                                                    zoomLayout.setScaleLock(Boolean.TRUE);
                                                    scaleLockApplied = true;
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        // 垂直滚动
                        if (pageRecyclerView.getScrollingUp()) {
                            if (turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY
                                    || turnPageMode == EnumTurnPageMode.TURN_VERTICALLY) {
                                adapter.addPageView(false, null);
                            }
                        }
                        // 水平滚动
                        if (pageRecyclerView.getHorizontalScrolling()) {
                            if (turnPageMode == EnumTurnPageMode.TURN_HORIZONTALLY
                                    || turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY) {
                                adapter.addPageView(false, null);
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // Settling repeats the edge-turn check. A footer that is shown but not
                        // ready scrolls back to count - 2 when at least two positions exist,
                        // reports event 825 and calls addPageView, as in the idle case.
                        turnPageOnEdge();
                        if (adapter.isFooterShown() && !adapter.isFooterReady()) {
                            int count = adapter.getPageCount();
                            if (count - 1 >= 1) {
                                recyclerView.smoothScrollToPosition(count - 2);
                            }
                            NotepadReportDispatcher.getInstance()
                                    .reportEvent(825, null);
                            adapter.addPageView(false, null);
                        }
                        break;
                    default:
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Only records the start of a touch for the snap helper. Returning false leaves the event
        // to the recycler's own handling.
        pageRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouchReleased = false;
                }
                return false;
            }
        });
    }

    /**
     * Builds the hierarchy pageLayout > zoomLayout > pageRecyclerView. zoomLayout is created first
     * because the recycler, the scroll bar and the layout manager all take it, and
     * initRecyclerView runs before the recycler is added so its layout params are already in
     * place. The returned view is not used by the constructor.
     */
    private View initPageView() {
        Log.d(TAG, "pageView init begin");
        pageLayout = new HnParentViewProxy(context);
        zoomLayout = new ZoomLayout(context);
        zoomLayout.setHandler(scrollHandler);
        pageRecyclerView = new HnPageRecyclerView(context, zoomLayout);
        scrollBar = new EditPDFScrollBar(context, zoomLayout, pageRecyclerView);
        initRecyclerView();
        zoomLayout.addView(pageRecyclerView);
        FrameLayout.LayoutParams lParamsZv = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pageLayout.addView(zoomLayout, lParamsZv);
        return zoomLayout;
    }

    /**
     * Continuous modes count as the edge when the last visible position is the final position.
     * Paged modes count as the edge when it is at least the second-to-last position. Both also
     * count when position is 1. Callers pass pageCount - 1, so with 2 pages the result is always
     * true; with 6 pages, last visible 4 qualifies in paged mode (4 >= 4) but continuous mode
     * needs 5.
     */
    private boolean isAtEdgePage(int position) {
        // 是否是pageView最后一页
        boolean isLastPage = false;
        if (turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY
                || turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY) {
            if (layoutManager.findLastVisibleItemPosition() == adapter.getPageCount() - 1
                    || position == 1) {
                isLastPage = true;
            }
        } else {
            if (layoutManager.findLastVisibleItemPosition() >= adapter.getPageCount() - 2 ||
                    position == 1) {
                isLastPage = true;
            }
        }
        return isLastPage;
    }

    /**
     * Requests that the last attached child, at its measured size, be brought on screen. Passing
     * false lets the layout manager scroll smoothly rather than jump. A null manager or a missing
     * child does nothing.
     */
    private static void alignFirstView(HnLinearManager recyclerViewChild,
                                       RecyclerView recyclerView) {
        if (recyclerViewChild != null) {
            View view = recyclerViewChild
                    .getChildAt(
                            recyclerViewChild.getChildCount() - 1);
            if (view != null) {
                int height = view.getMeasuredHeight();
                Rect parentRectView = new Rect(0, 0,
                        view.getMeasuredWidth(), height);
                recyclerViewChild.requestChildRectangleOnScreen(recyclerView, view, parentRectView,
                        false);
            }
        }
    }

    /**
     * Called from setAdapter. Scale events go to the adapter and invalidate the scroll bar layout;
     * scale start and the has-scale callback keep isScaling in step with the zoom gesture.
     */
    private void bindListeners() {
        zoomLayout.setOnScaleListener(new ZoomLayout.ZoomListener() {

            @Override
            public void onScale(float scale) {
                if (adapter != null) {
                    adapter.onScale(scale);
                    if (scrollBar != null) {
                        scrollBar.invalidateLayout();
                    }
                }
            }

            @Override
            public void onScaleEnd(float scale) {
                if (adapter != null) {
                    adapter.onScaleEnd(scale);
                }
            }

            @Override
            public void onScaleStart() {
                isScaling = true;
                if (adapter != null) {
                    adapter.onScaleStart();
                }
            }
        });
        zoomLayout.setOnHasScaleListener(new ZoomLayout.HasScaleListener() {
            @Override
            public void onHasScale(boolean hasScale) {
                isScaling = hasScale;
            }
        });
        // zoomLayout's own scroll events are delivered to the adapter.
        zoomLayout.setOnScrollListener(adapter);
        // This second scroll listener acts only when the zoom is not 1.0. At zoom 1.0 it reports
        // neither scroll progress, page changes nor saves.
        pageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (zoomLayout.getCurrentZoom() != 1.0) {
                    adapter.onScroll();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (zoomLayout.getCurrentZoom() == 1.0) {
                    return;
                }
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        adapter.onScrollStart();
                        break;
                    // On idle, the adapter is told scrolling ended, the dominant visible page is
                    // reported when one exists, and the visible range is saved without a callback.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        adapter.onScrollEnd();
                        int position = getVisibleItemPosition();
                        if (pageScrollChangeListener != null && position >= 0) {
                            pageScrollChangeListener.onPageScrollChange(position);
                        }
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            checkAndSaveData(null);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // The scroll bar is bound only here, so it has no adapter until setAdapter runs.
        scrollBar.bindRecyclerView(adapter);

    }

    /**
     * 通知页码变化
     *
     * @param pageIndex 滚动后的页码
     */
    public void notifyPageChanged(int pageIndex) {
        if (pageScrollChangeListener != null && pageIndex >= 0) {
            pageScrollChangeListener.onPageScrollChange(pageIndex);
        }
        if (zoomLayout != null && zoomLayout.getIsShowRuler()) {
            if (zoomLayout.getUpdateRulerHandler() != null) {
                zoomLayout.getUpdateRulerHandler().sendEmptyMessage(0);
            }
        }
    }

    /**
     * 获取当前视图的详细数据
     *
     * @return String viewportState的json序列化
     */
    public String getCurrentPageJson() {
        Integer[] coordinate;
        ViewportState viewportState = new ViewportState();
        if (pageRecyclerView == null) {
            Logger.e(TAG, "pageRecyclerView == null");
            return null;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) pageRecyclerView.getLayoutManager();
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();
        for (int i = firstIndex; i <= lastIndex; i++) {
            // The range check keeps extra positions, such as a footer beyond the page count, out
            // of the saved state.
            if (i >= adapter.getPageCount() || i < 0) {
                break;
            }
            Rect visibleRect = new Rect();
            if (layoutManager.findViewByPosition(i) instanceof ViewGroup) {
                ViewGroup iVisibleChildView =
                        (ViewGroup) layoutManager.findViewByPosition(i);
                if (iVisibleChildView == null) {
                    Logger.e(TAG, "iVisibleChildView == null");
                    return null;
                }
                // Local coordinates mean visibleRect.top is how far the child's top is clipped off
                // screen.
                boolean isVisible = iVisibleChildView.getLocalVisibleRect(visibleRect);
                if (isVisible) {
                    viewportState.setPosition(i);
                    coordinate = new Integer[6];
                    // x轴left坐标
                    coordinate[0] = zoomLayout == null ? 0 : zoomLayout.getScrollX();
                    // y轴top坐标
                    coordinate[1] = zoomLayout == null ? 0 : zoomLayout.getScrollY();
                    // 视图view宽
                    coordinate[2] = pageRecyclerView == null ? 0 : pageRecyclerView.getWidth();
                    // 视图view高
                    coordinate[3] = pageRecyclerView == null ? 0 : pageRecyclerView.getHeight();
                    // 页面宽
                    coordinate[4] = iVisibleChildView.getChildAt(0) == null ? 0 : iVisibleChildView.getChildAt(0).getWidth();
                    // 缩放后在y轴方向的偏移量
                    coordinate[5] = zoomLayout == null || zoomLayout.getCurrentZoom() == 0
                            ? 0 : (int) (visibleRect.top / zoomLayout.getCurrentZoom());
                    // The last element, coordinate[5], is the clipped top divided by the zoom; for
                    // example, top 300 at zoom 1.5 stores 200. restoreReadingPosition reads it
                    // back as the negative scroll offset in the continuous modes. A zoom of 0
                    // stores 0 to avoid dividing by zero.
                    viewportState.setCoordinate(coordinate);
                    viewportState.setZoom(zoomLayout == null ? 0 : zoomLayout.getCurrentZoom());
                    return GsonUtil.beanToJson(viewportState);
                }
            }
        }
        return null;
    }

    /**
     * Stops any fling before detaching the adapter, then releases the zoom layout.
     */
    public void release() {
        pageRecyclerView.stopScroll();
        pageRecyclerView.setAdapter(null);
        zoomLayout.release();
    }

    /**
     * The id is kept here for stopEditing and is also pushed into the zoom layout and the
     * recycler.
     */
    public void setNoteId(String noteId) {
        this.noteId = noteId;
        zoomLayout.setNoteId(noteId);
        pageRecyclerView.setNoteId(noteId);
    }

    @Override
    public void setScaleListener(OnScaleListener listener) {
        if (zoomLayout != null && listener != null) {
            zoomLayout.setOnUserScaleListener(new ZoomLayout.ZoomListener() {
                @Override
                public void onScale(float scale) {
                    listener.onScale(scale);
                }

                @Override
                public void onScaleEnd(float scale) {
                    listener.onScaleEnd(scale);
                }

                @Override
                public void onScaleStart() {
                    listener.onScaleStart();
                }
            });
        }
    }

    @Override
    public void setScaleLockedState(boolean locked) {
        zoomLayout.setScaleLock(locked);
    }

    @Override
    public void setPagePositionListener(OnPageScrollChangeListener listener) {
        this.pageScrollChangeListener = listener;
    }

    /**
     * 设置缩放比并重新应用
     *
     * @param scale 缩放比
     */
    public void setDynamicZoom(float scale) {
        if (zoomLayout != null) {
            Logger.i(TAG, "dynamicSetZoom:" + scale);
            zoomLayout.setCurrentZoom(scale);
            zoomLayout.reapplyScale();
        }
    }

    /**
     * Only turns off the zoom layout's automatic fitting.
     */
    public void resetZoom() {
        if (zoomLayout != null) {
            zoomLayout.disableAutoFit();
        }
    }

    public Activity getActivity() {
        if (zoomLayout != null) {
            return zoomLayout.getActivity();
        }
        return null;
    }

    @Override
    public View getView() {
        if (pageLayout != null) {
            return pageLayout.getView();
        }
        return null;
    }

    /**
     * 恢复重建后的阅读位置
     *
     * @param savedViewport viewport
     */
    public void restoreReadingPosition(String savedViewport) {
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) pageRecyclerView.getLayoutManager();
        ViewportState viewportState = GsonUtil.jsonToBean(savedViewport, ViewportState.class);
        if (viewportState == null || viewportState.getCoordinate() == null) {
            return;
        }
        this.layoutManager.setReadingPositionBean(viewportState);
        zoomLayout.setCurrentZoom(viewportState.getZoom());
        zoomLayout.reapplyScale();
        int arrayCount = viewportState.getCoordinate().length;
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();
        int index = viewportState.getPosition();
        // The bounds are exclusive: with first 2 and last 5, index 3 takes this branch but index 2
        // or 5 falls through to the direct scroll.
        if (index > firstIndex && index < lastIndex) {
            Rect rect;
            if (layoutManager.findViewByPosition(index) instanceof ViewGroup) {
                ViewGroup iVisibleChildView = (ViewGroup) layoutManager.findViewByPosition(index);
                if (iVisibleChildView == null) {
                    Logger.e(TAG, "iVisibleChildView == null");
                    return;
                }
                rect = new Rect(0, 0,
                        iVisibleChildView.getWidth(), iVisibleChildView.getHeight());
                if (layoutManager instanceof HnLinearManager) {
                    ((HnLinearManager) layoutManager).setPendingPosition(index);
                    layoutManager.requestChildRectangleOnScreen(pageRecyclerView,
                            iVisibleChildView, rect, true);
                }
            }
        } else {
            if (zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY
                    || zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY) {
                layoutManager.scrollToPositionWithOffset(viewportState.getPosition(),
                        -viewportState.getCoordinate()[arrayCount - 1]);
            } else {
                ((HnLinearManager)layoutManager).setPendingPosition(index);
                layoutManager.scrollToPosition(index);
            }
        }
    }

    public HnLinearManager getLayoutManager() {
        return layoutManager;
    }

    public HnPageRecyclerView getPageRecyclerView() {
        return this.pageRecyclerView;
    }

    @Override
    public void setPagePositionListener() {

    }

    /**
     * Must be called before any scrolling. It also installs the listeners that need the adapter.
     */
    public void setAdapter(PageViewAdapterWrapper adapter) {
        this.adapter = adapter;
        bindListeners();
    }

    @Override
    public void setBottomHideRange(int range) {
        if (zoomLayout != null) {
            zoomLayout.setBottomHideRange(range);
        }
    }

    /**
     * 设置笔记的编辑类型
     *
     * @param enumNoteMode 笔记编辑类型
     */
    public void setEnumNoteMode(EnumNoteMode enumNoteMode) {
        this.noteMode = enumNoteMode;
        zoomLayout.setNoteMode(noteMode);
        pageRecyclerView.setNoteMode(noteMode);
    }

    @Override
    public void setScrollBarVisible() {
        if (scrollBar != null) {
            scrollBar.setScrollBarVisible(true);
        }
    }

    /**
     * 设置翻页模式
     *
     * @param turnPageMode 翻页模式
     */
    public void setTurnPageMode(EnumTurnPageMode turnPageMode) {
        this.turnPageMode = turnPageMode;
        zoomLayout.setEnumTurnPageMode(turnPageMode);
        if (layoutManager == null || pageRecyclerView == null || snapHelper == null) {
            return;
        }
        if (turnPageMode == EnumTurnPageMode.TURN_VERTICALLY) {
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            snapHelper.attachToRecyclerView(pageRecyclerView);
            centerCurrentPage();
        } else if (this.turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            snapHelper.attachToRecyclerView(null);
        } else if (this.turnPageMode == EnumTurnPageMode.TURN_HORIZONTALLY) {
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            snapHelper.attachToRecyclerView(pageRecyclerView);
            centerCurrentPage();
        } else {
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            snapHelper.attachToRecyclerView(null);
        }
        if (adapter != null && adapter.getCurrentLayer() != null) {
            LayerProvider currentLayer = adapter.getCurrentLayer();
            layoutManager.scrollToPosition(currentLayer.getPagePosition());
            adapter.addPageView(false, null);
        }
        pageRecyclerView.setLayoutManager(layoutManager);
    }

    public ZoomLayout getZoomLayout() {
        return zoomLayout;
    }

    /**
     * Re-centres the page at the last visible position, working on the UI thread. It posts again
     * onto the page's first child so its size is read after layout, and does nothing while that
     * size is 0.
     */
    public void centerCurrentPage() {
        if (pageRecyclerView == null || zoomLayout == null || zoomLayout.getActivity() == null) {
            return;
        }
        zoomLayout.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int scrollY = zoomLayout.getScrollY();
                int scrollX = zoomLayout.getScrollX();
                if (layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition()) instanceof ViewGroup) {
                    ViewGroup iVisibleChildViewGroup = (ViewGroup) layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
                    if (iVisibleChildViewGroup == null) {
                        Logger.e(TAG, "iVisibleChildViewGroup == null");
                        return;
                    }
                    iVisibleChildViewGroup.getChildAt(0).post(new Runnable() {
                        @Override
                        public void run() {
                            int willLayoutHeight = iVisibleChildViewGroup.getChildAt(0).getHeight();
                            int willLayoutWidth = iVisibleChildViewGroup.getChildAt(0).getWidth();
                            if (willLayoutHeight > 0 && willLayoutWidth > 0) {
                                pageRecyclerView.measure(0, 0);
                                // On each axis, a page that fits the viewport after zoom is moved
                                // to half the zoom layout's scroll range. A page that does not fit
                                // has the current scroll clamped to the range from target to
                                // target plus scaled size minus viewport. For example, with
                                // recycler height 2000, page 1800, zoom 2 and viewport 1000, the
                                // target is 200 and the range is 200 to 2800: scrollY 1500 stays
                                // put, while scrollY 3000 moves back to 2800.
                                int targetScrollY = (int) ((pageRecyclerView.getHeight() - willLayoutHeight) * zoomLayout.getCurrentZoom() / 2.0f);
                                boolean canMoving = willLayoutHeight * zoomLayout.getCurrentZoom() <= zoomLayout.getMeasuredHeight();
                                int scrollRangeY = zoomLayout.getScrollRangeY() / 2;
                                if (!canMoving) {
                                    if (targetScrollY <= scrollY) {
                                        if (willLayoutHeight * zoomLayout.getCurrentZoom() + targetScrollY - zoomLayout.getMeasuredHeight() < scrollY) {
                                            targetScrollY = (int) (targetScrollY + willLayoutHeight * zoomLayout.getCurrentZoom() - zoomLayout.getMeasuredHeight());
                                        } else {
                                            targetScrollY = scrollY;
                                        }
                                    }
                                } else {
                                    targetScrollY = scrollRangeY;
                                }
                                // The horizontal axis uses the same rule with widths and scrollX.
                                int targetScrollX = (int) ((pageRecyclerView.getWidth() - willLayoutWidth) * zoomLayout.getCurrentZoom() / 2.0f);
                                boolean canMoving1 = willLayoutWidth * zoomLayout.getCurrentZoom() <= zoomLayout.getMeasuredWidth();
                                int scrollRangeX = zoomLayout.getScrollRangeX() / 2;
                                if (!canMoving1) {
                                    if (targetScrollX <= scrollX) {
                                        if (willLayoutWidth * zoomLayout.getCurrentZoom() + targetScrollX - zoomLayout.getMeasuredWidth() < scrollX) {
                                            targetScrollX = (int) (targetScrollX + willLayoutWidth * zoomLayout.getCurrentZoom() - zoomLayout.getMeasuredWidth());
                                        } else {
                                            targetScrollX = scrollX;
                                        }
                                    }
                                } else {
                                    targetScrollX = scrollRangeX;
                                }
                                // Scrolls by the difference, so a target equal to the current
                                // position moves nothing.
                                zoomLayout.scrollClamped(targetScrollX - scrollX, targetScrollY - scrollY);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 翻页跳转
     *
     * @param index 目标页码
     */
    public void jumpToPage(int index, Consumer<Integer> postJump) {
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) pageRecyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(index, 0);
        Logger.d(TAG, "jumpToPage: enter");
        this.pageRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (postJump != null) {
                    checkAndSaveData(postJump);
                }
                if (adapter != null) {
                    adapter.flushInput();
                }
            }
        });
    }

    /**
     * Decides where a paged fling lands, starting from the current layer's page, or 0 when there
     * is none. With no snap view it stays on that page. On page 0 with nothing left to snap, it
     * returns -1 (NO_POSITION), so no snap scroll starts. During a pinch on a later page in the
     * paged modes, and in TURN_VERTICALLY while zoomed and scrolled strictly inside the range, it
     * keeps the current page. Otherwise PagerSnapHelper chooses. Both flags are reset on every
     * path except the first two returns.
     */
    private class TurnPageSnapHelper extends PagerSnapHelper {
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            int layerId = 0;
            if (adapter != null && adapter.getCurrentLayer() != null) {
                layerId = adapter.getCurrentLayer().getPagePosition();
            }
            final View currentView = findSnapView(layoutManager);
            if (currentView == null) {
                return layerId;
            }

            int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, currentView);
            if (layerId == 0 && snapDistance != null) {
                boolean distanceEmpty = snapDistance[0] == 0 && snapDistance[1] == 0;
                if (distanceEmpty) {
                    return -1;
                }
            }
            if (isScaling && layerId != 0) {
                if (turnPageMode == EnumTurnPageMode.TURN_VERTICALLY
                        || turnPageMode == EnumTurnPageMode.TURN_HORIZONTALLY) {
                    isTouchReleased = true;
                    isScaling = false;
                    return layerId;
                }
            }
            isScaling = false;
            if (isTouchReleased && turnPageMode == EnumTurnPageMode.TURN_VERTICALLY) {
                if (zoomLayout.getScrollY() > 0 && zoomLayout.getScrollY() < zoomLayout.getScrollRangeY()) {
                    isTouchReleased = true;
                    return layerId;
                }
            }
            isTouchReleased = true;
            return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        }
    }

}
