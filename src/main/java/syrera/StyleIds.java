/*
 * Named int identifiers in a non-instantiable holder; as compile-time constants they are inlined
 * into callers. Unlike AttrIds, these eight values run consecutively, each one above the last.
 */
package syrera;

public final class StyleIds {

    private StyleIds() {
    }

    public static final int TextAppearance_Compat_Notification = 1879900160;
    public static final int TextAppearance_Compat_Notification_Info = 1879900161;
    public static final int TextAppearance_Compat_Notification_Line2 = 1879900162;
    public static final int TextAppearance_Compat_Notification_Time = 1879900163;
    public static final int TextAppearance_Compat_Notification_Title = 1879900164;
    public static final int Widget_Compat_NotificationActionContainer = 1879900165;
    public static final int Widget_Compat_NotificationActionText = 1879900166;
    public static final int Widget_Support_CoordinatorLayout = 1879900167;
}
