/*
 * A LinearLayoutManager for a RecyclerView inside a ZoomLayout, which scales its visible area by
 * the current zoom before deciding how far to scroll a requested child rectangle on screen.
 * Several base-class calls (vertical scrolling, layout, smooth scrolling) are wrapped so that
 * listed exceptions are logged instead of thrown. A target position stored by
 * scrollToPositionWithOffset or setPendingPosition is consumed in onLayoutCompleted. There the
 * child at that position is scrolled on screen, and then any ViewportState set through
 * setReadingPositionBean moves both the RecyclerView and the ZoomLayout to its saved coordinates.
 * pendingPosition starts at 0, so the first completed layout also treats position 0 as pending.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.hihonor.featurelayer.sharedfeature.note.params.EnumTurnPageMode;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.Logger;

import alrira.ViewportState;

/**
 * 线形管理
 *
 */
public class HnLinearManager extends LinearLayoutManager {
    /**
     * Direction toward lower adapter positions, used by prefetch when the scroll delta is
     * negative.
     */
    private static final int EXPECTED_MOVE_DIRECTION = -1;

    /**
     * Scratch rect reused on each call to hold the parent's local visible area after it is divided
     * by the zoom factor.
     */
    private final Rect visibleRect = new Rect();

    /**
     * Scratch rect covering a whole child, passed to requestChildRectangleOnScreen in
     * onLayoutCompleted.
     */
    private final Rect scrollRect = new Rect();

    private final RecyclerView recyclerView;

    private final ZoomLayout zoomLayout;

    /**
     * Adapter position to bring on screen after the next completed layout; a negative value means
     * none.
     */
    private int pendingPosition;

    /**
     * Saved viewport applied once in onLayoutCompleted, then cleared there when it has
     * coordinates.
     */
    private ViewportState readingPositionBean;

    /**
     * 显示线形管理的构造函数
     *
     * @param zoomLayout    zoomLayout
     * @param recyclerView  recyclerView
     * @param context       context
     */
    public HnLinearManager(ZoomLayout zoomLayout, RecyclerView recyclerView, Context context) {
        super(context);
        this.zoomLayout = zoomLayout;
        this.recyclerView = recyclerView;
    }

    public void setReadingPositionBean(ViewportState readingPositionBean) {
        this.readingPositionBean = readingPositionBean;
    }

    /**
     * Writes the focused child's decorated bounds into the given rect, overwriting the caller's
     * values. It then tests whether those bounds, shifted by dx and dy, still overlap the padded
     * area; it returns false when nothing has focus.
     */
    private boolean isFocusedChildVisible(RecyclerView parent, Rect child, int dx, int dy) {
        View focusedChild = parent.getFocusedChild();
        if (focusedChild == null) {
            return false;
        }

        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = getWidth() - getPaddingRight();
        int parentBottom = getHeight() - getPaddingBottom();

        getDecoratedBoundsWithMargins(focusedChild, child);

        return child.left - dx < parentRight
                && child.right - dx > parentLeft
                && child.top - dy < parentBottom
                && child.bottom - dy > parentTop;
    }

    /**
     * Builds the axis mask from what the layout can scroll, so a vertical list starts a
     * vertical-only nested scroll.
     */
    private void startNestedScrollCompat() {
        int axes;
        if (canScrollHorizontally()) {
            axes = RecyclerView.SCROLL_AXIS_HORIZONTAL;
        } else {
            axes = RecyclerView.SCROLL_AXIS_NONE;
        }
        if (canScrollVertically()) {
            axes |= RecyclerView.SCROLL_AXIS_VERTICAL;
        }
        recyclerView.startNestedScroll(axes);
    }

    /**
     * Works in unzoomed units by dividing the visible rect by the zoom. It intersects that with
     * the padded bounds and returns the smallest dx and dy that bring the rect into that area. For
     * example, at zoom 2 a visible span of 0 to 1000 becomes 0 to 500.
     */
    private int[] computeOffsetsForRect(RecyclerView parent, View child,
            Rect rectangle, boolean immediate) {
        // Moves a rect that runs past the child's bottom up by the overflow while keeping its
        // height. For example, child height 800 with top 700 and bottom 900 becomes top 600 and
        // bottom 800.
        if (rectangle.bottom > child.getHeight()) {
            rectangle.top -= rectangle.bottom - child.getHeight();
            rectangle.bottom -= rectangle.bottom - child.getHeight();
        }
        float scale = zoomLayout.getCurrentZoom();
        parent.getLocalVisibleRect(visibleRect);
        visibleRect.left = (int) (visibleRect.left / scale);
        visibleRect.top = (int) (visibleRect.top / scale);
        visibleRect.right = (int) (visibleRect.right / scale);
        visibleRect.bottom = (int) (visibleRect.bottom / scale);
        int parentLeft = Math.max(getPaddingLeft(), visibleRect.left);
        int parentTop = Math.max(getPaddingTop(), visibleRect.top);
        int parentRight = Math.min(getWidth() - getPaddingRight(), visibleRect.right);
        int parentBottom = Math.min(getHeight() - getPaddingBottom(), visibleRect.bottom);

        int childLeft = child.getLeft() + rectangle.left - child.getScrollX();
        int childTop = child.getTop() + rectangle.top - child.getScrollY();
        int childRight = childLeft + rectangle.width();
        int childBottom = childTop + rectangle.height();

        // dxLeft is negative only when the rect starts before the area; dxRight is positive only
        // when it ends after it.
        int dxLeft = Math.min(childLeft - parentLeft, 0);
        int dyLeft = Math.min(childTop - parentTop, 0);

        int dxRight = Math.max(childRight - parentRight, 0);
        int dyRight = Math.max(childBottom - parentBottom, 0);

        int dx;
        // 1 is the right-to-left layout direction
        if (getLayoutDirection() == 1) {
            dx = dxRight;
            if (dx == 0) {
                dx = Math.max(dxLeft, childRight - parentRight);
            }
        } else {
            dx = dxLeft;
            if (dx == 0) {
                dx = Math.min(childLeft - parentLeft, dxRight);
            }
        }

        // The top edge has priority in the same way: a rect above the area scrolls up to it, and
        // one below scrolls down by the smaller of its top gap and its bottom overflow.
        int dy = dyLeft;
        if (dy == 0) {
            dy = Math.min(childTop - parentTop, dyRight);
        }
        // In horizontal page mode, horizontal movement is left to other code, so dx is dropped.
        if (zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.TURN_HORIZONTALLY) {
            dx = 0;
        }
        return new int[] {dx, dy};
    }

    /**
     * 可见区域扫描
     *
     * @param parent          parent
     * @param child           child
     * @param rect            rect
     * @param immediate       immediate
     * @param focusedChildVisible focusedChildVisible
     * @return boolean
     */
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // Returns false without scrolling when both offsets are zero, or when the focused child
        // would leave view and the caller requires it to stay visible. Otherwise it applies the
        // offsets at once or animated and returns true.
        zoomLayout.resetScroll();

        int[] offsets = computeOffsetsForRect(parent, child, rect, immediate);
        int dx = offsets[0];
        int dy = offsets[1];
        boolean notDxBevisible = focusedChildVisible && !isFocusedChildVisible(parent, rect, dx, dy);
        boolean noOffSets = dx == 0 && dy == 0;
        if (notDxBevisible || noOffSets) {
            return false;
        }
        if (immediate) {
            parent.scrollBy(dx, dy);
        } else {
            parent.smoothScrollBy(dx, dy);
        }
        return true;
    }

    /**
     * Any exception from the base scroll is logged and reported as 0 pixels scrolled, so the
     * RecyclerView sees no movement.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = 0;
        try {
            scrolled = super.scrollVerticallyBy(dy, recycler, state);
        } catch (Exception e) {
            Log.e("HnLinearManager", "scrollVerticallyBy error");
        }
        return scrolled;
    }

    /**
     * Records the position so that onLayoutCompleted brings that child fully on screen after the
     * jump.
     */
    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        super.scrollToPositionWithOffset(position, offset);
        pendingPosition = position;
    }

    /**
     * 仅当结果是焦点视图的祖先时才返回结果
     */
    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Keeps the base result only if it is an ancestor of the focused view, found by walking up
        // getParent. A null focused view passes the result through unchanged.
        View result = super.onFocusSearchFailed(focused, direction, recycler, state);
        if (focused == null) {
            return result;
        }
        ViewParent parent = focused.getParent();
        while (parent != null) {
            if (parent == result) {
                return result;
            }
            parent = parent.getParent();
        }
        //If result is not a parent of the given view, return null
        return null;
    }

    /**
     * An invalid target position is logged and no smooth scroll starts.
     */
    @Override
    public void startSmoothScroll(RecyclerView.SmoothScroller smoothScroller) {
        try {
            super.startSmoothScroll(smoothScroller);
        } catch (IllegalArgumentException e) {
            Logger.e("HnLinearManager", "startSmoothScroll: Invalid target position");
        }
    }

    /**
     * Predictive animations are off, so layout runs a single pass without pre-layout.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    /**
     * A negative value cancels the pending scroll at the next layout completion.
     */
    public void setPendingPosition(int mPendingPosition) {
        this.pendingPosition = mPendingPosition;
    }

    /**
     * An IndexOutOfBoundsException during layout is logged, and the children are left as the base
     * layout left them.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.d("HnLinearManager", "onLayoutChildren error");
        }
    }

    /**
     * Runs after each full layout. It scrolls the pending child on screen and then applies the
     * saved viewport by scrolling the RecyclerView and clamping the ZoomLayout scroll.
     */
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        if (pendingPosition >= 0) {
            View iToBeVisibleChild = findViewByPosition(pendingPosition);
            // Cleared before use, so scroll calls made below cannot trigger the same restore
            // again.
            pendingPosition = -1;
            if (iToBeVisibleChild != null) {
                // The temporary nested-scrolling flag wraps only the scrolls below and is turned
                // off again at the end of this block.
                zoomLayout.setTempNestedScrolling(true);
                startNestedScrollCompat();
                scrollRect.set(0, 0, iToBeVisibleChild.getWidth(), iToBeVisibleChild.getHeight());
                // Goes back through this manager's requestChildRectangleOnScreen with immediate
                // set, so scrollBy runs at once.
                recyclerView.requestChildRectangleOnScreen(iToBeVisibleChild, scrollRect, true);
                if (readingPositionBean != null) {
                    if (readingPositionBean.getCoordinate() != null) {
                        int coordinateListLength = readingPositionBean.getCoordinate().length;
                        Integer[] coordinate = readingPositionBean.getCoordinate();
                        int childHeight = 0;
                        int targetScaleOffset = 0;
                        boolean isHorEqualsVer = false;
                        // The horizontal position is recomputed only for six-entry coordinates;
                        // index 0 is the x target and the last entry is the vertical offset.
                        if (coordinateListLength == 6) {
                            recyclerView.measure(0, 0);
                            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                if (mLayoutManager.findViewByPosition(readingPositionBean.getPosition())
                                        instanceof ViewGroup) {
                                    ViewGroup iVisibleChildViewGroup = (ViewGroup) mLayoutManager.findViewByPosition(
                                            readingPositionBean.getPosition()
                                    );
                                    if (iVisibleChildViewGroup == null) {
                                        Logger.e("HnLinearManager", "iVisibleChildViewGroup == null");
                                        return;
                                    }
                                    int childWidth = iVisibleChildViewGroup.getChildAt(0).getWidth();
                                    int rootWidth = recyclerView.getWidth();
                                    childHeight = iVisibleChildViewGroup.getChildAt(0).getHeight();
                                    int rootHeight = recyclerView.getHeight();
                                    // True when the page at the current zoom fits within the zoom
                                    // layout's height.
                                    isHorEqualsVer = childHeight * zoomLayout.getCurrentZoom()
                                            <= zoomLayout.getMeasuredHeight();
                                    // Half the scaled gap between RecyclerView and page height.
                                    // For example, heights 2000 and 1600 at zoom 1.5 give 300.
                                    targetScaleOffset = (int) ((rootHeight - childHeight) * zoomLayout.getCurrentZoom() / 2.0f);
                                    // Rescales the saved x from its old width and zoom to the
                                    // current page width, then re-centres it. Example: entries
                                    // 600, 1000 and 1600, saved zoom 2, childWidth 800, rootWidth
                                    // 1080 give translate 200 and x = 200 + 680 = 880.
                                    if (coordinate[2] != rootWidth && coordinate[2] != 0) {
                                        float realTranslateX = ((coordinate[2] * readingPositionBean.getZoom())
                                                - coordinate[4]) / 2.0f;
                                        int x = (int) (((coordinate[0] - realTranslateX) * childWidth
                                                / coordinate[4])
                                                + (rootWidth * readingPositionBean.getZoom() - childWidth) / 2.0f);
                                        coordinate[0] = x;
                                    }
                                }
                            }
                        }
                        readingPositionBean = null;
                        // Continuous modes scroll the list by the saved offset and move the zoom
                        // layout horizontally only.
                        if (zoomLayout.getEnumTurnPageMode()
                                == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY
                                || zoomLayout.getEnumTurnPageMode()
                                == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY) {
                            recyclerView.scrollBy(0, coordinate[coordinateListLength - 1]);
                            zoomLayout.scrollClamped(coordinate[0] - zoomLayout.getScrollX(), 0);
                        } else {
                            // Page mode clamps the scaled saved offset to between the centring
                            // offset and the offset that puts the page bottom at the view bottom.
                            // Example: 300, page 1600, zoom 1.5, height 2000 give a limit of 700,
                            // so saved 600, scaled to 900, becomes 700.
                            int mod = zoomLayout.getScrollRangeY() / 2;
                            if (targetScaleOffset <= (int) (coordinate[coordinateListLength - 1]
                                    * zoomLayout.getCurrentZoom())) {
                                if (targetScaleOffset + childHeight * zoomLayout.getCurrentZoom()
                                        - zoomLayout.getMeasuredHeight() < (int) (
                                                coordinate[coordinateListLength - 1]
                                                        * zoomLayout.getCurrentZoom())) {
                                    targetScaleOffset = (int) (targetScaleOffset + childHeight * zoomLayout.getCurrentZoom()
                                            - zoomLayout.getMeasuredHeight());
                                } else {
                                    targetScaleOffset = (int) (
                                            coordinate[coordinateListLength - 1]
                                                    * zoomLayout.getCurrentZoom());
                                }
                            }
                            // A page that fits entirely is centred at half the vertical scroll
                            // range.
                            if (isHorEqualsVer) {
                                targetScaleOffset = mod;
                            }
                            zoomLayout.scrollClamped(coordinate[0] - zoomLayout.getScrollX(), targetScaleOffset);
                        }
                    }
                }
                recyclerView.stopNestedScroll();
                zoomLayout.setTempNestedScrolling(false);
            }
        }

        // Cleared on every completion, so a pending position applies to one layout only.
        pendingPosition = -1;
    }

    /**
     * Prefetches the single item next to the edge child in the scroll direction. For example, with
     * children at positions 4 to 7 and a forward delta, it prefetches 8 if the adapter has more
     * than 8 items.
     */
    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state,
            RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        // Orientation 0 is horizontal; any other orientation uses dy as the scroll delta.
        if (getOrientation() != 0) {
            dx = dy;
        }
        if (getChildCount() == 0 || dx == 0) {
            return;
        }

        int direction = dx > 0 ? 1 : EXPECTED_MOVE_DIRECTION;
        View child = getChildAt(direction == 1 ? getChildCount() - 1 : 0);
        final int leftChild = getPosition(child);
        final int rightChild = leftChild + direction;
        if (rightChild < 0 || rightChild >= state.getItemCount()) {
            return;
        }
        layoutPrefetchRegistry.addPosition(rightChild, 0);
    }

}
