/*
 * Predicts the next few pen points of a stroke from the points buffered in a recycle queue and
 * appends them to a caller's list. predictTrajectory copies the queue tail into static history
 * arrays and computes a look-ahead cap from stroke duration, distance, speed, pressure and
 * curvature. It then backtests linear extrapolation with growing windows until the error passes
 * limitError. Finally it either extrapolates linearly (predictStraight) or resamples and extends a
 * 20-point curve through HnEstimateTools (predictCurve). Working state lives in static fields that
 * persist between calls, so both public methods are synchronized on the class. updateRefreshRate
 * sets the rate- and device-dependent thresholds the other methods read.
 */
package com.hihonor.penkit.impl.estimate;

import android.content.Context;

import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.Utils;
import com.hihonor.stylus.penengine.estimate.HnMotionEventInfo;
import com.hihonor.stylus.penengine.estimate.IHnRecycleQueue;

import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Only static members and a private constructor, so all callers share one set of state.
 */
public final class TrajectoryPredictor {
    /**
     * Capacity of the history arrays; loadHistory keeps at most this many newest points, and
     * computeMaxPredictTime also uses it as the stroke duration at which its duration factor
     * reaches 1.
     */
    private static final int MAX_LEN = 120;

    /**
     * Number of newest points kept in the recent arrays and used by each linear extrapolation in
     * predictPosition.
     */
    private static final int TAIL_LENGTH = 6;

    /**
     * Number of newest points copied into the sample arrays and fed to the curve model; curve
     * prediction needs at least this many loaded points.
     */
    private static final int RESAMPLE_COUNT = 20;

    /**
     * updateVelocityHistory reads sampleX[i + HISTORY_SIZE], so twice this value must not exceed
     * RESAMPLE_COUNT.
     */
    private static final int HISTORY_SIZE = 10;

    /**
     * Upper bound on predicted points; predictCurve reads this many rows of model output and the
     * level helpers clamp to it.
     */
    private static final int MAX_PRED = 6;

    private static final String TAG = "for";

    /**
     * Time step between curve-predicted points, rounded to the nearest integer where used;
     * predictTrajectory sets it to 3 or 4 before the helpers that read it run.
     */
    private static float sampleInterval = 2.7f;

    /**
     * Pressure ratio below which isPressureDropping stops prediction; updateRefreshRate sets it
     * per device mode.
     */
    private static float scaleThreshold = 0.7f;

    /**
     * Fractions of the peak speed that getPredictSteps compares the latest speed against.
     */
    private static final float[] levelRatios = {0.35f, 0.7f, 0.9f};

    /**
     * Supported rates; updateRefreshRate snaps to the nearest and uses its index into limitErrors
     * and initialMaxPredictTimes.
     */
    private static final float[] refreshRates = {60f, 90f, 120f};

    private static final float[] limitErrors = {5.5f, 6.0f, 6.5f};

    /**
     * The first three entries follow refreshRates; the fourth replaces the 120 Hz entry when the
     * reported device type is 1.
     */
    private static final float[] initialMaxPredictTimes = {27f, 21.5f, 27f, 22f};

    /**
     * This table and refreshRateRatios, refreshRateThresholds and refreshRateScales are read at
     * index 0 when isPadMode is set and index 1 otherwise; this one supplies minWindow.
     */
    private static final int[] refreshRateLevels = {2, 6};

    /**
     * Speed below which an entry of speedWindow counts as slow in isStraightLine.
     */
    private static float minSpeedRatio = 1.5f / 1.25f;

    private static final float[] refreshRateRatios = {1.5f / 1.25f, 1.5f / 1.0f};

    private static final float[] refreshRateThresholds = {0.7f, 0.9f};

    /**
     * Chord speed over the recent points below which isStraightLine selects linear prediction.
     */
    private static float straightSpeedThreshold = 1.5f;

    private static final float[] refreshRateScales = {1.0f, 1.8f};

    /**
     * How many of the newest points computePredictTime backtests for each window size.
     */
    private static int minWindow = refreshRateLevels[0];

    /**
     * historyX, historyY, historyTime and historyPressure hold up to MAX_LEN newest points, oldest
     * first; predictTrajectory may shift them left to drop the start of the stroke.
     */
    private static float[] historyX = new float[MAX_LEN];

    private static float[] historyY = new float[MAX_LEN];

    private static long[] historyTime = new long[MAX_LEN];

    /**
     * The recent arrays hold the TAIL_LENGTH newest points, oldest first, refreshed by every
     * successful loadHistory.
     */
    private static float[] recentX = new float[TAIL_LENGTH];

    /**
     * The sample arrays hold the RESAMPLE_COUNT newest points and are refreshed only when at least
     * that many points were loaded; otherwise they keep values from an earlier call.
     */
    private static float[] sampleX = new float[RESAMPLE_COUNT];

    /**
     * Newest half of the sample points, filled by updateVelocityHistory and used for straightness
     * and overshoot checks.
     */
    private static float[] tailX = new float[HISTORY_SIZE];

    private static float[] recentY = new float[TAIL_LENGTH];

    private static float[] sampleY = new float[RESAMPLE_COUNT];

    private static float[] tailY = new float[HISTORY_SIZE];

    private static long[] recentTime = new long[TAIL_LENGTH];

    private static long[] sampleTime = new long[RESAMPLE_COUNT];

    /**
     * Timestamps for tailX and tailY, or evenly spaced multiples of sampleInterval in pad mode.
     */
    private static float[] relativeTime = new float[HISTORY_SIZE];

    private static float[] recentPressure = new float[TAIL_LENGTH];

    private static float[] samplePressure = new float[RESAMPLE_COUNT];

    private static float[] historyPressure = new float[MAX_LEN];

    private static float[] predictedX = new float[MAX_PRED];

    private static float[] predictedY = new float[MAX_PRED];

    /**
     * Smoothed speeds over the tail points, replaced on each isStraightLine call.
     */
    private static float[] speedHistory = new float[HISTORY_SIZE];

    /**
     * Rolling window of the newest speedHistory value from each isStraightLine call, oldest first,
     * kept across strokes.
     */
    private static float[] speedWindow = new float[HISTORY_SIZE];

    private static float[] sampleSpeeds = new float[RESAMPLE_COUNT];

    /**
     * Despite the name, a rolling window of the straightness ratios from past computePredictLevel
     * calls.
     */
    private static float[] recentSpeeds = new float[HISTORY_SIZE];

    private static int[] spareCounts = new int[3];

    // Prediction error limits for estimates and actual points.
    private static float limitError = limitErrors[0];

    // Maximum forecast period.
    private static float initialMaxPredictTime = initialMaxPredictTimes[0];

    /**
     * Rate last chosen by updateRefreshRate; an unchanged new rate makes later calls return early.
     */
    private static float refreshRate = refreshRates[0];

    /**
     * Stroke distance reported by the queue; computeMaxPredictTime scales the look-ahead up to
     * full at 90.
     */
    private static float sumDistance = 0;

    /**
     * Capped level stored by computePredictLevel and passed back as the starting count on the next
     * curve prediction.
     */
    private static int predictLevel = 2;

    private static int unusedCount = 0;

    private static boolean isNeedSlowStart = false;

    /**
     * Stretches the extrapolation time in predictPosition, so a point is predicted 1.2 times as
     * far ahead as requested.
     */
    private static float curveMultiplier = 1.2f;

    private static boolean isPadMode = false;

    /**
     * Path-to-chord ratio of the loaded history from the last computeMaxPredictTime; above 1.3
     * predictTrajectory skips linear prediction.
     */
    private static float writeRatio = 1f;

    /**
     * Set by the first updateRefreshRate so later calls with an unchanged rate return early.
     */
    private static boolean isRateApplied = false;

    /**
     * Averages the 19 gaps between sample timestamps and splits into two buckets: gaps summing to
     * 57 average exactly 3, which is not below 3, so the result is 4.
     */
    private static int computeSampleInterval() {
        float total = 0;
        for (int i = 1; i < RESAMPLE_COUNT; i++) {
            total += sampleTime[i] - sampleTime[i - 1];
        }
        float average = total / (RESAMPLE_COUNT - 1);
        return average < 3 ? 3 : 4;
    }

    /**
     * Backtests linear extrapolation for one window size. For each of the newest minWindow points
     * it fits the six points ending windowSize positions earlier, predicts the pen position at
     * that point's time and measures how far the prediction lies off the line from the window's
     * first point to the real point. Returns the longest look-ahead tested if every error stays
     * under limitError, else -1; -1 also results once the window reaches before the first history
     * point.
     */
    private static long computePredictTime(int length, int windowSize) {
        float[] localX = new float[TAIL_LENGTH];
        float[] localY = new float[TAIL_LENGTH];
        long[] localTime = new long[TAIL_LENGTH];
        float maxError = 0;
        long maxDt = -1;
        for (int startIndex = length - minWindow; startIndex < length; startIndex++) {
            // Example: startIndex 10 with windowSize 1 gives points 4 to 9; windowSize 2 gives 3
            // to 8, predicting the same point two steps further ahead.
            int start = startIndex - TAIL_LENGTH - windowSize + 1;
            int end = startIndex - windowSize;
            if (start < 0) {
                return -1;  // Start index exceeds the array range.
            }
            // Prepare Historical Data
            for (int i = start; i <= end; i++) {
                localX[i - start] = historyX[i];
                localY[i - start] = historyY[i];
                localTime[i - start] = historyTime[i];
            }
            // Predict future points
            long dt = historyTime[startIndex] - historyTime[end];
            // maxDt keeps the longest gap tested, which becomes the look-ahead the caller may use.
            if (maxDt < dt) {
                maxDt = dt;
            }
            float futureX = predictPosition(localX, localTime, dt);
            float futureY = predictPosition(localY, localTime, dt);
            // Computing errors
            float base = distance(historyX[start], historyY[start], historyX[startIndex], historyY[startIndex]);
            float a = distance(futureX, futureY, historyX[start], historyY[start]);
            float b = distance(futureX, futureY, historyX[startIndex], historyY[startIndex]);
            float error;
            // When the window's first point and the real point coincide there is no line to
            // measure from, so the mean distance to both is used.
            if (base < 1e-6f) {
                error = (a + b) / 2f;
            } else {
                // Calculate the area of a triangle using Heron's formula
                float c = base;
                // Heron's formula gives the area from the three sides; twice the area over the
                // base is the height, the perpendicular distance of the prediction from that line.
                float s = (c + a + b) / 2;
                float area = (float) Math.sqrt((s - c) * s * (s - a) * (s - b));
                error = 2 * area / c;
            }
            if (maxError < error) {
                maxError = error;
            }
        }
        return maxError < limitError ? maxDt : -1;
    }

    /**
     * Linear interpolation (or linear interpolation) is often used to estimate a number between two known numbers.
     * Suppose (x0, y0) and (x1, y1) are two known values and (x, y) are between (x0, y0) and (x1, y1)
     *
     * @param x0 x0
     * @param y0 y0
     * @param x1 x1
     * @param y1 y1
     * @param x  x
     * @return result
     */
    private static float interpolate(float x0, float y0, float x1, float y1, float x) {
        float diffX = x1 - x0;
        float diffY = y1 - y0;
        // With equal x values the slope is undefined, so the midpoint of the two y values is
        // returned.
        if (Math.abs(diffX) < 1e-6f) {
            return (y0 + y1) / 2;
        }
        return y0 + (diffY / diffX) * (x - x0);
    }

    /**
     * Copies the newest queue points into the history arrays, then fills the recent and sample
     * arrays from their end. Returns the history length, or -1 when the queue is not an
     * HnRecycleQueueImpl or holds fewer than TAIL_LENGTH points.
     */
    private static int loadHistory(IHnRecycleQueue queue) {
        HnRecycleQueueImpl queueImpl = null;
        if (queue instanceof HnRecycleQueueImpl) {
            queueImpl = (HnRecycleQueueImpl) queue;
        }
        if (queueImpl == null) {
            return -1;
        }
        int count = queueImpl.getQueueSize();
        int len = count <= MAX_LEN ? count : MAX_LEN;
        if (len < TAIL_LENGTH) {
            return -1;
        }
        sumDistance = queueImpl.getSumDistance();
        isNeedSlowStart = queueImpl.isIsNeedSlowStart();
        float[] rawX = queueImpl.getX();
        float[] rawY = queueImpl.getY();
        long[] rawTime = queueImpl.getT();
        float[] rawPressure = queueImpl.getPress();
        int nowDataIndex = queueImpl.getStart();
        // Walks the whole ring from its start with calcNext so indices wrap, storing only the last
        // len entries: with 130 queued points the first 10 are skipped and the 11th lands at index
        // 0.
        for (int i = 0; i < count; i++) {
            if (i >= (count - len)) {           // Only the last len values are obtained.
                historyX[i + len - count] = rawX[nowDataIndex];
                historyY[i + len - count] = rawY[nowDataIndex];
                historyTime[i + len - count] = rawTime[nowDataIndex];
                historyPressure[i + len - count] = rawPressure[nowDataIndex];
            }
            nowDataIndex = HnRecycleQueueImpl.calcNext(nowDataIndex);
        }
        // Construct X, Y, time, and pressure prediction information based on history.
        for (int i = len - 1; i >= len - TAIL_LENGTH; i--) {
            recentX[i + TAIL_LENGTH - len] = historyX[i];
            recentY[i + TAIL_LENGTH - len] = historyY[i];
            recentTime[i + TAIL_LENGTH - len] = historyTime[i];
            recentPressure[i + TAIL_LENGTH - len] = historyPressure[i];
        }
        // With fewer than RESAMPLE_COUNT points the sample arrays keep their previous contents.
        if (len < RESAMPLE_COUNT) {
            return len;
        }

        // Construct the data matrix of the input algorithm model from the last 20 points.
        for (int i = len - 1; i >= len - RESAMPLE_COUNT; i--) {
            sampleX[i + RESAMPLE_COUNT - len] = historyX[i];
            sampleY[i + RESAMPLE_COUNT - len] = historyY[i];
            sampleTime[i + RESAMPLE_COUNT - len] = historyTime[i];
            samplePressure[i + RESAMPLE_COUNT - len] = historyPressure[i];
        }
        return len;
    }

    /**
     * Returns 1 when any speed exceeds 4, else 0.
     */
    private static int hasLargeJump(float[] speeds) {
        float maxJump = speeds[0];
        for (int i = 0, len = speeds.length; i < len; i++) {
            maxJump = Math.max(speeds[i], maxJump);
        }
        return maxJump > 4F ? 1 : 0;
    }

    /**
     * Chooses a level from the tail's straightness: above 0.995 a level over 2 gains 2, above 0.99
     * it gains 1, above 0.98 it becomes 2, otherwise 1; a last speed under 2 adds one, and both
     * steps clamp at MAX_PRED. Returns that level, but stores in predictLevel a copy further
     * capped by how many of the last ten ratios fell below 0.98.
     */
    private static int computePredictLevel(float[] speeds, int predictNum) {
        float curveRatio = computeStraightness(tailX, tailY, HISTORY_SIZE);
        int levelFromRatio;
        if (curveRatio > 0.995) { // High-speed or very straight line
            levelFromRatio = predictNum > 2 ? predictNum + 2 : predictNum;
        } else if (curveRatio > 0.99) {
            levelFromRatio = predictNum > 2 ? predictNum + 1 : predictNum;
        } else if (curveRatio > 0.98) {  // Moving at a common speed or a common line
            levelFromRatio = 2;
        } else {                      // Slow or large curve
            levelFromRatio = 1;
        }

        levelFromRatio = levelFromRatio >= MAX_PRED ? MAX_PRED : levelFromRatio;
        float maxSpeed = speeds[speeds.length - 1];
        if (maxSpeed < 2) {
            levelFromRatio++;
        }
        levelFromRatio = levelFromRatio >= MAX_PRED ? MAX_PRED : levelFromRatio;

        // Limit the level by how often the recent strokes were curved
        int length = HISTORY_SIZE - 1;
        // Shift left and append the newest ratio, so the window holds the last HISTORY_SIZE
        // ratios.
        for (int i = 0; i < length; i++) {
            recentSpeeds[i] = recentSpeeds[i + 1];
        }
        recentSpeeds[length] = curveRatio;
        int countLowSpeeds = countBelowThreshold(recentSpeeds);
        int finalLevel;
        // Example: six low ratios with level 5 store 2; three low ratios with level 5 store 3,
        // with level 2 store 2.
        if (countLowSpeeds >= 8) {
            finalLevel = levelFromRatio > 1 ? 1 : levelFromRatio;
        } else if (countLowSpeeds >= 5) {
            finalLevel = levelFromRatio > 2 ? 2 : levelFromRatio;
        } else if (countLowSpeeds >= 3 && levelFromRatio > 3) {
            finalLevel = 3;
        } else {
            finalLevel = levelFromRatio;
        }

        predictLevel = finalLevel;
        return levelFromRatio;
    }

    /**
     * Clamped linear map: x below the smaller bound gives y1, above the larger gives y2, in
     * between the interpolated value; mapRange(0, 0, 90, 1, 45) is 0.5 and any x over 90 gives 1.
     */
    private static float mapRange(float x1, float y1, float x2, float y2, float x) {
        // If X is in the range, interpolation or boundary is returned
        float a;
        float b;
        if (x1 > x2) {
            a = x2;
            b = x1;
        } else {
            a = x1;
            b = x2;
        }
        if (x < a) {
            return y1;
        } else if (x > b) {
            return y2;
        } else {
            return interpolate(x1, y1, x2, y2, x);
        }
    }

    /**
     * Compares the newest pressure, with negatives read as 0, against the largest recent one; the
     * epsilon keeps all-zero pressures at ratio 1, so they do not count as dropping.
     */
    private static boolean isPressureDropping() {
        float latestPressure = Math.max(0, recentPressure[TAIL_LENGTH - 1]);
        float maxPressure = 0;
        for (int i = 0; i < TAIL_LENGTH; i++) {
            maxPressure = Math.max(maxPressure, recentPressure[i]);
        }
        return (1e-6f + latestPressure) / (1e-6f + maxPressure) < scaleThreshold;
    }

    /**
     * compute Euclidean Distance
     *
     * @param x1 x1
     * @param y1 y1
     * @param x2 x2
     * @param y2 y2
     * @return result
     */
    private static float euclideanDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Same formula as euclideanDistance, but visible within the package.
     */
    protected static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Chord length over path length of the first length points: 1 for a straight run, lower as it
     * bends; two equal legs at a right angle give about 0.707.
     */
    private static float computeStraightness(float[] x, float[] y, int length) {
        float endToEndDisplacement = (float) Math.sqrt((x[length - 1] - x[0]) * (x[length - 1] - x[0])
                + (y[length - 1] - y[0]) * (y[length - 1] - y[0]));
        float totalPathLength = 0;
        for (int i = 1; i < length; i++) {
            totalPathLength += (float) Math.sqrt((x[i] - x[i - 1]) * (x[i] - x[i - 1])
                    + (y[i] - y[i - 1]) * (y[i] - y[i - 1]));
        }
        return endToEndDisplacement / totalPathLength;
    }

    /**
     * Returns 1 when both the slowest and fastest points of the smoothed 20-sample speed profile
     * lie at indices 2 to 17, so speed dipped or peaked inside the window; isStraightLine then
     * chooses linear prediction.
     */
    private static int checkTrajectoryShape() {
        float[] smoothedX = HnEstimateTools.smoothRepeatedly(sampleX, 1);
        float[] smoothedY = HnEstimateTools.smoothRepeatedly(sampleY, 1);
        float[] smoothedTime = HnEstimateTools.smoothLongSeries(sampleTime, 1);
        float[] velX = HnEstimateTools.derivative(smoothedX, smoothedTime);
        float[] velY = HnEstimateTools.derivative(smoothedY, smoothedTime);
        float[] speed = new float[RESAMPLE_COUNT];
        for (int i = 0; i < RESAMPLE_COUNT; i++) {
            speed[i] = (float) Math.sqrt(velX[i] * velX[i] + velY[i] * velY[i]);
        }
        float[] optimizedSpeed = new float[RESAMPLE_COUNT];
        // Three-point moving average; the endpoints keep their raw speeds as they lack a
        // neighbour.
        for (int i = 1; i < RESAMPLE_COUNT - 1; i++) {
            optimizedSpeed[i] = (speed[i - 1] + speed[i] + speed[i + 1]) / 3.0f;
        }
        optimizedSpeed[0] = speed[0];
        optimizedSpeed[RESAMPLE_COUNT - 1] = speed[RESAMPLE_COUNT - 1];

        float min = speed[0];
        int minIdx = 0;
        float max = speed[0];
        int maxIdx = 0;
        for (int i = 0; i < RESAMPLE_COUNT; i++) {
            // The negated comparisons also accept equal values, so ties resolve to the later
            // index.
            if (!(min < optimizedSpeed[i])) {
                min = optimizedSpeed[i];
                minIdx = i;
            }
            if (!(max > optimizedSpeed[i])) {
                max = optimizedSpeed[i];
                maxIdx = i;
            }
        }
        return (maxIdx > 1 && maxIdx < (RESAMPLE_COUNT - 2) && minIdx > 1 && minIdx < (RESAMPLE_COUNT - 2)) ? 1 : 0;
    }

    private static int countBelowThreshold(float[] recentSpeeds) {
        double threshold = 0.98;
        int count = 0;
        for (float speed : recentSpeeds) {
            if (speed < threshold) {
                count++;
            }
        }
        return count;
    }

    /**
     * Starts from initialMaxPredictTime and multiplies in clamped factors for stroke duration,
     * reported distance, average speed, current versus average speed, pressure drop and, on curved
     * paths, current speed and curvature. Also stores the path-to-chord ratio in writeRatio.
     */
    private static float computeMaxPredictTime(int len) {
        float maxPredictTime = initialMaxPredictTime;
        float timeInterval = historyTime[len - 1] - historyTime[0];
        // Unless a slow start is flagged on a stroke shorter than MAX_LEN in time, duration scales
        // linearly to full at MAX_LEN, so an interval of 60 halves the time; a young slow-start
        // stroke is capped at 4 instead.
        if ((!isNeedSlowStart) || (timeInterval >= MAX_LEN)) {
            maxPredictTime *= mapRange(0, 0, MAX_LEN, 1, timeInterval);
        } else {
            maxPredictTime = Math.min(maxPredictTime, 4);
        }
        if (Utils.getPredictSwitchValue()) {
            Logger.i(TAG, " maxPredictTime:" + maxPredictTime + ", timeInterval:" + timeInterval + ", isNeedSlowStart:" + isNeedSlowStart);
        }
        maxPredictTime *= mapRange(0, 0, 90f, 1f, sumDistance);
        float accSumDistance = 0;
        for (int i = len - 1; i > 0; i--) {
            accSumDistance += distance(historyX[i], historyY[i], historyX[i - 1], historyY[i - 1]);
        }
        float avaSpeed = accSumDistance / (historyTime[len - 1] - historyTime[0] + 1e-6f);
        // Average speed under 0.2 zeroes the look-ahead; above 0.3 leaves it unchanged.
        maxPredictTime *= mapRange(0.2f, 0, 0.3f, 1, avaSpeed);
        float interval = 0;
        for (int i = 1; i < TAIL_LENGTH; i++) {
            interval += distance(recentX[i], recentY[i], recentX[i - 1], recentY[i - 1]);
        }
        float nowSpeed = interval / (recentTime[TAIL_LENGTH - 1] - recentTime[0] + 1e-6f);
        float ratioSpeed = nowSpeed / (avaSpeed + 1e-6f);
        // Current speed under 0.4 of the average zeroes the look-ahead; above 0.8 leaves it.
        maxPredictTime *= mapRange(0.4f, 0, 0.8f, 1, ratioSpeed);
        float maxEndScale = Math.max(0, recentPressure[TAIL_LENGTH - 1]);
        float maxScale = 0;
        for (int i = 0; i < TAIL_LENGTH; i++) {
            maxScale = Math.max(maxScale, recentPressure[i]);
        }
        float scaleRatio = (1e-6f + maxEndScale) / (1e-6f + maxScale);
        // Factor runs from 0 at ratio 0.4 to 0.6 at 0.9, so a ratio of 0.65 gives 0.3.
        if (scaleRatio < 0.9f) {
            maxPredictTime *= mapRange(0.4f, 0f, 0.9f, 0.6f, scaleRatio);
        }
        float dis = distance(historyX[len - 1], historyY[len - 1], historyX[0], historyY[0]);
        float ratio = accSumDistance / (1e-6f + dis);
        writeRatio = ratio;
        // A path over 1.02 times its chord counts as curved; speed maps 3 to 1 and 4 to 0.2, so
        // 3.5 gives 0.6, and the ratio maps 1.6 to 1 and 2 to 0.2.
        if (ratio > 1.02f) {
            maxPredictTime *= mapRange(3f, 1f, 4f, 0.2f, nowSpeed);
            maxPredictTime *= mapRange(1.6f, 1f, 2f, 0.2f, ratio);
        }

        String message = new StringBuilder()
                .append("maxPredictTime:")
                .append(maxPredictTime)
                .append(",timeInterval:")
                .append(timeInterval)
                .append(",sumDistance:")
                .append(sumDistance)
                .append(",avaSpeed:")
                .append(avaSpeed)
                .append(",nowSpeed:")
                .append(nowSpeed)
                .append(",maxScale:")
                .append(scaleRatio)
                .append(",ratio:")
                .append(ratio)
                .append(",dis:")
                .append(dis)
                .append(",accSumDistance:")
                .append(accSumDistance)
                .toString();
        Logger.d(TAG, message);
        return maxPredictTime;
    }

    /**
     * Refreshes speedHistory, pushes its newest value into speedWindow and returns true, selecting
     * linear prediction, when the recent chord speed is under straightSpeedThreshold, five or more
     * windowed speeds are under minSpeedRatio, predictNum exceeds 5, or, outside pad mode, a speed
     * above 4 or an interior speed extreme appears.
     */
    private static boolean isStraightLine(int predictNum) {
        updateVelocityHistory();
        float delta = (float) Math.sqrt(Math.pow(recentX[TAIL_LENGTH - 1] - recentX[0], 2)
                + Math.pow(recentY[TAIL_LENGTH - 1] - recentY[0], 2))
                / (recentTime[TAIL_LENGTH - 1] - recentTime[0]);
        float latestSpeed = speedHistory[HISTORY_SIZE - 1];
        int length = HISTORY_SIZE - 1;
        for (int i = 0; i < length; i++) {
            speedWindow[i] = speedWindow[i + 1];
        }
        speedWindow[length] = latestSpeed;
        int count = 0;
        for (int i = 0; i < HISTORY_SIZE; i++) {
            if (speedWindow[i] < minSpeedRatio) {
                count++;
            }
        }
        // In pad mode both checks are false and checkTrajectoryShape is not called.
        boolean hasSpike = !isPadMode && (hasLargeJump(speedHistory) == 1);
        boolean hasCurve = !isPadMode && (checkTrajectoryShape() == 1);
        return delta < straightSpeedThreshold || count >= 5 || predictNum > 5 || hasSpike || hasCurve;
    }

    /**
     * Resamples the 20 sample points to even time steps, extends them with
     * HnEstimateTools.predictTail and appends at least one and up to MAX_PRED predicted points.
     * The predictNum argument is replaced by computeFinalLevel's result. Nothing is added when
     * resampling returns no matrix, the first column of its last row is near zero, or recent time
     * gaps vary by more than 8.
     */
    private static void predictCurve(List<HnMotionEventInfo> pointInfos, int predictNum) {
        Logger.d(TAG, "trajectory prediction V 6.9");
        int recentLen = RESAMPLE_COUNT;
        Array2DRowRealMatrix points = new Array2DRowRealMatrix(recentLen, 3);
        double[] x = new double[recentLen];
        double[] y = new double[recentLen];
        double[] timeStamp = new double[recentLen];
        for (int i = 0; i < recentLen; i++) {
            x[i] = sampleX[i];
            y[i] = sampleY[i];
            timeStamp[i] = sampleTime[i];
        }
        // Resampling step is the span over 20, less 0.1: a span of 76 gives 3.7.
        double avrT = (timeStamp[RESAMPLE_COUNT - 1] - timeStamp[0]) / RESAMPLE_COUNT;
        avrT = avrT - 1e-01;
        points.setColumn(0, x);
        points.setColumn(1, y);
        points.setColumn(2, timeStamp);
        RealMatrix pointsSamp = null;
        // points has exactly RESAMPLE_COUNT rows, so this body runs once, on the whole matrix.
        for (int i = RESAMPLE_COUNT - 1; i < points.getRowDimension(); i++) {
            RealMatrix inMat = points.getSubMatrix(i - RESAMPLE_COUNT  + 1, i, 0, points.getColumnDimension() - 1);
            inMat = HnEstimateTools.reverseRows(inMat);
            Map<String, Object> callback = HnEstimateTools.resampleStroke(inMat, new int[]{2}, avrT, RESAMPLE_COUNT);
            boolean flag = false;
            Object flagB = callback.get("flag");
            // instanceof Object is false only for null, so a missing key leaves flag false or
            // pointsSamp unchanged.
            if (flagB instanceof Object) {
                flag = (boolean) flagB;
            }
            Object outMatB = callback.get("resStroke");
            if (outMatB instanceof Object) {
                pointsSamp = (RealMatrix) outMatB;
            }
            if (flag) {
                pointsSamp = HnEstimateTools.reverseRows(pointsSamp);
            }
        }
        if (pointsSamp == null) {
            return;
        }
        double lastTStamp = (float) pointsSamp.getRow(RESAMPLE_COUNT - 1)[0];
        if (Utils.getPredictSwitchValue()) {
            Logger.i(TAG, "Average time interval:" + avrT + " Last time stamp:" + lastTStamp);
        }
        if (Math.abs(lastTStamp) < 1e-06f) {
            return;
        }
        RealMatrix rect2D = pointsSamp.getSubMatrix(0, RESAMPLE_COUNT - 1, 2, 2);
        // Shift the time column so the first resampled row is at time 0 before smoothing and
        // extending.
        rect2D = HnEstimateTools.subtractScalar(rect2D, pointsSamp.getEntry(0, 2));
        HnEstimateTools.setSubMatrix(pointsSamp, 0, 2, rect2D);
        RealMatrix smoothedPoints = HnEstimateTools.smoothStrokeColumns(pointsSamp);
        // Output rows from RESAMPLE_COUNT onward hold the MAX_PRED predicted points copied below.
        RealMatrix allPred = HnEstimateTools.predictTail(smoothedPoints, (int)(sampleInterval + 0.5), MAX_PRED,
                RESAMPLE_COUNT);
        for (int i = 0; i < MAX_PRED; i++) {
            double[] pred = allPred.getRow(recentLen + i);
            predictedX[i] = (float) pred[0];
            predictedY[i] = (float) pred[1];
        }
        // computeFinalLevel returns 2 to MAX_PRED, so after the decrement for speeds above 5 the
        // level is at least 1 and predictedX[predictNum - 1] stays in range.
        int predNumTemp = computeFinalLevel(speedHistory, predictLevel);
        predictNum = predNumTemp;
        if (speedHistory[HISTORY_SIZE - 1] > 5 && predictNum >= 1) {
            predictNum--;
        }
        float endX = predictedX[predictNum - 1];
        float endY = predictedY[predictNum - 1];

        float recordLength = (float) Math.sqrt(Math.pow(recentX[TAIL_LENGTH - 1] - recentX[0], 2)
                + Math.pow(recentY[TAIL_LENGTH - 1] - recentY[0], 2));
        float predictLength = (float) Math.sqrt(Math.pow(endX - recentX[TAIL_LENGTH - 1], 2)
                + Math.pow(endY - recentY[TAIL_LENGTH - 1], 2));
        float avrSpeed = recordLength / (recentTime[TAIL_LENGTH - 1] - recentTime[0]);
        Logger.d(TAG, "curve history length:" + recordLength
            + ", predict length:" + predictLength + ", average speed:" + avrSpeed + ", predict level:" + predictNum);

        long maxTimeInterval = recentTime[1] - recentTime[0];
        long minTimeInterval = recentTime[1] - recentTime[0];
        for (int i = 1; i < TAIL_LENGTH; i++) {
            long curInterval = recentTime[i] - recentTime[i - 1];
            maxTimeInterval = (maxTimeInterval <= curInterval) ? curInterval : maxTimeInterval;
            minTimeInterval = (minTimeInterval >= curInterval) ? curInterval : minTimeInterval;
        }
        // Uneven spacing in the recent points, largest gap minus smallest above 8, aborts without
        // adding points.
        if ((maxTimeInterval - minTimeInterval) > 8) {
            Logger.i(TAG, "abnormal predict time stamp:"
                    + (maxTimeInterval - minTimeInterval) + ", history length:" + recordLength + ", predict length:" + predictLength);
            return;
        }

        if (Utils.getPredictSwitchValue()) {
            Logger.i(TAG, "curve predict level:" + predictNum);
        }
        for (int i = 0; i < predictNum; i++) {
            HnMotionEventInfo pointInfo = new HnMotionEventInfo(0, 0, 0, 0, 0L);
            pointInfo.setX(predictedX[i]);
            pointInfo.setY(predictedY[i]);
            pointInfo.setPress(recentPressure[TAIL_LENGTH - 1]);
            pointInfo.setTilt(0);
            // Timestamps step from the newest real point by the rounded interval, for example 4, 8
            // and 12.
            pointInfo.setEventTime(recentTime[TAIL_LENGTH - 1] + (int)(sampleInterval + 0.5) * (i + 1));
            pointInfos.add(pointInfo);
        }
    }

    /**
     * Adjusts the previous count from the latest speed against the peak: it grows by one, up to
     * MAX_PRED, when the latest sample is the peak or slower than 1; it drops to 1 below 0.35 of
     * the peak; otherwise it shrinks by one with a floor of 2 below 0.7 of the peak and 3 above.
     * With peak 10 and nowNum 5, latest 3 gives 1 and latest 5 gives 4.
     */
    private static int getPredictSteps(float[] speeds, int nowNum) {
        int len = speeds.length;
        float latestSpeed = speeds[len - 1];
        float maxSpeed = 0;
        float maxIndex = 0;
        for (int i = 0; i < len; i++) {
            // Ties move maxIndex to the later index, so a flat profile counts as peaking at the
            // newest sample.
            if (!(maxSpeed > speeds[i])) {
                maxSpeed = speeds[i];
                maxIndex = i;
            }
        }
        if (maxIndex == len - 1) {
            return nowNum + 1 <= MAX_PRED ? nowNum + 1 : MAX_PRED;
        }
        if (latestSpeed < 1) {
            return nowNum + 1 <= MAX_PRED ? nowNum + 1 : MAX_PRED;
        }
        if (latestSpeed < levelRatios[0] * maxSpeed) {
            return 1;
        }
        if (latestSpeed < levelRatios[1]* maxSpeed) {
            return nowNum - 1 >= 2 ? nowNum - 1 : 2;
        }
        return nowNum - 1 >= 3 ? nowNum - 1 : 3;
    }

    /**
     * Evaluates the line through (0, first value) and (span, last value) at span plus the
     * stretched deltaTime: values 0 and 10 over span 10 with deltaTime 5 give 16.
     */
    private static float predictPosition(float[] history, long[] historyTime, float deltaTime) {
        // Linearly extrapolate along the line through the first and last history points.
        float startWC = historyTime[TAIL_LENGTH - 1] - historyTime[0];
        float endWC = startWC + deltaTime * curveMultiplier;
        return interpolate(startWC, history[TAIL_LENGTH - 1], 0, history[0], endWC);
    }

    /**
     * Spreads predictNum points evenly over maxPredictTime, extrapolating each from the recent
     * points; 20 and 4 give offsets 5, 10, 15 and 20. A point farther from the newest point than
     * 1.5 times the recent chord is pulled back to that distance, with its time offset scaled by
     * the same ratio.
     */
    private static void predictStraight(float maxPredictTime, List<HnMotionEventInfo> pointInfos, int predictNum) {
        long historyBase = recentTime[TAIL_LENGTH - 1];  // Timestamp of the latest known point.
        for (int i = 0; i < predictNum; i++) {
            float dt = (i + 1) * (maxPredictTime / predictNum);
            float dx = predictPosition(recentX, recentTime, dt);
            float dy = predictPosition(recentY, recentTime, dt);
            float recordLength = (float) Math.sqrt(Math.pow(recentX[TAIL_LENGTH - 1] - recentX[0], 2)
                    + Math.pow(recentY[TAIL_LENGTH - 1] - recentY[0], 2));
            float predictLength = (float) Math.sqrt(Math.pow(dx - recentX[TAIL_LENGTH - 1], 2)
                    + Math.pow(dy - recentY[TAIL_LENGTH - 1], 2));
            long predictTime = historyBase + (long) dt;
            float avrSpeed = recordLength / (recentTime[TAIL_LENGTH - 1] - recentTime[0]);
            if (predictLength >= recordLength * 1.5) {
                float ratio = (float) (recordLength * 1.5 / predictLength);
                dx = (dx - recentX[TAIL_LENGTH - 1]) * ratio + recentX[TAIL_LENGTH - 1];
                dy = (dy - recentY[TAIL_LENGTH - 1]) * ratio + recentY[TAIL_LENGTH - 1];
                dt *= ratio;
                predictTime = historyBase + (long) dt;
            }

            long maxTimeInterval = recentTime[1] - recentTime[0];
            long minTimeInterval = recentTime[1] - recentTime[0];
            for (int j = 1; j < TAIL_LENGTH; j++) {
                long curInterval = recentTime[j] - recentTime[j - 1];
                maxTimeInterval = (maxTimeInterval <= curInterval) ? curInterval : maxTimeInterval;
                minTimeInterval = (minTimeInterval >= curInterval) ? curInterval : minTimeInterval;
            }
            Logger.d(TAG, "straight history length:" + recordLength
                    + ", predict length:" + predictLength + ", average speed:" + avrSpeed);
            // The spacing check does not depend on i, so either every point is added or the first
            // pass returns with none added.
            if ((maxTimeInterval - minTimeInterval) > 8) {
                Logger.i(TAG, "abnormal predict time stamp:"
                        + (maxTimeInterval - minTimeInterval) + ", history length:" + recordLength + ", predict length:" + predictLength);
                return;
            }
            HnMotionEventInfo pointInfo = new HnMotionEventInfo(dx, dy, 0, 0, predictTime);
            pointInfos.add(pointInfo);
        }
        // Reached only after the loop completes, so with a positive predictNum the list has at
        // least one element.
        if (Utils.getPredictSwitchValue()) {
            float dx1 = pointInfos.get(pointInfos.size() - 1).getX() - recentX[TAIL_LENGTH - 1];
            float dy1 = pointInfos.get(pointInfos.size() - 1).getY() - recentY[TAIL_LENGTH - 1];
            String message = new StringBuilder()
                    .append("writeAns preX:")
                    .append(pointInfos.get(pointInfos.size() - 1).getX())
                    .append(",preY:")
                    .append(pointInfos.get(pointInfos.size() - 1).getY())
                    .append(",dx:")
                    .append(dx1)
                    .append(",dy:")
                    .append(dy1)
                    .toString();
            Logger.i(TAG, message);
        }
    }

    /**
     * Chains getPredictSteps and computePredictLevel, then lowers the level until the chosen
     * predicted point lies no farther from the newest tail point than the recent chord, itself
     * capped at 60.
     */
    private static int computeFinalLevel(float[] speeds, int predictNum) {
        int predictNum1 = computePredictLevel(speeds, getPredictSteps(speeds, predictNum));
        float distance = euclideanDistance(tailX[HISTORY_SIZE - 1], tailY[HISTORY_SIZE - 1],
                predictedX[predictNum1 - 1], predictedY[predictNum1 - 1]);
        float recordLength = (float) Math.sqrt(Math.pow(recentX[TAIL_LENGTH - 1] - recentX[0], 2)
                + Math.pow(recentY[TAIL_LENGTH - 1] - recentY[0], 2));
        float recordLengthOut = recordLength < 60 ? recordLength : 60;
        while (distance > recordLengthOut) {
            predictNum1--;
            if (predictNum1 < 1){
                predictNum1 = 1;
                break;
            }
            distance = euclideanDistance(tailX[HISTORY_SIZE - 1], tailY[HISTORY_SIZE - 1],
                    predictedX[predictNum1 - 1], predictedY[predictNum1 - 1]);
        }
        // Even when the distance check drove the level to 1, 2 is returned.
        predictNum1 = predictNum1 > 1 ? predictNum1 : 2;
        return predictNum1;
    }

    /**
     * Returns -1 with nothing added when history cannot be loaded, pressure is dropping, or linear
     * prediction is chosen but writeRatio exceeds 1.3 or no look-ahead passed the backtest;
     * otherwise returns 0, though predictCurve may still add nothing.
     */
    public static synchronized int predictTrajectory(IHnRecycleQueue queue, List<HnMotionEventInfo> pointInfos) {
        int nowDataLen = loadHistory(queue);
        if (Utils.getPredictSwitchValue()) {
            Logger.i(TAG, "loadData trueLength is  " + nowDataLen);
        }
        if (nowDataLen == -1) {
            return -1;
        }
        if (nowDataLen >= TAIL_LENGTH) {
            float accSumDistance = 0;
            // Once the path from the first point exceeds 10, points before index i are dropped by
            // shifting all history arrays left, leaving at least 2; the recent and sample arrays
            // were filled earlier and still hold the same newest points.
            for (int i = 1; i < nowDataLen - 1; i++) {
                accSumDistance += (float) Math.sqrt(Math.pow(historyX[i] - historyX[i - 1], 2)
                        + Math.pow(historyY[i] - historyY[i - 1], 2));
                if (accSumDistance > 10) {
                    for (int j = 0; j < nowDataLen - i; j++) {
                        historyX[j] = historyX[j + i];
                        historyY[j] = historyY[j + i];
                        historyTime[j] = historyTime[j + i];
                        historyPressure[j] = historyPressure[j + i];
                    }
                    nowDataLen -= i;
                    break;
                }
            }
            if (nowDataLen >= TAIL_LENGTH) {
                for (int i = 0; i < TAIL_LENGTH; i++) {
                    Logger.d(TAG, "history points:" + recentX[i] + ", " + recentY[i]
                            + ", " + recentPressure[i] + ", " + recentTime[i]);
                }
            }
        }

        float maxPredictTime = computeMaxPredictTime(nowDataLen);
        int predictNum = 0;     // Number of original points required to be predicted
        float bestLength = 0;
        // Grows the backtest window one step at a time; predictNum counts passing windows and
        // bestLength is the last passing look-ahead. The loop ends on a failure, which occurs once
        // the window reaches past the first history point, or earlier when the look-ahead passes
        // the cap.
        while (true) {
            long predictTime = computePredictTime(nowDataLen, predictNum + 1);
            // On failure the cap becomes the last passing look-ahead, or 0 if none passed; when
            // the loop stops on the cap, maxPredictTime keeps its computed value.
            if (predictTime < 0) { // Exit the loop once the error limit is exceeded.
                maxPredictTime = bestLength;
                break;
            }
            bestLength = predictTime;
            predictNum++;
            if (bestLength > maxPredictTime) {
                break;
            }
        }

        if (Utils.getPredictSwitchValue()) {
            Logger.i(TAG, "nowPredictNum is " + predictNum + " maxPredictTime is " + maxPredictTime);
        }
        // Stop predicting when the latest pressure falls well below the recent maximum.
        if (isPressureDropping()) {
            return -1;
        }
        // Set before isStraightLine and predictCurve, which read it.
        sampleInterval = computeSampleInterval();

        boolean isStraight = isStraightLine(predictNum);
        Logger.d(TAG, "straight or curve:" + isStraight);
        // Curve prediction needs the full sample window, so shorter histories use linear
        // prediction.
        if (isStraight || nowDataLen < RESAMPLE_COUNT) {
            Logger.d(TAG, "thz write ratio: " + writeRatio + ", " + nowDataLen);
            if (writeRatio > 1.3) {
                return -1;
            }
            if (maxPredictTime < 1e-6f || predictNum == 0) {
                return -1;
            }
            predictStraight(maxPredictTime, pointInfos, predictNum);
            Logger.d(TAG, "maxPredictTime:" + maxPredictTime);
        } else {
            predictCurve(pointInfos, predictNum);
        }
        return 0;
    }

    /**
     * Takes the newest HISTORY_SIZE sample points as tailX and tailY, smooths positions and times
     * relative to the first, differentiates them and stores the smoothed speed magnitudes in
     * speedHistory.
     */
    private static void updateVelocityHistory() {
        for (int i = 0; i < HISTORY_SIZE; i++) {
            tailX[i] = sampleX[i + HISTORY_SIZE];
            tailY[i] = sampleY[i + HISTORY_SIZE];
            if (isPadMode) {
                relativeTime[i] = sampleInterval * i;
            } else {
                relativeTime[i] = sampleTime[i + HISTORY_SIZE];
            }
        }
        float[] t = new float[HISTORY_SIZE];
        for (int i = 0; i < HISTORY_SIZE; i++) {
            t[i] = relativeTime[i] - relativeTime[0];
        }
        float[] optX = HnEstimateTools.smoothRepeatedly(tailX, 1);
        float[] optY = HnEstimateTools.smoothRepeatedly(tailY, 1);
        float[] optT = HnEstimateTools.smoothRepeatedly(t, 1);
        float[] velX = HnEstimateTools.derivative(optX, optT);
        float[] velY = HnEstimateTools.derivative(optY, optT);

        float[] speed = new float[HISTORY_SIZE];
        for (int i = 0; i < HISTORY_SIZE; i++) {
            speed[i] = (float) Math.sqrt(velX[i] * velX[i] + velY[i] * velY[i]);
        }
        speedHistory = HnEstimateTools.smoothRepeatedly(speed, 1);
    }

    /**
     * Snaps the new rate to the nearest supported one and loads its error limit and initial
     * look-ahead; 100 maps to 90, limit 6.0, look-ahead 21.5. A null context counts as type 2; any
     * other type sets isPadMode and picks index 0 of the mode tables.
     */
    public static synchronized void updateRefreshRate(float refreshRateNew, Context context) {
        if (isRateApplied && Math.abs(refreshRateNew - refreshRate) < 1e-6f) {
            return;
        }
        int type = 2;
        if (context != null) {
            type = Utils.isPhoneOrPadorFold(context);
        }
        Logger.d(TAG, "machine getType:" + type);
        int idx = -1;
        float min = 0;
        for (int z = 0; z < refreshRates.length; z++) {
            // The first rate is taken unconditionally; the strict comparison keeps the earlier
            // rate on ties, so 75 maps to 60.
            if ((idx == -1) || min > Math.abs(refreshRates[z] - refreshRateNew)) {
                min = Math.abs(refreshRates[z] - refreshRateNew);
                idx = z;
            }
        }
        isPadMode = (type != 2);
        int k = isPadMode ? 0 : 1;
        minWindow = refreshRateLevels[k];
        straightSpeedThreshold = refreshRateScales[k];
        minSpeedRatio = refreshRateRatios[k];
        scaleThreshold = refreshRateThresholds[k];
        refreshRate = refreshRates[idx];
        limitError = limitErrors[idx];
        initialMaxPredictTime = initialMaxPredictTimes[idx];
        if (((int) refreshRate == 120) && (type == 1)) {
            initialMaxPredictTime = initialMaxPredictTimes[3];
        }
        isRateApplied = true;
        if (Utils.getPredictSwitchValue()) {
            Logger.i(TAG, "initialMaxPredictTime=" + initialMaxPredictTime       + ",refreshRate=" + refreshRate + ","
                            + "limitError=" + limitError + ",phoneOrPad="
                            + isPadMode + ",idx=" + k);
        }
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private TrajectoryPredictor() {
    }
}
