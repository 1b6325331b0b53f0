/*
 * A RecyclerView for note pages that sizes itself and scales fling speed using the ZoomLayout's
 * zoom values. It decides on touch interception through NoteInputGuard, using the note id, note
 * mode and amp flag set by callers. Every touch passes through dispatchTouchEvent, which records
 * raw down and up points and feeds a GestureDetector whose onScroll updates the direction flags
 * that callers read through getters. setBlocking turns off interception, point tracking and the
 * stylus scroll stop together. setScrollState reaches RecyclerView's non-public method by
 * reflection.
 */
package com.hihonor.penkit.impl.note.view;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.penkit.impl.note.NoteInputGuard;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.Logger;

import ralletra.NoteEditorView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class HnPageRecyclerView extends RecyclerView implements ParentBlocker.Blockable {
    private final ZoomLayout zoomLayout;
    private final GestureDetector gestureDetector;
    private EnumNoteMode noteMode = EnumNoteMode.READ_ONLY;
    private String noteId;
    private boolean scrollingUp;
    private boolean horizontalScrolling;
    /**
     * Raw screen x and y of the latest ACTION_DOWN, zeroed on ACTION_CANCEL; the getter returns
     * this same array, so holders see later writes.
     */
    private float[] downLocation = new float[2];
    /**
     * Zeroed at each down and cancel and filled on up, so it stays 0,0 until the current gesture's
     * finger lifts.
     */
    private float[] upLocation = new float[2];
    /**
     * When true, dispatch skips point tracking, the gesture detector and the stylus stop, and
     * onInterceptTouchEvent always returns false.
     */
    private boolean blocking = false;
    private boolean ampShow = false;
    private boolean toolTypeUnknown = false;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector gives distances as previous minus current position, so a finger
            // moving down gives a negative distanceY and sets scrollingUp.
            updateScrollDirection(distanceX, distanceY);
            return false;
        }
    };

    public HnPageRecyclerView(Context context, ZoomLayout zoomLayout) {
        super(context);
        this.zoomLayout = zoomLayout;
        this.gestureDetector = new GestureDetector(context, gestureListener);
    }

    public boolean getHorizontalScrolling() {
        return horizontalScrolling;
    }

    public boolean getToolTypeUnknown() {
        return toolTypeUnknown;
    }

    public void updateScrollDirection(float distanceX, float distanceY) {
        scrollingUp = distanceY < 0;

        // The sign flips with layout direction: with distanceX = -20 (finger moving right), an LTR
        // locale sets horizontalScrolling true and an RTL locale sets it false.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL) {
            horizontalScrolling = distanceX > 0;
        } else {
            horizontalScrolling = distanceX < 0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Read before the blocking check, so the tool type reflects every event, including blocked
        // ones.
        toolTypeUnknown = ev.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN;
        if (blocking) {
            return super.dispatchTouchEvent(ev);
        }
        if (gestureDetector != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downLocation[0] = ev.getRawX();
                downLocation[1] = ev.getRawY();
                upLocation[0] = 0;
                upLocation[1] = 0;
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                upLocation[0] = ev.getRawX();
                upLocation[1] = ev.getRawY();
            }
            if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                downLocation[0] = 0;
                downLocation[1] = 0;
                upLocation[0] = 0;
                upLocation[1] = 0;
            }
            gestureDetector.onTouchEvent(ev);
        }
        // A stylus down that NoteInputGuard does not intercept halts any running fling or smooth
        // scroll before the event reaches the children.
        if (ev.getAction() == MotionEvent.ACTION_DOWN
        && ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
         && !NoteInputGuard.shouldInterceptTouch(noteId, noteMode, ev, ampShow)) {
            stopScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    public float[] getDownLocation() {
        return downLocation;
    }

    public float[] getUpLocation() {
        return upLocation;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // While a NoteEditorView adapter reports its footer as both shown and ready, flings are
        // refused and return false.
        if (getAdapter() instanceof NoteEditorView) {
            NoteEditorView adapter = (NoteEditorView) getAdapter();
            if (adapter.isFooterShown() && adapter.isFooterReady()) {
                return false;
            }
        }
        if (zoomLayout != null) {
            // Velocity is divided by currentZoom / zoom; with currentZoom 2 and zoom 1, a 3000
            // px/s fling becomes 1500.
            float scale = zoomLayout.getCurrentZoom() / zoomLayout.getZoom();
            velocityX = (int) (velocityX / scale);
            velocityY = (int) (velocityY / scale);
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (blocking) {
            return false;
        }
        // Interception goes to RecyclerView's own logic only when the guard asks for it and the
        // page is not locked; otherwise children keep the events.
        if (NoteInputGuard.shouldInterceptTouch(noteId, noteMode, event, ampShow)
            && !NoteInputGuard.isLockedPage(noteId)) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Both specs are divided by the zoom and forced to EXACTLY; with width 1080 and zoom 2 the
        // list measures 540 wide.
        float cur = zoomLayout.getZoom();

        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);

        int lastBroadcastWidth = zoomLayout.getLastBroadcastWidth();
        int lastBroadcastHeight = zoomLayout.getLastBroadcastHeight();
        // Height is raised to the last broadcast height when the width equals the broadcast width,
        // unscaled or divided by the zoom. For example, with broadcast 1080x2000, zoom 2, width
        // 540 and height 1500, height becomes 2000 and is measured as 1000.
        if (widthSize == lastBroadcastWidth && heightSize < lastBroadcastHeight) {
            heightSize = lastBroadcastHeight;
        }
        if (widthSize == (int) (lastBroadcastWidth / cur)
                && heightSize < lastBroadcastHeight) {
            heightSize = lastBroadcastHeight;
        }

        super.onMeasure(
                MeasureSpec.makeMeasureSpec((int) (widthSize / cur), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (heightSize / cur), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each move restarts nested scrolling on both axes so parents supporting nested scroll
        // receive the motion.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // enable nested scroller
            startNestedScroll(View.SCROLL_AXIS_HORIZONTAL | View.SCROLL_AXIS_VERTICAL);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void setIsAmpShow(boolean show) {
        ampShow = show;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setNoteMode(EnumNoteMode noteMode) {
        this.noteMode = noteMode;
    }

    /**
     * Failure to find or call the method is only logged, so the scroll state may stay unchanged.
     */
    public void setScrollState(int state) {
        try {
            Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
            setScrollState.setAccessible(true);
            setScrollState.invoke(this, state);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Logger.w("HnPageRecyclerView", "setScrollState: invoke fail");
        }
    }

    public boolean getScrollingUp() {
        return scrollingUp;
    }
}
