/*
 * Hosts a single child view, usually a page RecyclerView, and lets the user pinch-zoom and pan it.
 * The child is scaled with setScaleX/Y around its top-left corner, and this layout's own scroll
 * offset does the panning. Touches go through dispatchTouchEvent into a ScaleGestureDetector,
 * whose callbacks clamp the new factor and pass it to applyScale, and a GestureDetector, whose
 * drag and fling callbacks end in scrollClamped or in the OverScroller that computeScroll drains.
 * Every scroll goes through scrollClamped, which keeps the offset inside ranges built from zoom,
 * baseZoom, the view size and maxPageSize, and notifies the scroll-bar, scroll and ruler
 * listeners. Size changes are merged by scheduleRefresh into one refreshSize run on main-thread
 * idle or after 500 ms; it broadcasts the size, recomputes the fit factor and re-validates the
 * zoom. Flags set from outside (ampShow, slidingRuler, movingAmpBox, scaleLocked, blocking,
 * turnPageMode) decide which gestures are acted on.
 */
package com.hihonor.penkit.impl.note.zoom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.hihonor.penkit.impl.utils.FoldScreenReflectionInternal;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumTurnPageMode;
import com.hihonor.penkit.impl.note.NoteInputGuard;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.view.FooterView;
import com.hihonor.penkit.impl.note.view.HnPageRecyclerView;
import com.hihonor.penkit.impl.note.view.ParentBlocker;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.MultiWindowReflectionInternal;
import com.hihonor.penkit.impl.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements NestedScrollingParent2 so that scroll a nested child could not consume can move this
 * layout. Implements Blockable so that a caller can make touches bypass the gesture detectors.
 */
public class ZoomLayout extends RelativeLayout implements NestedScrollingParent2, ParentBlocker.Blockable {
    private static final String TAG = "ZoomLayout";

    /**
     * Runs the fling animations started by startFling; computeScroll reads its position, and each
     * new touch-down aborts it.
     */
    private OverScroller userScroller;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ZoomListener rulerScaleListener;
    /**
     * Fit factor at which the largest page exactly fits the view, recomputed by updateBaseZoom;
     * minZoom and maxZoom are multiplied by it to get the absolute zoom limits.
     */
    private float baseZoom;
    /**
     * Absolute scale set on the child; it stays -1 until a scale is first applied, and it is
     * divided by baseZoom when reported to the user listener.
     */
    private float zoom;
    private float minZoom;
    private float maxZoom;
    /**
     * Child top offset chosen by requestChildRectangleOnScreen; it is reused while a drag-edit
     * move is in progress so that the child keeps the same position.
     */
    private int savedTop;
    /**
     * Focus of the last applyScale, which onLayout and reapplyScale pass back in when they
     * re-apply the current zoom.
     */
    private int focusX;
    private int focusY;
    /**
     * True from the first accepted onNestedScroll until onStopNestedScroll, so onScrollStart and
     * onScrollEnd are each sent once per nested scroll.
     */
    private boolean nestedScrollActive;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private ZoomListener scaleListener;
    private ScrollListener scrollListener;
    private ScrollBarListener ampOnScrollListener;
    private ScrollBarListener onBindScrollBarListener;
    /**
     * Last relative zoom (zoom / baseZoom) of at least 1 seen while a user scale listener was set;
     * ensureZoomValid restores it while scaling is locked.
     */
    private float peakZoom;
    private boolean zoomEndPending;
    /**
     * Receives the width and height broadcast by refreshSize; release empties it.
     */
    private final Map<Object, SizeListener> sizeListeners;
    private boolean slidingRuler;
    private boolean showRuler;
    private boolean horizontalMove;
    private boolean rulerLocationChanged;
    private boolean movingAmpBox;
    private boolean ampShow;

    /**
     * Child and self sizes seen at the previous onDraw; a difference at the next draw triggers
     * another invalidate.
     */
    private int lastChildWidth;
    private int lastChildHeight;
    private int lastSelfWidth;
    private int lastSelfHeight;

    private String noteId;


    /**
     * Width last passed to the SizeListeners by refreshSize; it can differ from getWidth() until
     * the next refresh runs.
     */
    public int getLastBroadcastWidth() {
        return lastBroadcastWidth;
    }


    public int getLastBroadcastHeight() {
        return lastBroadcastHeight;
    }

    private int lastBroadcastWidth;
    private int lastBroadcastHeight;

    /**
     * Size the refresh works from: set by onSizeChanged and updateMeasuredSize, read by
     * refreshSize and zoomToMinScale.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Largest page size in unscaled pixels. While it is null, updateBaseZoom leaves baseZoom as it
     * is, scrollClamped uses the plain horizontal range and zoomToMinScale does nothing.
     */
    private Point maxPageSize;
    private EnumNoteMode noteMode;
    private EnumTurnPageMode turnPageMode;

    /**
     * When true, nested scrolling is always accepted, and the unconsumed distances are multiplied
     * by zoom before scrolling.
     */
    private boolean tempNestedScrolling;
    /**
     * When true, zoomToMinScale keeps a positive current zoom. When false, it resets the zoom to
     * fit lastWidth and sets this flag back to true.
     */
    private boolean autoFit;
    private final Handler mMainHandler;
    /**
     * Set by scheduleRefresh and cleared at the end of refreshSize, so only one refresh is queued
     * at a time.
     */
    private boolean refreshPending;
    /**
     * When true, dispatchTouchEvent passes events straight to the children and does not feed the
     * gesture detectors.
     */
    private boolean blocking;
    private final Rect visibleRect;
    private final Rect childVisibleRect;
    private Context context;
    /**
     * Display rotation last seen; onConfigurationChanged compares the current rotation with it to
     * detect a turn.
     */
    private int rotation;
    private int multiWindowState;
    private boolean needsLayout;
    /**
     * Set when the external handler should redraw; notifyScaleListeners sends it message 0 and
     * clears the flag.
     */
    private boolean needsRedraw;
    private Handler updateRulerHandler;
    private Matrix pageViewMatrix;
    /**
     * Height at the bottom treated as hidden; it shrinks the visible height and so enlarges the
     * vertical scroll range.
     */
    private int bottomHideRange;
    // fling 当前速率
    private float mFlingVX;
    /**
     * Both velocities are stored by onFling and handed, negated, to the recycler's fling on
     * ACTION_UP when ampShow is set.
     */
    private float mFlingVY;

    /**
     * 标记是否拖拽在移动
     */
    private boolean isDragEditDoMove;


    /**
     * Called by refreshSize with the new size, after lastBroadcastWidth/Height are updated and
     * before baseZoom is recomputed.
     */
    public interface SizeListener {
        void onSizeChanged(int w, int h);
    }

    /**
     * Interface for catching gestures from user
     */
    public interface ZoomListener {
        /**
         * Called every time zoom is changed
         *
         * @param zoom new zoom value
         */
        void onScale(float zoom);

        /**
         * Called when the user first touches the screen
         */
        void onScaleStart();

        /**
         * Called when the user release the screen
         *
         * @param zoom new zoom value
         */
        void onScaleEnd(float zoom);
    }

    public interface ScrollListener {
        /**
         * Called when the user first touches the screen
         */
        void onScrollStart();

        /**
         * Called when the user changes scrolling
         */
        void onScroll();

        /**
         * Called when the user does not keep scroll the screen
         */
        void onScrollEnd();
    }

    /**
     * Called with false on every touch-down that the gesture detector sees.
     */
    public interface HasScaleListener {
        void onHasScale(boolean isScaleUp);


    }

    /**
     * Informed by scrollClamped of each non-zero scroll delta before scrollTo runs. A
     * getScrollPosition() of 1 on the ampOnScrollListener makes continuous mode route touches the
     * same way as paged mode.
     */
    public interface ScrollBarListener {
        /**
         * Called when the ScrollBar change
         */
        void onScrollBy(int x, int y, boolean isScale);

        /**
         * ScrollBar位置
         */
        int getScrollPosition();

        void onScrollRangeChanged(int range);
    }

    /**
     * Receives zoom relative to baseZoom from pinch gestures, while scaleListener and
     * rulerScaleListener get the absolute zoom.
     */
    private ZoomLayout.ZoomListener userScaleListener;
    private ZoomLayout.HasScaleListener hasScaleListener;

    /**
     * Sent message 0 by notifyScaleListeners when needsRedraw is set; release drops its pending
     * messages.
     */
    private Handler handler;

    /**
     * All three constructors set the same defaults and build the same pinch and gesture listeners
     * before init creates the detectors from them, so a change to one listener has to be repeated
     * in each constructor.
     */
    public ZoomLayout(Context context) {
        super(context);
        zoom = -1;
        baseZoom = 1;
        inkZoom = 1;
        peakZoom = 1;
        zoomEndPending = false;
        sizeListeners = new HashMap<>();
        slidingRuler = false;
        showRuler = false;
        horizontalMove = false;
        rulerLocationChanged = false;
        movingAmpBox = false;
        ampShow = false;
        maxPageSize = null;
        noteMode = EnumNoteMode.READ_ONLY;
        turnPageMode = EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY;
        tempNestedScrolling = false;
        nestedScrollActive = false;
        autoFit = true;
        mMainHandler = new Handler(Looper.getMainLooper());
        refreshPending = false;
        blocking = false;
        visibleRect = new Rect();
        childVisibleRect = new Rect();
        rotation = Surface.ROTATION_0;
        needsRedraw = false;
        scaleLocked = false;
        scaling = false;
        writing = false;
        bottomHideRange = 0;
        mFlingVX = 0;
        mFlingVY = 0;
        isDragEditDoMove = false;
        scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (slidingRuler) {
                    return false;
                }

                // The pinch is ignored while the view is disabled, while scale is locked or while
                // ampShow is set. Returning false keeps the detector measuring the factor from the
                // last accepted event.
                if (!isEnabled() || scaleLocked || ampShow) {
                    Log.i(TAG, "isEnabled:" + isEnabled() + "-mScaleLock is locked: " +
                            scaleLocked + ", mIsAmpShow = " + ampShow);
                    return false;
                }

                // Calculate final scale (block it if need)
                float newScale = zoom * detector.getScaleFactor();
                // Clamps to the absolute limits minZoom*baseZoom .. maxZoom*baseZoom. With
                // baseZoom 2, minZoom 1 and maxZoom 5 the range is 2..10, so zoom 9 times factor
                // 1.2 (10.8) becomes 10.
                if (newScale > maxZoom * baseZoom) {
                    newScale = maxZoom * baseZoom;
                }

                if (newScale < minZoom * baseZoom) {
                    newScale = minZoom * baseZoom;
                }

                // The focus is in view coordinates; applyScale adds the current scroll to it so
                // that the point under the fingers stays fixed.
                applyScale(newScale, (int) detector.getFocusX(), (int) detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (slidingRuler) {
                    return false;
                }
                // Stays true until onScaleEnd and is exposed through isScaling.
                scaling = true;
                // Notify everyone that scale has started
                if (scaleListener != null) {
                    scaleListener.onScaleStart();
                }

                if (userScaleListener != null) {
                    userScaleListener.onScaleStart();
                }

                if (rulerScaleListener != null) {
                    rulerScaleListener.onScaleStart();
                }

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (slidingRuler) {
                    return;
                }

                scaling = false;

                // Notify everyone that scale has finished
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(zoom);
                }
                if (rulerScaleListener != null) {
                    rulerScaleListener.onScaleEnd(zoom);
                }
                // Guards the division below; with a non-positive baseZoom the user listener gets
                // no end callback.
                if (baseZoom <= 0) {
                    return;
                }

                // Relative value: zoom 4 with baseZoom 2 reports 2.
                final float roundedScale = zoom / baseZoom;
                if (userScaleListener != null) {
                    userScaleListener.onScaleEnd(roundedScale);
                }
            }
        };

        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Has no effect; returning false leaves double-tap events unconsumed.
                e.getActionMasked();
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling at once.
                if (!userScroller.isFinished()) {
                    userScroller.abortAnimation();
                }

                if (hasScaleListener != null) {
                    hasScaleListener.onHasScale(false);
                }

                // Returning true lets the detector go on to report scroll and fling for this
                // gesture.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 获取当前拖动的速率
                mFlingVX = velocityX;
                // Stored before the guard so that dispatchTouchEvent can reuse them on ACTION_UP
                // even when this fling is not handled here.
                mFlingVY = velocityY;

                // Content moves only for gestures that NoteInputGuard lets this layout take, and
                // only on a page that is not locked.
                if (NoteInputGuard.shouldInterceptTouch(noteId, noteMode, e2, ampShow)
                        && !NoteInputGuard.isLockedPage(noteId)) {
                    if (!isEnabled()) {
                        return false;
                    }

                    if (isChildOverflowing()) {
                        return false; //需要手写区域的长度超过该屏幕，手写不允许移动翻页，内容依然可以上下移动
                    }

                    // Only the vertical component is used. It is negated because a downward finger
                    // fling should lower the scroll offset.
                    ZoomLayout.this.startFling(0, (int) -velocityY);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (NoteInputGuard.shouldInterceptTouch(noteId, noteMode, e2, ampShow)
                        && !NoteInputGuard.isLockedPage(noteId)) {
                    // While ampShow is set in paged mode, or in continuous mode when the
                    // ampOnScrollListener reports position 1, scrollAmpBy splits the drag between
                    // this layout and the child.
                    if (ampShow &&
                            (!turnPageMode.isContinuous() || (ampOnScrollListener != null && ampOnScrollListener.getScrollPosition() == 1))) {//分页模式或者连续模式的末尾
                        scrollAmpBy(distanceX, distanceY);
                        return true;
                    }

                    if (!isEnabled()) {
                        return false;
                    }

                    if (slidingRuler) {
                        return false;
                    }

                    if (movingAmpBox) {
                        return false;
                    }

                    // First handled drag of the gesture; dispatchTouchEvent clears scrolling on
                    // ACTION_UP.
                    if (!scrolling) {
                        scrolling = true;

                        // Scroll events are only reported when the scale is not 1:1
                        if (scrollListener != null && zoom != 1f) {
                            scrollListener.onScrollStart();
                        }
                    }

                    float set3DistanceY;
                    // In vertical continuous mode, when the recycler's content is taller than the
                    // recycler, vertical drag is left to nested scrolling and only horizontal
                    // movement is applied here.
                    if (isChildOverflowing() && turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
                        set3DistanceY = 0;
                    } else {
                        set3DistanceY = distanceY;
                    }

                    ZoomLayout.this.scrollClamped((int) distanceX, (int) set3DistanceY);

                    return true;
                }
                return false;
            }
        };
        init(context, null);
    }

    /**
     * Picks the factor at which the whole maxPageSize page fits in w x h. When the page is
     * relatively wider (maxW*h > w*maxH) the width decides, otherwise the height does. Example:
     * view 1000x2000 and page 500x800 give 1,000,000 > 800,000, so baseZoom = 1000/500 = 2.0 and
     * the page becomes 1600 tall. Nothing changes when no page size is set or a size is zero.
     */
    private void updateBaseZoom(int w, int h) {
        Point pageSize = this.maxPageSize;
        if (pageSize != null && w > 0 && h > 0) {
            int maxW = pageSize.x;
            int maxH = pageSize.y;
            // Compares the aspect ratios by cross-multiplying, so no division is needed.
            if (maxW * h > w * maxH) {
                this.baseZoom = (1.0F * w / maxW);
            } else {
                this.baseZoom = (1.0F * h / maxH);
            }
            Logger.i(TAG, "mZoom = " + this.baseZoom);
        }
    }

    /**
     * True from the first handled drag of a gesture until ACTION_UP; it gates onScrollStart and
     * onScrollEnd.
     */
    private boolean scrolling;

    /**
     * Velocities below the system minimum are zeroed and the rest clamped to ±maxFlingVelocity. A
     * fling starts only when the scroll lies strictly inside the range on at least one axis (0 <
     * scroll < range), so at either edge this returns false. The OverScroller is bounded to
     * 0..range on each axis, and invalidateLater makes computeScroll advance it.
     */
    private boolean startFling(int velocityX, int velocityY) {
        if (Math.abs(velocityX) < minFlingVelocity) {
            velocityX = 0;
        }
        if (Math.abs(velocityY) < minFlingVelocity) {
            velocityY = 0;
        }

        int scrollX = getScrollX();
        int scrollY = getScrollY();

        boolean canFlingX = (scrollX > 0 && scrollX < getScrollRangeX());
        boolean canFlingY = (scrollY > 0 && scrollY < getScrollRangeY());
        if (!canFlingY && !canFlingX) {
            return false;
        }

        velocityX = Math.max(-maxFlingVelocity, Math.min(velocityX, maxFlingVelocity));
        velocityY = Math.max(-maxFlingVelocity, Math.min(velocityY, maxFlingVelocity));
        userScroller.fling(getScrollX(), getScrollY(),
                velocityX, velocityY,
                0, Math.max(0, getScrollRangeX()),
                0, Math.max(0, getScrollRangeY()),
                0, 0);
        invalidateLater();
        return true;
    }

    /**
     * Walks up the parent chain and returns the noteId of the nearest enclosing ZoomLayout.
     * Returns null when there is none or when it has no id set.
     */
    public static String findNoteId(View child) {
        ViewParent parent = child.getParent();
        while (parent != null) {
            if (parent instanceof ZoomLayout) {
                return ((ZoomLayout) parent).noteId;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Same defaults and listeners as the single-argument constructor, with attrs passed on to
     * init.
     */
    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoom = -1;
        baseZoom = 1;
        inkZoom = 1;
        peakZoom = 1;
        zoomEndPending = false;
        sizeListeners = new HashMap<>();
        slidingRuler = false;
        showRuler = false;
        horizontalMove = false;
        rulerLocationChanged = false;
        movingAmpBox = false;
        ampShow = false;
        maxPageSize = null;
        noteMode = EnumNoteMode.READ_ONLY;
        turnPageMode = EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY;
        tempNestedScrolling = false;
        nestedScrollActive = false;
        autoFit = true;
        mMainHandler = new Handler(Looper.getMainLooper());
        refreshPending = false;
        blocking = false;
        visibleRect = new Rect();
        childVisibleRect = new Rect();
        rotation = Surface.ROTATION_0;
        needsRedraw = false;
        scaleLocked = false;
        scaling = false;
        writing = false;
        bottomHideRange = 0;
        mFlingVX = 0;
        mFlingVY = 0;
        isDragEditDoMove = false;
        scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (slidingRuler) {
                    return false;
                }

                if (!isEnabled() || scaleLocked || ampShow) {
                    Log.i(TAG, "isEnabled:" + isEnabled() + "-mScaleLock is locked: " +
                            scaleLocked + ", mIsAmpShow = " + ampShow);
                    return false;
                }

                // Calculate final scale (block it if need)
                float newScale = zoom * detector.getScaleFactor();
                if (newScale > maxZoom * baseZoom) {
                    newScale = maxZoom * baseZoom;
                }

                if (newScale < minZoom * baseZoom) {
                    newScale = minZoom * baseZoom;
                }

                applyScale(newScale, (int) detector.getFocusX(), (int) detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (slidingRuler) {
                    return false;
                }
                scaling = true;
                // Notify everyone that scale has started
                if (scaleListener != null) {
                    scaleListener.onScaleStart();
                }

                if (userScaleListener != null) {
                    userScaleListener.onScaleStart();
                }

                if (rulerScaleListener != null) {
                    rulerScaleListener.onScaleStart();
                }

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (slidingRuler) {
                    return;
                }

                scaling = false;

                // Notify everyone that scale has finished
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(zoom);
                }
                if (rulerScaleListener != null) {
                    rulerScaleListener.onScaleEnd(zoom);
                }
                if (baseZoom <= 0) {
                    return;
                }

                final float roundedScale = zoom / baseZoom;
                if (userScaleListener != null) {
                    userScaleListener.onScaleEnd(roundedScale);
                }
            }
        };

        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                e.getActionMasked();
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                if (!userScroller.isFinished()) {
                    userScroller.abortAnimation();
                }

                if (hasScaleListener != null) {
                    hasScaleListener.onHasScale(false);
                }

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 获取当前拖动的速率
                mFlingVX = velocityX;
                mFlingVY = velocityY;

                if (NoteInputGuard.shouldInterceptTouch(noteId, noteMode, e2, ampShow)
                        && !NoteInputGuard.isLockedPage(noteId)) {
                    if (!isEnabled()) {
                        return false;
                    }

                    if (isChildOverflowing()) {
                        return false; //需要手写区域的长度超过该屏幕，手写不允许移动翻页，内容依然可以上下移动
                    }

                    ZoomLayout.this.startFling(0, (int) -velocityY);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (NoteInputGuard.shouldInterceptTouch(noteId, noteMode, e2, ampShow)
                        && !NoteInputGuard.isLockedPage(noteId)) {
                    if (ampShow &&
                            (!turnPageMode.isContinuous() || (ampOnScrollListener != null && ampOnScrollListener.getScrollPosition() == 1))) {//分页模式或者连续模式的末尾
                        scrollAmpBy(distanceX, distanceY);
                        return true;
                    }

                    if (!isEnabled()) {
                        return false;
                    }

                    if (slidingRuler) {
                        return false;
                    }

                    if (movingAmpBox) {
                        return false;
                    }

                    if (!scrolling) {
                        scrolling = true;

                        // Scroll events are only reported when the scale is not 1:1
                        if (scrollListener != null && zoom != 1f) {
                            scrollListener.onScrollStart();
                        }
                    }

                    float set3DistanceY;
                    if (isChildOverflowing() && turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
                        set3DistanceY = 0;
                    } else {
                        set3DistanceY = distanceY;
                    }

                    ZoomLayout.this.scrollClamped((int) distanceX, (int) set3DistanceY);

                    return true;
                }
                return false;
            }
        };
        init(context, attrs);
    }

    /**
     * Same as the constructors above, with a default style attribute as well.
     */
    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        zoom = -1;
        baseZoom = 1;
        inkZoom = 1;
        peakZoom = 1;
        zoomEndPending = false;
        sizeListeners = new HashMap<>();
        slidingRuler = false;
        showRuler = false;
        horizontalMove = false;
        rulerLocationChanged = false;
        movingAmpBox = false;
        ampShow = false;
        maxPageSize = null;
        noteMode = EnumNoteMode.READ_ONLY;
        turnPageMode = EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY;
        tempNestedScrolling = false;
        nestedScrollActive = false;
        autoFit = true;
        mMainHandler = new Handler(Looper.getMainLooper());
        refreshPending = false;
        blocking = false;
        visibleRect = new Rect();
        childVisibleRect = new Rect();
        rotation = Surface.ROTATION_0;
        needsRedraw = false;
        scaleLocked = false;
        scaling = false;
        writing = false;
        bottomHideRange = 0;
        mFlingVX = 0;
        mFlingVY = 0;
        isDragEditDoMove = false;
        scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (slidingRuler) {
                    return false;
                }

                if (!isEnabled() || scaleLocked || ampShow) {
                    Log.i(TAG, "isEnabled:" + isEnabled() + "-mScaleLock is locked: " +
                            scaleLocked + ", mIsAmpShow = " + ampShow);
                    return false;
                }

                // Calculate final scale (block it if need)
                float newScale = zoom * detector.getScaleFactor();
                if (newScale > maxZoom * baseZoom) {
                    newScale = maxZoom * baseZoom;
                }

                if (newScale < minZoom * baseZoom) {
                    newScale = minZoom * baseZoom;
                }

                applyScale(newScale, (int) detector.getFocusX(), (int) detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (slidingRuler) {
                    return false;
                }
                scaling = true;
                // Notify everyone that scale has started
                if (scaleListener != null) {
                    scaleListener.onScaleStart();
                }

                if (userScaleListener != null) {
                    userScaleListener.onScaleStart();
                }

                if (rulerScaleListener != null) {
                    rulerScaleListener.onScaleStart();
                }

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (slidingRuler) {
                    return;
                }

                scaling = false;

                // Notify everyone that scale has finished
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(zoom);
                }
                if (rulerScaleListener != null) {
                    rulerScaleListener.onScaleEnd(zoom);
                }
                if (baseZoom <= 0) {
                    return;
                }

                final float roundedScale = zoom / baseZoom;
                if (userScaleListener != null) {
                    userScaleListener.onScaleEnd(roundedScale);
                }
            }
        };

        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                e.getActionMasked();
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                if (!userScroller.isFinished()) {
                    userScroller.abortAnimation();
                }

                if (hasScaleListener != null) {
                    hasScaleListener.onHasScale(false);
                }

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 获取当前拖动的速率
                mFlingVX = velocityX;
                mFlingVY = velocityY;

                if (NoteInputGuard.shouldInterceptTouch(noteId, noteMode, e2, ampShow)
                        && !NoteInputGuard.isLockedPage(noteId)) {
                    if (!isEnabled()) {
                        return false;
                    }

                    if (isChildOverflowing()) {
                        return false; //需要手写区域的长度超过该屏幕，手写不允许移动翻页，内容依然可以上下移动
                    }

                    ZoomLayout.this.startFling(0, (int) -velocityY);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (NoteInputGuard.shouldInterceptTouch(noteId, noteMode, e2, ampShow)
                        && !NoteInputGuard.isLockedPage(noteId)) {
                    if (ampShow &&
                            (!turnPageMode.isContinuous() || (ampOnScrollListener != null && ampOnScrollListener.getScrollPosition() == 1))) {//分页模式或者连续模式的末尾
                        scrollAmpBy(distanceX, distanceY);
                        return true;
                    }

                    if (!isEnabled()) {
                        return false;
                    }

                    if (slidingRuler) {
                        return false;
                    }

                    if (movingAmpBox) {
                        return false;
                    }

                    if (!scrolling) {
                        scrolling = true;

                        // Scroll events are only reported when the scale is not 1:1
                        if (scrollListener != null && zoom != 1f) {
                            scrollListener.onScrollStart();
                        }
                    }

                    float set3DistanceY;
                    if (isChildOverflowing() && turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
                        set3DistanceY = 0;
                    } else {
                        set3DistanceY = distanceY;
                    }

                    ZoomLayout.this.scrollClamped((int) distanceX, (int) set3DistanceY);

                    return true;
                }
                return false;
            }
        };
        init(context, attrs);
    }

    /**
     * Built by each constructor before init, which hands it to the GestureDetector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener;
    /**
     * Has to run after the constructors create the listeners, because both detectors are built
     * from them here. Quick scale is turned off, so only two-finger pinches change the zoom. The
     * limits 1 and 5 are multipliers of baseZoom. The current multi-window state and display
     * rotation are recorded so that onConfigurationChanged can compare against them.
     */
    private void init(Context context, AttributeSet attrs2) {
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);
        scaleDetector.setQuickScaleEnabled(false);

        gestureDetector = new GestureDetector(context, gestureListener);

        userScroller = new OverScroller(getContext());
        flingHelper = new ZoomAnimator();

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // A ViewGroup skips onDraw unless this is cleared, and onDraw tracks size changes here.
        setWillNotDraw(false);

        this.minZoom = 1;
        this.maxZoom = 5;
        this.multiWindowState = MultiWindowReflectionInternal.getInstance().isMultiWindow(getActivity());
        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                rotation = display.getRotation();
            }
        }

    }

    /**
     * Set through setScaleLock; it blocks pinches and makes ensureZoomValid restore peakZoom.
     */
    private boolean scaleLocked; // Prevent user from scaling the view

    private boolean scaling;
    private boolean writing;

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener;
    /**
     * Subtracts the heights of the recycler's attached children from its own height and returns
     * true as soon as the total goes below zero. A child whose first child is a FooterView counts
     * as zero. Example: height 1000 with children of 600 and 500 gives 400, then -100, so true.
     * Any other kind of child view gives false.
     */
    private boolean isChildOverflowing() {
        if (getChildView() instanceof HnPageRecyclerView) {
            HnPageRecyclerView recyclerView = (HnPageRecyclerView) getChildView();
            int totalHeight = recyclerView.getHeight();
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                int childHeight = child.getHeight();
                if (child instanceof ViewGroup) {
                    View childChild = ((ViewGroup) child).getChildAt(0);
                    if (childChild instanceof FooterView) { //底部的 FooterView 不计入高度
                        childHeight = 0;
                    }
                }

                totalHeight -= childHeight;
                if (totalHeight < 0) {
                    return true;
                }
            }
        }

        return false;
    }

    // Calculates the content size using current zoom factor
    private int getContentHeight() {
        // Padded height scaled by zoom relative to the fit factor: height 2000, no padding,
        // baseZoom 2 and zoom 4 give 4000.
        return (int) ((getHeight() - getPaddingBottom() - getPaddingTop()) / baseZoom * zoom);
    }

    // Calculates the content size using current zoom factor
    private int getContentWidth() {
        return (int) ((getWidth() - getPaddingRight() - getPaddingLeft()) / baseZoom * zoom);
    }

    /**
     * Re-lays out the child. When the ruler is shown, it sends message 1 to the ruler handler at
     * once and message 0 one second later.
     */
    private void requestLayoutAndRuler() {
        getChildView().requestLayout();
        if (showRuler) {
            updateRulerHandler.sendEmptyMessage(1);
            updateRulerHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 刷新大小
     */
    private void refreshSize() {
        // Runs once per scheduleRefresh, from whichever comes first: the idle handler or the 500
        // ms runnable.
        if (!refreshPending) {
            return;
        }

        // Removes the idle handler when the timed runnable came first, so refreshSize does not run
        // twice.
        Looper.myQueue().removeIdleHandler(idleHandler);

        final int w = lastWidth;
        final int h = lastHeight;
        Logger.i(TAG, "refreshVisibleSize w=" + w + " h=" + h);
        View childView = getChildView();
        if (childView != null) {
            int childW = childView.getWidth();
            int childH = childView.getHeight();
            Logger.i(TAG, "refreshChildSize w=" + childW + " h=" + childH);
        }

        // Order matters: listeners get the new size before baseZoom is recomputed and the zoom
        // re-validated, and the child layout is posted last.
        lastBroadcastWidth = w;
        lastBroadcastHeight = h;
        for (SizeListener s : sizeListeners.values()) {
            s.onSizeChanged(w, h);
        }

        updateBaseZoom(w, h);
        ensureZoomValid();

        post(this::requestLayoutAndRuler);

        // Cleared last, so a scheduleRefresh call made while this runs returns early and queues
        // nothing.
        refreshPending = false;
    }

    private void requestChildLayout() {
        getChildView().requestLayout();
    }

    /**
     * Callers use the result without a null check, so a child has to be attached before gestures,
     * layout or drawing run.
     */
    private View getChildView() {
        return getChildAt(0);
    }

    /**
     * Notify all listeners
     */
    private void notifyScaleListeners() {
        // Sends each listener a complete start, scale, end sequence with the current zoom, so a
        // zoom set in code reaches them as a finished gesture.
        if (scaleListener != null) {
            scaleListener.onScaleStart();
            scaleListener.onScale(zoom);
            scaleListener.onScaleEnd(zoom);
        }
        if (needsRedraw && handler != null) {
            handler.sendEmptyMessage(0);
            needsRedraw = false;
        }
        if (rulerScaleListener != null) {
            rulerScaleListener.onScaleStart();
            rulerScaleListener.onScale(zoom);
            rulerScaleListener.onScaleEnd(zoom);
        }
    }

    /**
     * postInvalidate 可在非 UI 线程安全地请求刷新界面
     */
    private void invalidateLater() {
        ZoomLayout.this.postInvalidate();
    }

    /**
     * Splits a drag between this layout and the child: the part that keeps this layout's scroll
     * within 0..range is applied here, and the rest scrolls the child. Example: scrollY 100,
     * rangeY 150 and dy 80 give nextY 50, so this layout scrolls 50 and the child 30.
     */
    private void scrollAmpBy(float dx, float dy) {
        if (!scrolling) {
            scrolling = true;

            // Scroll events are only reported when the scale is not 1:1
            if (scrollListener != null && zoom != 1f) {
                scrollListener.onScrollStart();
            }
        }

        int mScrollX = getScrollX();
        int mScrollY = getScrollY();

        int scrollRangeX = getScrollRangeX();
        int scrollRangeY = getScrollRangeY();

        int nextX = (int) dx;
        int nextY = (int) dy;
        if (mScrollX + dx > scrollRangeX) { //右边界限制
            nextX = scrollRangeX - mScrollX;
        } else if (mScrollX + dx < 0) {
            nextX = -mScrollX;
        }
        if (mScrollY + dy > scrollRangeY) { //下边界限制
            nextY = scrollRangeY - mScrollY;
        } else if (mScrollY + dy < 0) {
            nextY = -mScrollY;
        }
        ZoomLayout.this.scrollClamped(nextX, nextY);
        getChildView().scrollBy((int) (dx - nextX), (int) (dy - nextY));
        // Gives the recycler the direction and marks it as dragging, so it treats the forwarded
        // movement as a user drag.
        if (getChildView() instanceof HnPageRecyclerView) {
            ((HnPageRecyclerView) getChildView()).updateScrollDirection(dx, dy);
            ((HnPageRecyclerView) getChildView()).setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
        }
    }

    // Changes the current zoom factor
    private void applyScale(float newScale, int focusX, int focusY) {
        // Stored for reapplyScale and onLayout, which re-apply the zoom with the same focus.
        this.focusX = focusX;
        this.focusY = focusY;
        float oldScale = zoom;

        zoom = newScale;
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // Fractional change in zoom. Multiplying the content position under the focus by it gives
        // the scroll shift that keeps that point in place. Example: zoom 2 to 3 with scrollX 100
        // and focusX 200 gives change 0.5, shift 150 and new scrollX 250; in both cases the
        // unscaled point is 150, since (100+200)/2 = (250+200)/3. When the zoom is unchanged the
        // shift is 0.
        float changeZoom = (newScale / oldScale - 1);

        // 设置scale的基点为：0,0， 直接使用setScale自身的机制
        getChildView().setPivotX(0);
        getChildView().setPivotY(0);
        getChildView().setScaleX(newScale);
        getChildView().setScaleY(newScale);


        // scrollClamped also clamps to the new ranges, so near the edges the focus point can
        // drift.
        ZoomLayout.this.scrollClamped((int) ((scrollX + focusX) * changeZoom), (int) ((scrollY + focusY) * changeZoom));

        if (scaleListener != null) {
            scaleListener.onScale(newScale);
        }
        if (userScaleListener != null) {
            userScaleListener.onScale(newScale / baseZoom);
            // peakZoom records only relative values of at least 1, and only while a user listener
            // is set.
            if (newScale / baseZoom >= 1) {
                peakZoom = newScale / baseZoom;
            }
        }

        // 通知尺子控件进行缩放，传递进去的是zoom
        if (rulerScaleListener != null) {
            rulerScaleListener.onScale(newScale);
        }
        Logger.d(TAG, "setScale = " + newScale);
        ZoomLayout.this.invalidateLater();
    }

    /**
     * Called by the framework while drawing; each invalidateLater during a fling brings it back
     * for the next step.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();

        // While the zoom animator advances, its current value is applied as the zoom, with its
        // from and to values passed as the focus coordinates.
        if (flingHelper.update()) {
            applyScale(flingHelper.getCurrentValue(), flingHelper.getFromValue(), flingHelper.getToValue());
        }

        if (zoomEndPending && flingHelper.isFinished()) {
            zoomEndPending = false;
            if (scaleListener != null) {
                scaleListener.onScaleEnd(zoom);
            }
            if (userScaleListener != null) {
                userScaleListener.onScaleEnd(zoom * baseZoom);
            }
            if (rulerScaleListener != null) {
                rulerScaleListener.onScaleEnd(zoom);
            }
        }

        // Turns the scroller's absolute position into a delta for scrollClamped, so a fling obeys
        // the same bounds and listener calls as a drag.
        if (userScroller.computeScrollOffset()) {
            int finalX = getScrollX();
            int finalY = getScrollY();
            int dx = userScroller.getCurrX();
            int dy = userScroller.getCurrY();
            if (finalX != dx || finalY != dy) {
                ZoomLayout.this.scrollClamped(dx - finalX, dy - finalY);
            }

            // Keeps asking for frames until the fling ends.
            if (!userScroller.isFinished()) {
                invalidateLater();
            }
        }
    }

    /**
     * Positive direction: there is room left below the range. Negative direction: the offset is
     * above 0. With a zero range both return false.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (direction > 0) {
            return getScrollX() < getScrollRangeX();
        } else {
            return getScrollX() > 0 && getScrollRangeX() > 0;
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction > 0) {
            return getScrollY() < getScrollRangeY();
        } else {
            return getScrollY() > 0 && getScrollRangeY() > 0;
        }
    }

    /**
     * The gesture detectors see each event before the children do. A pinch or pan here does not
     * stop the child from also getting the event unless ampShow holds it back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is swallowed while ink restoration runs for this note.
        if (ToolBoxParamsManager.getInstance().isInkRestorationRunning(noteId)) {
            return true;
        }
        // 非连续翻页模式下忽略未知工具类型的事件
        if (turnPageMode != EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
            // Only the tool type of the first pointer is checked.
            if (ev.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
                return true;
            }
        }
        if (blocking) {
           return super.dispatchTouchEvent(ev);
        } else {
            gestureDetector.onTouchEvent(ev);
            scaleDetector.onTouchEvent(ev);
                // Handle scrolling event (touch has been released)
            if (ev.getAction() == MotionEvent.ACTION_UP && scrolling) {
                    scrolling = false;

                    // Scroll events are only reported when the scale is not 1:1
                    if (scrollListener != null && zoom != 1f) {
                        scrollListener.onScrollEnd();
                    }
                // On release after a split drag, the recorded fling velocity is handed to the
                // recycler, negated as in onFling. If the recycler declines the fling, its scroll
                // state is set back to idle.
                if (ampShow && !(turnPageMode.isContinuous() &&
                        (ampOnScrollListener == null || ampOnScrollListener.getScrollPosition() != 1))) {//分页模式或者连续模式的末尾
                    if ((getChildView() instanceof RecyclerView) &&
                            !((HnPageRecyclerView)getChildView()).fling((int) -mFlingVX, (int) -mFlingVY)) {
                        ((HnPageRecyclerView)getChildView()).setScrollState(RecyclerView.SCROLL_STATE_IDLE);
                    }
                }
            }
            // In the same ampShow cases the event is consumed here and never reaches the children.
            // In continuous mode before position 1 it falls through to them.
            if (ampShow) {
                if (!turnPageMode.isContinuous()) {
                    return true;
                } else {
                    if (!(ampOnScrollListener != null && ampOnScrollListener.getScrollPosition() == 1)) {//没有到达尾部
                        //允许下发到子view
                    } else {
                        return true;
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Created in init; computeScroll applies its values while update() returns true.
     */
    private ZoomAnimator flingHelper;

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
    }

    /**
     * Accepts nested scrolling only when the recycler's content is taller than the recycler or
     * tempNestedScrolling is set; otherwise the child scrolls alone.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return isChildOverflowing() || tempNestedScrolling;
    }

    @Override
    public void onStopNestedScroll(@NonNull View child, int type) {
        // The end callback is sent only after onNestedScroll has sent a matching start.
        if (nestedScrollActive) {
            // Allow scroll events when the scale is 1:1
            if (scrollListener != null) {
                scrollListener.onScrollEnd();
                nestedScrollActive = false;
            }
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Only the part the child could not consume moves this layout.
        if (dxUnconsumed != 0 || dyUnconsumed != 0) {
            // If any unconsumed direction is already at its limit, the whole event is dropped,
            // including the movement on the other axis.
            if ((dyUnconsumed > 0 && !canScrollVertically(1))
                    || (dyUnconsumed < 0 && !canScrollVertically(-1))
                    || (dxUnconsumed > 0 && !canScrollHorizontally(1))
                    || (dxUnconsumed < 0 && !canScrollHorizontally(-1))) {
                Logger.i(TAG, "zoom can not nested scroll");
                return;
            }

            // Allow scroll events when the scale is 1:1
            if (!nestedScrollActive && scrollListener != null) {
                nestedScrollActive = true;
                scrollListener.onScrollStart();
            }

            // 嵌套滚动的距离未考虑当前缩放比，开启tempNestedScrolling时按缩放比修正

            if (tempNestedScrolling) {
                dxUnconsumed = (int) (dxUnconsumed * zoom);
                dyUnconsumed = (int) (dyUnconsumed * zoom);
            }

            scrollClamped(dxUnconsumed, dyUnconsumed);
        }
    }

    public void setTempNestedScrolling(boolean tempNestedScrolling) {
        this.tempNestedScrolling = tempNestedScrolling;
    }

    /**
     * Scrolls by zero, which clamps the current offset into the present ranges and notifies the
     * listeners.
     */
    public void resetScroll() {
        scrollClamped(0, 0);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The state codes come from MultiWindowReflectionInternal and are compared below as raw
        // values.
        int state = MultiWindowReflectionInternal.getInstance().isMultiWindow(getActivity());
        if (context != null) {
            WindowManager wm = context.getSystemService(WindowManager.class);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                int disPlayRotation = Surface.ROTATION_0;
                if (display != null) {
                    disPlayRotation = display.getRotation();
                }
                // On a rotation the ruler gets message 1 and then message 0 a second later, the
                // same pair that requestLayoutAndRuler sends.
                if (disPlayRotation != rotation && updateRulerHandler != null) {
                    updateRulerHandler.sendEmptyMessage(1);
                    updateRulerHandler.sendEmptyMessageDelayed(0, 1000);
                    this.rotation = disPlayRotation;
                }
            }
        }
        // A state of 102, before or after the change, sends message 1001 to the ruler handler.
        if ((multiWindowState == 102 || state == 102) && updateRulerHandler != null) {
            updateRulerHandler.sendEmptyMessage(1001);
        }
        // On a state change, a foldable in display mode 1 stops auto-fitting, and states 1 or 100
        // set needsRedraw for the next notifyScaleListeners.
        if (multiWindowState != state) {
            if (FoldScreenReflectionInternal.getInstance().isFoldable() && FoldScreenReflectionInternal.getInstance().getDisplayMode() == 1) {
                disableAutoFit();
            }
            if (state == 1 || state == 100) {
                needsRedraw = true;
            }
            multiWindowState = state;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Marks the child clickable on every draw.
        getChildView().setClickable(true);
        // A change in the child's or this view's size since the last draw leads to one more
        // invalidate; needsLayout is cleared here.
        if (lastChildWidth != getChildView().getWidth()
                || lastChildHeight != getChildView().getHeight()
                || lastSelfWidth != getWidth()
                || lastSelfHeight != getHeight()
        ) {
            needsLayout = true;
        }
        lastChildWidth = getChildView().getWidth();
        lastChildHeight = getChildView().getHeight();
        lastSelfWidth = getWidth();
        lastSelfHeight = getHeight();

        if (needsLayout) {
            needsLayout = false;
            invalidateLater();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // When needsLayout is still set at layout time, the current zoom is re-applied to the
        // child with the stored focus.
        if (needsLayout) {
            applyScale(zoom, focusX, focusY);
            needsLayout = false;
        }
        // Keeps the child anchored at the top-left corner, the same origin used as the scale
        // pivot.
        setGravity(Gravity.START | Gravity.TOP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.i(TAG, "onSizeChanged  w=" + w + " h=" + h);
        // A width of 1 is skipped entirely.
        if (w == 1) {
            return;
        }
        // Clamps the scroll offset into the ranges for the new size.
        resetScroll();

        // A refresh is scheduled only when the width changed or the height grew. A height that
        // only shrinks, for example 2000 to 1500 at the same width, keeps lastHeight and schedules
        // nothing.
        if (lastWidth != w || lastHeight < h) {
            lastWidth = w;
            lastHeight = h;
            // When both sizes change from a real earlier size, auto-fit is turned off, so the
            // refresh's zoomToMinScale refits the zoom to the new width.
            if (w != oldw && h != oldh && oldw != 0 && oldh != 0) {
                Logger.i(TAG, "onSizeChanged  w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
                autoFit = false;
            }
            scheduleRefresh();
        }
    }

    /**
     * Timed fallback posted by scheduleRefresh.
     */
    private final Runnable refreshRunnable = () -> refreshSize();

    /**
     * Merges requests: while a refresh is pending, further calls do nothing. The idle handler is
     * added to the calling thread's queue, while the fallback runs on the main looper and
     * refreshSize removes the handler from its own thread's queue; the two paths meet only when
     * this is called on the main thread.
     */
    public void scheduleRefresh() {
        if (refreshPending) {
            return;
        }
        refreshPending = true;

        // We will do the real refresh in the idle of the main thread
        Looper.myQueue().addIdleHandler(idleHandler);

        // But at most delay the refresh for 500 ms
        mMainHandler.postDelayed(refreshRunnable, 500);
    }

    /**
     * Runs the refresh at the first idle moment and cancels the fallback. Returning false removes
     * this handler after one run.
     */
    private final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            mMainHandler.removeCallbacks(refreshRunnable);
            refreshRunnable.run();
            return false;
        }
    };

    /**
     * Applies the stored zoom, for example after setCurrentZoom. With an unchanged zoom the scroll
     * shift is 0, but the offset is still clamped.
     */
    public void reapplyScale() {
        applyScale(zoom, focusX, focusY);
    }

    /**
     * Drops the listener and handler references and clears the handler's pending messages. The
     * detectors keep the listener objects they were built with, so later touches can still reach
     * those callbacks.
     */
    public void release() {
        if (scaleListener != null) {
            scaleListener = null;
        }
        if (hasScaleListener != null) {
            hasScaleListener = null;
        }
        if (scrollListener != null) {
            scrollListener = null;
        }
        if (ampOnScrollListener != null) {
            ampOnScrollListener = null;
        }
        if (onBindScrollBarListener != null) {
            onBindScrollBarListener = null;
        }
        if (userScaleListener != null) {
            userScaleListener = null;
        }
        if (gestureListener != null) {
            gestureListener = null;
        }
        if (rulerScaleListener != null) {
            rulerScaleListener = null;
        }
        sizeListeners.clear();
        if (scaleGestureListener != null) {
            scaleGestureListener = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Scales the requested rectangle by zoom, adds a 40 dp bottom margin and compares it with the
     * child's local visible area. If the rectangle reaches below that area, the child is moved up
     * by a negative top, at most far enough to bring the child's scaled bottom to the visible
     * bottom. Example: visible bottom 1000, rectangle bottom 1200 and child bottom 900 at zoom 1.5
     * (1350) give max(-200, -350) = -200. Returns true when the child moved; a fully visible
     * rectangle instead sends a scroll start, scroll and end sequence and returns false.
     */
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        visibleRect.set(rectangle);
        if (getChildView() instanceof ViewGroup) {
            // Undoes any earlier shift before measuring.
            if (getChildView().getTop() != 0) {
                getChildView().setTop(0);
            }
            visibleRect.left *= zoom;
            visibleRect.top *= zoom;
            visibleRect.right *= zoom;
            visibleRect.bottom *= zoom;
            getChildView().getLocalVisibleRect(childVisibleRect);
            visibleRect.bottom += Utils.dipToPx(context, 40f);

            if (!childVisibleRect.contains(visibleRect)) {
                if (visibleRect.bottom >= childVisibleRect.bottom) {
                    // 底部被遮挡,将子view进行上移
                    int top = (int) Math.max(childVisibleRect.bottom - visibleRect.bottom,
                            childVisibleRect.bottom - getChildView().getBottom() * zoom);

                    // During a drag-edit move the saved top is reused and not overwritten.
                    if (isDragEditDoMove) {
                        top = savedTop;
                    }

                    getChildView().setTop(top);
                    if (!isDragEditDoMove) {
                        savedTop = top;
                    }
                } else if (visibleRect.bottom <= childVisibleRect.top) {
                    // 顶部被遮挡，将子view进行下移
                    getChildView().setTop(childVisibleRect.top - visibleRect.top);
                }
                return true;
            } else {
                if (scrollListener != null) {
                    scrollListener.onScrollStart();
                    scrollListener.onScroll();
                    scrollListener.onScrollEnd();
                }
            }
        }

        return false;
    }

    public void setAmpOnScrollListener(ScrollBarListener scrollBarListener) {
        this.ampOnScrollListener = scrollBarListener;
    }

    @Override
    public void setBlocking(boolean isBlocking) {
        this.blocking = isBlocking;
    }

    /**
     * Changes the vertical range, so the offset is clamped again at once.
     */
    public void setBottomHideRange(int bottomHide) {
        bottomHideRange = bottomHide;
        resetScroll();
    }

    /**
     * Stores the zoom without touching the child; reapplyScale applies it.
     */
    public void setCurrentZoom(float currentZoom) {
        zoom = currentZoom;
    }

    public void setDragEditIsDoMove(boolean IsDoMove) {
        isDragEditDoMove = IsDoMove;
    }

    public void setEnumTurnPageMode(EnumTurnPageMode turnPageMode) {
        this.turnPageMode = turnPageMode;
        if (getIsShowRuler() && updateRulerHandler != null) {
            updateRulerHandler.sendEmptyMessage(0);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * While set, pinches are refused and drags and touch dispatch are routed as in
     * dispatchTouchEvent and onScroll.
     */
    public void setIsAmpShow(boolean isShow) {
        this.ampShow = isShow;
    }

    /**
     * While set, normal drags do not scroll this layout.
     */
    public void setIsMovingAmpBox(boolean movingAmpBox) {
        this.movingAmpBox = movingAmpBox;
    }

    public void setIsSRulerLocationChange(boolean rulerLocationChange) {
        this.rulerLocationChanged = rulerLocationChange;
    }

    public void setIsShowRuler(boolean isShow) {
        this.showRuler = isShow;
    }

    /**
     * While set, pinch callbacks and drags are ignored.
     */
    public void setIsSlidingRuler(boolean slidingRuler) {
        this.slidingRuler = slidingRuler;
    }

    public void setIsWriting(boolean isWriting) {
        this.writing = isWriting;
    }

    /**
     * Recomputes baseZoom from the current size. The zoom itself stays as it is until
     * ensureZoomValid or zoomToMinScale runs.
     */
    public void setMaxPageSize(Point maxPageSize) {
        this.maxPageSize = maxPageSize;
        Logger.i(TAG, "setMaxPageSize = " + maxPageSize);
        updateBaseZoom(getWidth(), getHeight());
        post(this::requestChildLayout);
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setNoteMode(EnumNoteMode noteMode) {
        this.noteMode = noteMode;
    }

    public void setOnBindScrollBarListener(ScrollBarListener onScrollListener) {
        this.onBindScrollBarListener = onScrollListener;
    }

    public void setOnHasScaleListener(ZoomLayout.HasScaleListener listener) {
        hasScaleListener = listener;
    }

    public void setOnScaleListener(ZoomListener pageScalelistener) {
        this.scaleListener = pageScalelistener;
    }

    public void setOnScrollListener(ScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    /**
     * 用户外部PageView自定义接口
     */
    public void setOnUserScaleListener(ZoomListener userscalelistener) {
        this.userScaleListener = userscalelistener;
    }

    public void setPageViewMatrix(Matrix pageViewMatrix) {
        this.pageViewMatrix = pageViewMatrix;
    }

    /**
     * ruler的缩放监听
     */
    public void setRulerScaleListener(ZoomListener rulerScaleListener) {
        this.rulerScaleListener = rulerScaleListener;
    }

    /**
     * A null argument throws on unboxing.
     */
    public void setScaleLock(Boolean scaleLock) {
        this.scaleLocked = scaleLock;
    }

    public void setUpdateRulerHandler(Handler handler) {
        this.updateRulerHandler = handler;
    }

    public boolean getIsAmpShow() {
        return ampShow;
    }

    public ScrollBarListener getAmpOnScrollListener() {
        return ampOnScrollListener;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public boolean getIsShowRuler() {
        return showRuler;
    }

    public ScrollBarListener getOnBindScrollBarListener() {
        return onBindScrollBarListener;
    }

    public Matrix getPageViewMatrix() {
        return pageViewMatrix;
    }

    public boolean getScaleLock() {
        return scaleLocked;
    }

    /**
     * Horizontal overflow of the zoomed content beyond the padded width, or 0 when it fits.
     */
    public int getScrollRangeX() {
        int vWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        int cWidth = getContentWidth();
        return Math.max(cWidth - vWidth, 0);
    }

    /**
     * Example: content 4000, height 2000 and bottomHideRange 100 give 4000 - 1900 = 2100.
     */
    public int getScrollRangeY() {
        int vHeight = getHeight() - getPaddingBottom() - getPaddingTop() - bottomHideRange;
        return Math.max(getContentHeight() - vHeight, 0);
    }

    public Handler getUpdateRulerHandler() {
        return updateRulerHandler;
    }

    /**
     * Returns the fit factor baseZoom, not the applied zoom, which getCurrentZoom returns.
     */
    public float getZoom() {
        return baseZoom;
    }

    private float inkZoom;

    /**
     * Only stored and returned here.
     */
    public float getmZoomInk() {
        return inkZoom;
    }


    public void setmZoomInk(float zoom) {
        this.inkZoom = zoom;
    }

    /**
     * When true, scrollClamped allows the full horizontal range and skips the centred bounds.
     */
    public void setmIsHorizantalMove(boolean horizantalMove) {
        this.horizontalMove = horizantalMove;
    }

    /**
     * Records the measured size without scheduling a refresh; the next refreshSize or
     * zoomToMinScale uses it.
     */
    public void updateMeasuredSize() {
        if ((getMeasuredWidth() != lastWidth)
                || (getMeasuredHeight() != lastHeight)) {
            lastWidth = getMeasuredWidth();
            lastHeight = getMeasuredHeight();
        }
    }


    /**
     * 在可滚动范围内滚动
     *
     * @param dx 需要偏移的x
     * @param dy 需要偏移的y
     */
    public void scrollClamped(int dx, int dy) {
        // The target is the current offset plus the delta, clamped below.
        int newX = getScrollX() + dx;
        int newY = getScrollY() + dy;

        int rightScrollRange = getScrollRangeX();
        int buttonScrollRange = getScrollRangeY();

        int leftScrollRange = 0;
        // With a page size set and horizontal moving off, the horizontal bounds are centred on the
        // middle of the range and span only the page's overflow beyond the view. Example: range
        // 600 and overflow 200 give bounds 200..400. With no overflow both bounds are 300, so x is
        // held at the centre.
        if (maxPageSize != null && !horizontalMove) {
            int viewWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            float realPageWidth = maxPageSize.x * zoom;
            float subWidth = Math.max(realPageWidth - viewWidth, 0);
            rightScrollRange = (int) ((rightScrollRange + subWidth) / 2.0);
            leftScrollRange = (int) ((getScrollRangeX() - subWidth) / 2.0);
        }

        if (newX > rightScrollRange) {
            newX = rightScrollRange;
        }
        if (newX < leftScrollRange) {
            newX = leftScrollRange;
        }
        if (newY > buttonScrollRange) {
            newY = buttonScrollRange;
        }
        if (newY < 0) {
            newY = 0;
        }
        Logger.d(TAG, "newScrollX = " + newX + " ,newScrollY = " + newY);

        // Deltas actually applied, which can be smaller than requested or zero.
        int scrollX = newX - getScrollX();
        int scrollY = newY - getScrollY();
        //在scrollTo之前通知这两个监听
        if (ampOnScrollListener != null) {
            // Scroll-bar listeners hear only non-zero moves, always with isScale true, and before
            // scrollTo runs.
            if (scrollX != 0 || scrollY != 0) {
                ampOnScrollListener.onScrollBy(scrollX, scrollY, true);
            }
        }
        if (onBindScrollBarListener != null) {
            if (scrollX != 0 || scrollY != 0) {
                onBindScrollBarListener.onScrollBy(scrollX, scrollY, true);
            }
        }
        scrollTo(newX, newY);
        // Allow scroll events when the scale is 1:1
        if (scrollListener != null) {
            // onScroll is sent on every call, including calls that move nothing.
            scrollListener.onScroll();
        }

        if (getIsShowRuler() && updateRulerHandler != null) {
            updateRulerHandler.sendEmptyMessage(0);
        }
    }

    // 放缩到最小值
    public void zoomToMinScale() {
        // Needs a page size and a known lastWidth. With autoFit set and a positive zoom the
        // current zoom is kept; otherwise the zoom becomes lastWidth / page width and autoFit is
        // set back on. The result is clamped to minZoom*baseZoom .. maxZoom*baseZoom and applied
        // with focus 0,0. Example: lastWidth 1080 and page width 540 give 2.0; with baseZoom 2 the
        // range is 2..10, so the zoom is 2.
        Logger.i(TAG, "zoomToMinScale");
        Point pageSize = this.maxPageSize;
        if (pageSize == null || pageSize.x == 0 || pageSize.y == 0 || lastWidth == 0) {
            return;
        }
        float wZoom = 1.0F * (float) lastWidth / pageSize.x;
        float mZoom;
        // The starting zoom of -1 fails this test, so the first call always fits to width.
        if (zoom > 0 && autoFit) {
            mZoom = zoom;
        } else {
            mZoom = wZoom;
            if (!autoFit) {
                autoFit = true;
            }
        }
        if (mZoom > maxZoom * baseZoom) {
            mZoom = maxZoom * baseZoom;
        }
        if (mZoom < minZoom * baseZoom) {
            mZoom = minZoom * baseZoom;
        }
        zoom = mZoom;
        applyScale(zoom, 0, 0);

        notifyScaleListeners();
    }


    /**
     * Consumes nothing before the child scrolls; only onNestedScroll moves this layout.
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
    }

    public boolean isScaling() {
        return scaling;
    }

    public Activity getActivity() {
        return Utils.getActivityFromView(this);
    }

    /**
     * 关闭自适应
     */
    public void disableAutoFit() {
        autoFit = false;
    }

    public EnumTurnPageMode getEnumTurnPageMode() {
        return turnPageMode;
    }

    /**
     * While scale is locked, the last peak relative zoom is re-applied against the current
     * baseZoom, and notifyScaleListeners asks for a redraw; otherwise zoomToMinScale chooses the
     * zoom. Example: peakZoom 1.5 with baseZoom 2 re-applies zoom 3.
     */
    public void ensureZoomValid() {
        if (scaleLocked) {
            Log.i(TAG, "scale locked, ensure scale value no change");
            applyScale(peakZoom * baseZoom, 0, 0);
            needsRedraw = true;
            notifyScaleListeners();
        } else {
            zoomToMinScale();
        }
    }
}
