/*
 * Static helpers that read display geometry, system bar sizes and system settings for the current
 * device; most methods that take a Context return 0, false or an empty Rect when the context or a
 * needed system service is missing. Screen sizes come from the platform Display real size, or, in
 * getRealHeight and getRealWidth, from the logical display info read by getRealSize, keeping the
 * larger of the caller's value and the logical one. Curved-edge and foldable support are decided
 * once at class load. Two static fields are shared state: a cached safe-inset rectangle and a
 * display mode that callers store and read back.
 */
package com.hihonor.penkit.impl.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.view.DisplayInfoEx;
import com.hihonor.android.view.ExtDisplaySizeUtilEx;

import java.util.List;

/**
 * 屏幕判断等工具类。
 */
public class DisplayUtils {
    /**
     * True when the curved-side property has any non-empty value; it is read once at class load,
     * so later property changes are not seen.
     */
    public static final boolean IS_CURVED_SIDE_DISP
            = !SystemPropertiesEx.get("msc.config.curved_side_disp", "").isEmpty();
    /**
     * Evaluated once at class load; getRealWidth asks the fold-screen helper again on every call
     * instead of using this field.
     */
    public static final boolean IS_FOLD_ABLE = FoldScreenReflectionInternal.getInstance().isFoldable();
    public static final int FLAG_ALLOW_SHOW_NON_SYSTEM_OVERLAY_WINDOWS = 0x80;
    /**
     * Global settings key read by isLazyState, where any non-empty value counts as the mode being
     * active.
     */
    public static final String SINGLE_HAND_MODE = "single_hand_mode";
    private static final String DISPLAY_SIDE_STATUS = "display_side_status";
    /**
     * Raw property value kept so isCurvedSideScreen can test it for emptiness on each call.
     */
    private static final String HW_CURVED_SIDE_DISP = SystemPropertiesEx.get("msc.config.curved_side_disp", "");
    private static final String TAG = "DisplayUtils";
    /**
     * Holds the last value given to setCurrentDisplayMode, 0 until then; it is a plain static
     * field with no synchronization.
     */
    private static int sCurrentDisplayMode = 0;
    /**
     * Starts empty and stays empty on devices that are not curved; on curved devices it is filled
     * by the first getDisplaySafeInsets call.
     */
    private static Rect sInsetsRect = new Rect();

    private DisplayUtils() {
    }

    public static int dpToPixel(float dp, Context context) {
        return Utils.dipToPx(context, dp);
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        if (context == null) {
            return 0;
        }
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute, leaving the height 0;
        // otherwise the complex dimension is scaled by the display metrics, e.g. 56dp at density
        // 3.0 gives 168 px.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public static int getCurrentDisplayMode() {
        return sCurrentDisplayMode;
    }

    public static Rect getDisplayRect(Context context) {
        if (context == null) {
            return new Rect();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm == null) {
            return new Rect();
        }
        // Real metrics include the system bar areas, so a 1080x2400 panel yields Rect(0, 0, 1080,
        // 2400) even when bars are visible.
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        return new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Returns the shared cached Rect itself, so a caller that modifies the result also changes
     * what later callers receive.
     */
    public static Rect getDisplaySafeInsets() {
        if (!isCurvedSideScreen()) {
            return sInsetsRect;
        }
        // Emptiness doubles as the not-yet-fetched marker, so if the platform reports an empty
        // inset rectangle it is queried again on every call.
        if (!sInsetsRect.isEmpty()) {
            return sInsetsRect;
        }
        sInsetsRect = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
        Logger.i(TAG, "getDisplaySafeInsets rect:" + sInsetsRect);
        return sInsetsRect;
    }

    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // A hidden or minimized bar reports 0 even though the dimen resource still exists.
        if (!isNavBarShowing(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource is not defined, which is why only positive ids
        // are resolved.
        int resourceId = resources.getIdentifier(
                "navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getOrientation(Context context) {
        if (context == null) {
            return 0;
        }

        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm == null) {
            return 0;
        }

        // Returns a Surface rotation constant from 0 to 3; the 0 returned for a missing context or
        // window manager is indistinguishable from the natural rotation.
        return wm.getDefaultDisplay().getRotation();
    }

    /**
     * Example: a caller height of 2200 with a logical display height of 2400 returns 2400; the
     * result is never below the value passed in. The context must not be null.
     */
    public static int getRealHeight(Context context, int realHeight) {
        Point sizePoint = new Point();
        Object realWindowManager = context.getSystemService("window");
        if (realWindowManager instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) realWindowManager;
            DisplayUtils.getRealSize(windowManager.getDefaultDisplay(), sizePoint);
        }
        // If the window service is not a WindowManager, the point stays at (0, 0) and the caller's
        // value wins.
        realHeight = Math.max(realHeight, sizePoint.y);
        Logger.i(TAG, "realHeight:" + realHeight);
        return realHeight;
    }

    public static int getRealScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Object realWindowManager = context.getSystemService("window");
        if (!(realWindowManager instanceof WindowManager)) {
            return 0;
        }
        Display display = ((WindowManager) realWindowManager).getDefaultDisplay();
        if (display == null) {
            return 0;
        }
        Point point = new Point();
        // Real size includes system bar areas, unlike Display.getSize.
        display.getRealSize(point);
        return point.y;
    }

    public static int getRealScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }

        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm == null) {
            Logger.w(TAG, "wm == null");
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return 0;
        }

        Point point = new Point();
        display.getRealSize(point);
        return point.x;
    }

    /**
     * Fills the point with the logical width and height from the display info; a null display or
     * point leaves it untouched.
     */
    private static void getRealSize(Display display, Point point) {
        if (display == null || point == null) {
            return;
        }
        DisplayInfoEx displayInfo = new DisplayInfoEx();
        DisplayInfoEx.getDisplayInfo(display, displayInfo);
        point.set(displayInfo.getLogicalWidth(), displayInfo.getLogicalHeight());
        // Display id 0 is the default display, so only secondary displays are logged.
        if (display.getDisplayId() != 0) {
            Logger.w(TAG, "getRealSize display: " + display.getDisplayId() + "," + point);
        }
    }

    public static int getRealWidth(Context context, int realWidth) {
        // Non-foldable devices get their input back without any display query.
        if (!FoldScreenReflectionInternal.getInstance().isFoldable()) {
            return realWidth;
        }
        Point sizePoint = new Point();
        Object realWindowManager = context.getSystemService("window");
        if (realWindowManager instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) realWindowManager;
            DisplayUtils.getRealSize(windowManager.getDefaultDisplay(), sizePoint);
        }
        realWidth = Math.max(realWidth, sizePoint.x);
        Logger.i(TAG, "realWidth:" + realWidth);
        return realWidth;
    }

    public static float getScaleDensity(Context context) {
        if (context == null) {
            Logger.i(TAG, "getScaleDensity context wrong");
            return 0;
        }

        // Returns the logical density factor rather than a font scale, e.g. 2.75 on a 440 dpi
        // screen.
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScreenDpi(Context context) {
        if (!(context == null)) {
            // The integer dpi value is widened to float, e.g. 440 becomes 440.0.
            return context.getResources().getDisplayMetrics().densityDpi;
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static boolean isCurvedSideScreen() {
        return !TextUtils.isEmpty(HW_CURVED_SIDE_DISP);
    }

    public static boolean isDisplayCurvedSide(Context context) {
        if (context == null) {
            return false;
        }
        if (!IS_CURVED_SIDE_DISP) {
            return true;
        }

        // An absent secure setting defaults to 0, which maps to false.
        int result =
                Settings.Secure.getInt(context.getContentResolver(), DISPLAY_SIDE_STATUS, 0);
        return (result != 0);
    }

    public static boolean isLazyState(Context context) {
        if (context == null) {
            return false;
        }
        String lazyState = Settings.Global.getString(context.getContentResolver(), SINGLE_HAND_MODE);
        return !TextUtils.isEmpty(lazyState);
    }

    public static boolean isLockScreenOn(Context context) {
        if (context == null) {
            return false;
        }
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        if (keyguardManager == null) {
            return false;
        }

        // True while the keyguard is shown or input is restricted by it.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return true;
        }
        return false;
    }

    public static boolean isNavBarShowing(Context context) {
        if (context == null) {
            return false;
        }
        // Either setting being non-zero means the bar is treated as not showing; both keys default
        // to 0, so a device without them reports the bar as showing.
        int leftNavVisible = Settings.Global.getInt(context.getContentResolver(), "enable_navbar", 0);
        if (leftNavVisible != 0) {
            return false;
        }
        int isMin = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
        if (isMin != 0) {
            return false;
        }
        Logger.i(TAG, " isNavBarShowing navigationbar ready.");
        return true;
    }

    public static boolean isNavigationBarOnLeftOrRight(Context context) {
        if (context == null) {
            return false;
        }
        if (!isNavBarShowing(context)) {
            return false;
        }
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        if (windowManager == null) {
            Logger.w(TAG, "windowManager == null");
            return false;
        }
        Display display = windowManager.getDefaultDisplay();
        Point realDisplaySize = new Point();
        display.getRealSize(realDisplaySize);
        Point redDisplaySize = new Point();
        display.getSize(redDisplaySize);
        // Equal heights mean the bar takes no vertical space, so it sits at a side: in portrait a
        // real height of 2400 against an app height of 2280 means a bottom bar and returns false.
        return realDisplaySize.y == redDisplaySize.y;
    }

    public static boolean isSpecialPage(Context context) {
        // The context must not be null; there is no guard before this call.
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        if (activityManager == null) {
            Logger.i(TAG, "get activity manager failed");
            return false;
        }
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
        if (taskInfos == null || taskInfos.isEmpty()) {
            Logger.i(TAG, "running task is null");
            return false;
        }
        ActivityManager.RunningTaskInfo runningTaskInfo = taskInfos.get(0);
        if (runningTaskInfo == null) {
            Logger.i(TAG, "failed to get runningTaskInfo");
            return false;
        }
        if (runningTaskInfo.topActivity == null) {
            Log.e(TAG, "runningTaskInfo.topActivity is null");
            return false;
        }
        // Only the HTML viewer on top of a task launched from the settings app counts as special;
        // putting the literal first keeps a null class name from throwing.
        if ("com.android.htmlviewer.HTMLViewerActivity".equals(runningTaskInfo.topActivity.getClassName())) {
            if (runningTaskInfo.origActivity == null) {
                Log.e(TAG, "runningTaskInfo.origActivity is null");
                return false;
            }
            String originPackage = runningTaskInfo.origActivity.getPackageName();
            if ("com.android.settings".equals(originPackage) && !TextUtils.isEmpty(originPackage)) {
                Logger.i(TAG, "Html in the settings uses the default rectangle");
                return true;
            }
        }

        return false;
    }

    /**
     * Only stores the value; nothing in this class reads it except getCurrentDisplayMode.
     */
    public static void setCurrentDisplayMode(int displayMode) {
        sCurrentDisplayMode = displayMode;
    }
}
