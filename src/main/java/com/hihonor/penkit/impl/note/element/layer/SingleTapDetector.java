/*
 * Recognises a single tap in a raw touch stream. A down arms a pending tap, a move beyond the
 * touch slop disarms it, and an up arriving within the long-press timeout is forwarded to the
 * listener's onSingleTapUp. Events must be fed in order, because down stores the position and time
 * that move and up later read.
 */
package com.hihonor.penkit.impl.note.element.layer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 轻量级单击检测器
 */
public class SingleTapDetector {
    private final GestureDetector.OnGestureListener listener;

    private final ViewConfiguration viewConfig;

    private int longPressTimeout;

    private int touchSlop;

    private boolean tapPending = false;  // 标记是否可能是单击操作
    private long downTime; // 按下事件时间戳
    private float downX, downY; // 按下时的坐标点

    public SingleTapDetector(Context context, GestureDetector.OnGestureListener listener) {
        this.listener = listener;
        this.viewConfig = ViewConfiguration.get(context);
        loadConfig();
    }

    private void loadConfig() {
        // 触摸滑动阈值
        touchSlop = viewConfig.getScaledTouchSlop();
        // The long-press timeout is a static system value in milliseconds, while the touch slop is
        // scaled for the context's display.
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * 处理触屏事件
     * @param event 触屏事件
     * @return 检测到单击时返回监听器的处理结果，否则false
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are kept so that later moves are compared in the same
                // space.
                downX = event.getRawX();
                downY = event.getRawY();
                downTime = event.getEventTime();
                tapPending = true;  // 标记可能是单击操作
                return false;

            case MotionEvent.ACTION_MOVE:
                if (tapPending) {
                    // 移动超过触摸容差时取消单击检测
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Squared distances avoid a square root. With a slop of 8, a move of (5, 5)
                    // gives 50 ≤ 64 and stays a tap, while (6, 6) gives 72 > 64 and cancels it.
                    if (dx * dx + dy * dy > touchSlop * touchSlop) {
                        tapPending = false;
                    }
                }
                return false;

            case MotionEvent.ACTION_UP:
                if (tapPending) {
                    // 检查按压时长是否小于长按阈值
                    long pressDuration = event.getEventTime() - downTime;
                    if (pressDuration < longPressTimeout) {
                        return listener.onSingleTapUp(event);
                    }
                }
                return false;

            // Cancel and pointer events return false and leave the pending flag unchanged.
            default:
                return false;
        }
    }
}
