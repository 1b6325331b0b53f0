package penkitmath;

/**
 * Float comparisons.
 */
public final class FloatUtils {
    private static final float EPSILON = 1e-6f;

    private FloatUtils() {
    }

    /**
     * @return whether the two values differ by less than 1e-6
     */
    public static boolean isEqual(float first, float second) {
        return Math.abs(first - second) < EPSILON;
    }
}
