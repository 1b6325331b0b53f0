/*
 * Static helpers that show, hide and probe the soft keyboard for an Activity or View through the
 * InputMethodManager system service. The hide methods differ in which window token they pass,
 * whether focus is cleared first and which hide flag is used. hideKeyboard falls back to
 * hideKeyBoard when no view is given. isSoftShowing uses the private bar-height measurement to
 * compare the visible frame against two thirds of the full height. showKeyBoardDelayAndFocus
 * retries a refused show once after a short post. With a null Activity, View or Context, the
 * methods do nothing or return false.
 */
package com.hihonor.penkit.impl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {
    public static final int KEYBOARD_DELAY_TIME = 100;

    private static final int SOFT_BUTTON_BAR_HEIGHT = 0;

    private static final float FINAL_THREE = 3.0f;

    private static final float FINAL_TWO = 2.0f;

    private static final int SHOW_SOFT_FLAG_ZERO = 0;

    private static final int SHOW_SOFT_DELAY_MILL = 60;

    /**
     * Height of the bar is the real display height minus the usable height the default display
     * reports. For example, a real height of 2340 and a usable height of 2210 give 130; when the
     * real height is not larger, the result is 0.
     */
    private static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return (realHeight > usableHeight) ? (realHeight - usableHeight) : 0;
    }

    /**
     * Hides using the window token of whichever view currently holds focus in the window; if
     * nothing is focused or the service is unavailable, nothing happens.
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getWindow().getCurrentFocus();
        if (currentFocus != null && imm != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public static void hideKeyBoardClearFocus(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getWindow().getCurrentFocus();
        // Unlike hideKeyBoard, focus is cleared here so no focused view is left behind; the same
        // view's window token is still used for the hide call below.
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        if (currentFocus != null && imm != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏虚拟键盘（非强制）
     *
     * @param activity activity
     */
    public static void hideKeyBoardNotAlways(Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS asks the system to hide the keyboard only if it was not shown with
            // SHOW_FORCED.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null) {
            // A given view's token is preferred; without one, the activity's currently focused
            // view is used instead.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } else {
                hideKeyBoard(activity);
            }
        }
    }

    /**
     * 判断软键盘是否显示
     *
     * @param activity activity
     * @return 是否显示
     */
    public static boolean isSoftShowing(Activity activity) {
        if (activity == null) {
            return false;
        }
        // 获取界面最外层视图的高度
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        // 获取界面可视部分的区域
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // 获取虚拟按键栏的高度
        int statusBarHeight = getSoftButtonsBarHeight(activity);
        // Example: a decor height of 2210 plus a bar height of 130 gives 2340, whose two thirds is
        // 1560. A visible frame bottom of 1300 counts as the keyboard showing; a bottom of 2210
        // does not.
        int availableHeight = screenHeight + statusBarHeight;
        // 此处除3为一般键盘高度为1/3,如果键盘不是1/3则改此处的除数
        return availableHeight * FINAL_TWO / FINAL_THREE > rect.bottom;
    }

    /**
     * 判断是否应显示软键盘输入视图（无物理键盘或物理键盘已隐藏）
     *
     * @param context context
     * @return boolean
     */
    public static boolean onEvaluateInputViewShown(Context context) {
        boolean shouldShowInputView = false;
        if (context != null && context.getResources() != null) {
            Configuration config = context.getResources().getConfiguration();
            if (config == null) {
                return false;
            }
            // Either no keyboard being configured or the hardware keyboard being hidden means
            // on-screen input should be shown; a null Context or Resources yields false.
            if (config.keyboard == Configuration.KEYBOARD_NOKEYS
                    || config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                shouldShowInputView = true;
            }
        }
        return shouldShowInputView;
    }

    public static void showKeyBoard(View target) {
        if (target != null) {
            InputMethodManager imm = (InputMethodManager) target.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(target, SHOW_SOFT_FLAG_ZERO);
            }
        }
    }

    public static void showKeyBoardDelayAndFocus(final View target) {
        if (target != null) {
            final InputMethodManager imm = (InputMethodManager) target.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // showSoftInput returns false when the request is not accepted, for example when the
            // target is not yet the focused view; only then is a retry posted.
            boolean show = imm.showSoftInput(target, SHOW_SOFT_FLAG_ZERO);

            if (show) {
                return;
            }
            // The retry runs on the view's handler after 60 ms and requests focus first, so the
            // second show is made from a focused target.
            target.postDelayed(new Runnable() {
                @Override
                public void run() {
                    target.requestFocus();
                    imm.showSoftInput(target, SHOW_SOFT_FLAG_ZERO);
                }
            }, SHOW_SOFT_DELAY_MILL);
        }
    }
}
