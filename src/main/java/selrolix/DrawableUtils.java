package selrolix;

import android.graphics.drawable.Drawable;

public final class DrawableUtils {

    /**
     * Whether drawable is auto mirrored.
     *
     * @param drawable
     *            the drawable
     * @return true, if is drawable auto mirrored
     */
    public static boolean isDrawableAutoMirrored(Drawable drawable) {
        return drawable.isAutoMirrored();
    }

    /**
     * Set layout direction to drawable
     *
     * @param drawable
     *            the drawable
     * @param layoutDirection
     *            the available option : LAYOUT_DIRECTION_LOCALE,
     *            LAYOUT_DIRECTION_LTR, LAYOUT_DIRECTION_RTL
     * @return true, if drawable layout direction is changed
     */
    public static boolean setDrawableLayoutDirection(Drawable drawable, int layoutDirection) {
        return drawable.setLayoutDirection(layoutDirection);
    }
}
