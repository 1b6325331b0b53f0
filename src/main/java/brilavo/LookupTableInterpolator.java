/*
 * Interpolator that clamps input to 0..1 and linearly interpolates between evenly spaced samples
 * of the given table, which needs at least two entries.
 */
package brilavo;

import android.view.animation.Interpolator;

abstract class LookupTableInterpolator implements Interpolator {
    private final float[] mValues;
    private final float mStepSize;

    protected LookupTableInterpolator(float[] fArr) {
        this.mValues = fArr;
        this.mStepSize = 1.0f / (fArr.length - 1);
    }

    @Override
    public float getInterpolation(float v) {
        if (v >= 1.0f) {
            return 1.0f;
        }
        if (v <= 0.0f) {
            return 0.0f;
        }
        // Five samples give step 0.25; v=0.3 picks index 1, then moves 0.2 of the way from
        // mValues[1] to mValues[2].
        int iMin = Math.min((int) ((this.mValues.length - 1) * v), this.mValues.length - 2);
        float f = this.mStepSize;
        float f2 = this.mValues[iMin];
        return f2 + (((v - (iMin * f)) / f) * (this.mValues[iMin + 1] - f2));
    }
}
