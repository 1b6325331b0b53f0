package penkitw;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables from the resources.
 */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    /**
     * @param context context
     * @param resId drawable resource id
     * @return the drawable, or null without a context
     */
    public static Drawable loadDrawable(Context context, int resId) {
        return context == null ? null : context.getDrawable(resId);
    }
}
