/*
 * Holds integer resource identifiers grouped by name prefix in a class that cannot be
 * instantiated. Most are compile-time constants with initializers, so the compiler inlines them
 * into the code that uses them. The fastscroll group is declared blank and assigned in a static
 * initializer instead. Those three are not compile-time constants: they are read from this class
 * at run time and cannot appear as case labels in a switch.
 */
package resources;

public final class ResourceIds {
    /**
     * Private, so the class is used only through its static fields.
     */
    private ResourceIds() {}

    // item_touch_helper
    public static final int item_touch_helper_max_drag_scroll_per_frame = 1879375982;
    public static final int item_touch_helper_swipe_escape_max_velocity = 1879375983;
    public static final int item_touch_helper_swipe_escape_velocity = 1879375984;

    // compat
    public static final int compat_button_inset_horizontal_material = 1879375885;
    public static final int compat_button_inset_vertical_material = 1879375886;
    public static final int compat_button_padding_horizontal_material = 1879375887;
    public static final int compat_button_padding_vertical_material = 1879375888;
    public static final int compat_control_corner_material = 1879375889;

    // fastscroll
    public static final int fastscroll_default_thickness;
    public static final int fastscroll_margin;
    public static final int fastscroll_minimum_range;

    // notification
    public static final int notification_action_icon_size = 1879375986;
    public static final int notification_action_text_size = 1879375987;
    public static final int notification_big_circle_margin = 1879375988;
    public static final int notification_content_margin_start = 1879375989;
    public static final int notification_large_icon_height = 1879375990;
    public static final int notification_large_icon_width = 1879375991;
    public static final int notification_main_column_padding_top = 1879375992;
    public static final int notification_media_narrow_margin = 1879375993;
    public static final int notification_right_icon_size = 1879375994;
    public static final int notification_right_side_padding_top = 1879375995;
    public static final int notification_small_icon_background_padding = 1879375996;
    public static final int notification_small_icon_size_as_large = 1879375997;
    public static final int notification_subtext_size = 1879375998;
    public static final int notification_top_pad = 1879375999;
    public static final int notification_top_pad_large_text = 1879376000;

    static {
        // These assignments run once, when the class is initialized.
        fastscroll_default_thickness = 1879375978;
        fastscroll_margin = 1879375979;
        fastscroll_minimum_range = 1879375980;
    }
}
