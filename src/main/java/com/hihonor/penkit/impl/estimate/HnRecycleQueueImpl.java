/*
 * Keeps a fixed ring buffer of recent stylus samples (x, y, pressure, event time) for stroke
 * prediction. fill appends a batch of motion events. It restarts the buffer when a sample arrives
 * more than 17 ms after the newest stored one, and drops head samples more than 250 ms older than
 * each new sample. It also adds up the path length between consecutive samples. Protected getters
 * expose the raw arrays, head index, size, distance and slow-start flag to code in the package or
 * subclasses. Callers call clear between independent strokes.
 */
package com.hihonor.penkit.impl.estimate;

import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.stylus.penengine.estimate.HnMotionEventInfo;
import com.hihonor.stylus.penengine.estimate.IHnRecycleQueue;
import com.hihonor.stylus.penengine.feature.IFeature;

import java.util.List;

/**
 * HnRecycleQueue
 */
public class HnRecycleQueueImpl implements IHnRecycleQueue, IFeature {
    private static final String TAG = HnRecycleQueueImpl.class.getSimpleName();

    private static final int ERROR_CODE = -1;

    /**
     * Capacity of each parallel array; indices wrap modulo this value.
     */
    private static final int MAX_LIST_SIZE = 120;

    private static final long POINTER_TIME_INTERVAL = 250;

    private static final long MAX_POINT_INTERVAL = 17;

    private static final int WRITING_INTERVAL = 800;

    private static final float LIMIT_MIN_DIFF = 0.5f;

    private final float[] mAxisXs = new float[MAX_LIST_SIZE];

    private final float[] mAxisYs = new float[MAX_LIST_SIZE];

    private final float[] mPressures = new float[MAX_LIST_SIZE];

    private final long[] mTimes = new long[MAX_LIST_SIZE];

    /**
     * Index of the oldest stored sample. end is the slot the next sample goes into, so start ==
     * end means either empty or full, and queueSize tells them apart.
     */
    private int start = 0;

    private int end = 0;

    private int queueSize = 0;

    /**
     * Only grows until clear. Dropping head samples does not subtract from it, so it covers every
     * sample appended since the last reset.
     */
    private float sumDistance = 0;

    /**
     * Not reset by clear, so the slow-start check can compare a new stroke with the end of the
     * previous batch.
     */
    private long lastTime = 0;

    private boolean isNeedSlowStart = false;

    private boolean isFirstTime = true;

    protected float[] getX() {
        return mAxisXs;
    }

    protected float[] getY() {
        return mAxisYs;
    }

    protected long[] getT() {
        return mTimes;
    }

    protected float[] getPress() {
        return mPressures;
    }

    protected int getStart() {
        return start;
    }

    protected int getQueueSize() {
        return queueSize;
    }

    protected float getSumDistance() {
        return sumDistance;
    }

    protected boolean isIsNeedSlowStart() {
        return isNeedSlowStart;
    }

    /**
     * 循环队列中的下一个元素
     *
     * @param current 当前元素
     * @return 下一个元素
     */
    protected static int calcNext(int current) {
        // Wraps at capacity, e.g. 119 becomes 0.
        return (current + 1) % MAX_LIST_SIZE;
    }

    private static int calcPre(int current) {
        // Adding the capacity first keeps the operand non-negative, so 0 maps to 119 instead of
        // -1.
        return (current + MAX_LIST_SIZE - 1) % MAX_LIST_SIZE;
    }

    private void dump() {
        int index = this.start;
        for (int i = 0; i < queueSize; i++) {
            Logger.i(TAG, "i:" + (i + 1) + ", X:" + mAxisXs[index] + ", Y:"
                    + mAxisYs[index] + ", time:" + mTimes[index] + ", press:" + mPressures[index]);
            index = calcNext(index);
        }
    }

    @Override
    public void clear() {
        start = 0;
        end = 0;
        queueSize = 0;
        sumDistance = 0f;
        isFirstTime = true;
    }

    @Override
    public int fill(List<HnMotionEventInfo> hnMotionEventInfoList) {
        // An empty batch returns -1 and leaves the buffer unchanged.
        if (hnMotionEventInfoList.isEmpty()) {
            return ERROR_CODE;
        }

        long newStart = hnMotionEventInfoList.get(0).getEventTime();
        // calcPre(end) is the newest stored sample; a gap over 17 ms means a new stroke.
        if (queueSize > 0 && newStart - mTimes[calcPre(end)] > MAX_POINT_INTERVAL) {
            clear();
        }

        if (isFirstTime) {
            // Example: the previous batch ended at 1000 ms and this one starts at 1500 ms; 500 <
            // 800, so slow start is needed.
            isNeedSlowStart = newStart - lastTime < WRITING_INTERVAL;
            isFirstTime = false;
        }
        lastTime = hnMotionEventInfoList.get(hnMotionEventInfoList.size() - 1).getEventTime();

        for (HnMotionEventInfo hnMotionEventInfo : hnMotionEventInfoList) {
            if (queueSize > 0) {
                float preX = mAxisXs[calcPre(end)];
                float preY = mAxisYs[calcPre(end)];
                long preT = mTimes[calcPre(end)];
                if (hnMotionEventInfo.getEventTime() - preT > MAX_POINT_INTERVAL) {
                    clear();
                }
            }

            if (queueSize > 0) {
                // Distance from the current tail is added before the sample is stored, so the
                // first sample after a clear adds nothing.
                int preItemIndex = calcPre(end);
                sumDistance += TrajectoryPredictor.distance(hnMotionEventInfo.getX(),
                        hnMotionEventInfo.getY(), mAxisXs[preItemIndex], mAxisYs[preItemIndex]);
            }
            // When full (120 samples), the oldest one is dropped to free the slot at end.
            if (start == end) {
                if (queueSize == MAX_LIST_SIZE) {
                    start = calcNext(start);
                    queueSize--;
                }
            }

            while (queueSize > 0) {
                // Example: a new sample at 1000 ms removes a head sample at 700 ms (300 > 250) but
                // keeps one at 800 ms.
                if (hnMotionEventInfo.getEventTime() - mTimes[start] > POINTER_TIME_INTERVAL) {
                    start = calcNext(start);
                    queueSize--;
                } else {
                    break;
                }
            }

            mAxisXs[end] = hnMotionEventInfo.getX();
            mAxisYs[end] = hnMotionEventInfo.getY();
            mPressures[end] = hnMotionEventInfo.getPress();
            mTimes[end] = hnMotionEventInfo.getEventTime();
            end = calcNext(end);
            queueSize++;
        }
        return 0;
    }
}
