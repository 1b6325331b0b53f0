package penkitw;

import android.content.Context;

/**
 * Reads values from the resources.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * @param context context
     * @param resId color resource id
     * @return the color, in the context's theme
     */
    public static int getColor(Context context, int resId) {
        return context.getColor(resId);
    }
}
