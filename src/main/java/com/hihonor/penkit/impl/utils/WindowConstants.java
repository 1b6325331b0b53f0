/*
 * Holds a fully qualified class name, a default status of -1, integer multi-window mode codes and
 * a 0.79 scale factor, all as implicit public static final interface constants.
 */
package com.hihonor.penkit.impl.utils;

public interface WindowConstants {
    String ACTIVITY_MANAGER_EX = "com.hihonor.android.app.ActivityManagerEx";
    int DEFAULT_STATUS = -1;

    int HN_MULTI_WINDOWING_MODE_EXIT = 1;
    int HN_MULTI_WINDOWING_MODE_PRIMARY_FOR_MOBILE = 3;
    int HN_MULTI_WINDOWING_MODE_SECONDARY_FOR_MOBILE = 4;
    int HN_MULTI_WINDOWING_MODE_DESKTOP = 10;
    int HN_MULTI_WINDOWING_MODE_PRIMARY = 100;
    int HN_MULTI_WINDOWING_MODE_SECONDARY = 101;
    int HN_MULTI_WINDOWING_MODE_FREEFORM = 102;

    double HN_MULTI_WINDOWING_MODE_SCALE = 0.79D;
}
