/*
 * Animates one float value toward a target: each update() call reads the animation clock, maps the
 * elapsed time through an interpolator and moves currentValue, until the duration passes and the
 * animation is marked finished.
 */
package com.hihonor.penkit.impl.note.zoom;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * 缩放动画类
 *
 */
public class ZoomAnimator {
    private boolean finished = true;

    private float currentValue;
    private int fromValue;
    private int toValue;
    private long startTime;
    private Interpolator interpolator;
    private int duration;
    private float targetValue;

    /**
     * 按插值器更新当前值，动画已结束时返回 false
     *
     * @return boolean
     */
    public boolean update() {
        if (isFinished()) {
            return false;
        }
        long timePassed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        if (timePassed < duration) {
            float timePassedFraction = timePassed / (float) duration;
            float timeInterpolated = interpolator.getInterpolation(timePassedFraction);
            // Moves a fraction of the remaining distance rather than of a fixed span, so the
            // result depends on how often update() is called: going from 0 to a target of 10, one
            // call at half the duration with a linear interpolator gives 5.
            currentValue += (targetValue - currentValue) * timeInterpolated;
        } else {
            currentValue = targetValue;
            finished = true;
        }
        return true;
    }

    public int getFromValue() {
        return fromValue;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public int getToValue() {
        return toValue;
    }

    public boolean isFinished() {
        return finished;
    }
}
