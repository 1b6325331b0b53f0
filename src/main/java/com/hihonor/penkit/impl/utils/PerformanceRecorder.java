/*
 * Records wall-clock start and finish times of save, load and clear operations in one shared
 * static array, and turns each start/finish pair into an elapsed time in milliseconds. The
 * matching onStart method is expected to run before onFinish. The getters subtract start from
 * finish and clamp zero or negative results to 0. initializeRecord swaps in a fresh zeroed array,
 * which resets all three durations.
 */
package com.hihonor.penkit.impl.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PerformanceRecorder utility class
 *
 */
public class PerformanceRecorder {
    /**
     * CaptureInfoIndex
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface CaptureInfoIndex {
        /**
         * Each constant is a slot index into captureTimeInfo and MAX is the array length, so a new
         * slot must be numbered below MAX and MAX raised to match.
         */
        int SAVE_START_TIME = 0;

        int SAVE_FINISH_TIME = 1;

        int LOAD_START_TIME = 2;

        int LOAD_FINISH_TIME = 3;

        int CLEAR_START_TIME = 4;

        int CLEAR_FINISH_TIME = 5;

        int MAX = 6;
    }

    /**
     * Holds six epoch-millisecond timestamps, each 0 until its onStart/onFinish method writes it.
     */
    private static long[] captureTimeInfo = new long[CaptureInfoIndex.MAX];

    private PerformanceRecorder() {
    }

    /**
     * Clamps zero or negative differences to 0. For example, a finish still at 0 with a start of
     * 1700 gives -1700, which is returned as 0.
     */
    private static long checkNegative(long value) {
        if (value <= 0) {
            return 0;
        }
        return value;
    }

    public static long getClearTime() {
        return checkNegative(captureTimeInfo[CaptureInfoIndex.CLEAR_FINISH_TIME]
                - captureTimeInfo[CaptureInfoIndex.CLEAR_START_TIME]);
    }

    public static long getLoadTime() {
        return checkNegative(captureTimeInfo[CaptureInfoIndex.LOAD_FINISH_TIME]
                - captureTimeInfo[CaptureInfoIndex.LOAD_START_TIME]);
    }

    public static long getSaveTime() {
        return checkNegative(captureTimeInfo[CaptureInfoIndex.SAVE_FINISH_TIME]
                - captureTimeInfo[CaptureInfoIndex.SAVE_START_TIME]);
    }

    public static void initializeRecord() {
        // Replaces the array rather than zeroing it in place.
        captureTimeInfo = new long[CaptureInfoIndex.MAX];
    }

    public static void onFinishClear() {
        captureTimeInfo[CaptureInfoIndex.CLEAR_FINISH_TIME] = System.currentTimeMillis();
    }

    public static void onFinishLoad() {
        captureTimeInfo[CaptureInfoIndex.LOAD_FINISH_TIME] = System.currentTimeMillis();
    }

    public static void onFinishSave() {
        captureTimeInfo[CaptureInfoIndex.SAVE_FINISH_TIME] = System.currentTimeMillis();
    }

    public static void onStartClear() {
        captureTimeInfo[CaptureInfoIndex.CLEAR_START_TIME] = System.currentTimeMillis();
    }

    public static void onStartLoad() {
        captureTimeInfo[CaptureInfoIndex.LOAD_START_TIME] = System.currentTimeMillis();
    }

    public static void onStartSave() {
        captureTimeInfo[CaptureInfoIndex.SAVE_START_TIME] = System.currentTimeMillis();
    }

}
