/*
 * Reflective bridge to the optional platform class ActivityManagerEx, used to read an activity's
 * window mode as an int. The single instance is built when the class loads, and its constructor
 * loads and instantiates that class once. isMultiWindow then looks up and invokes
 * getActivityWindowMode on that object on each call. When the class is absent or any reflective
 * step fails, the result is 0.
 */
package com.hihonor.penkit.impl.utils;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MultiWindowReflectionInternal {

    private static final String ACTIVITY_MANGER_EX_CLASS_NAME = "com.hihonor.android.app.ActivityManagerEx";

    private static MultiWindowReflectionInternal sMultiWindowReflectionInternal = new MultiWindowReflectionInternal();

    private String TAG = "MultiWindowReflectionInternal";

    private Class mFoldScreenClass;

    private Object mFoldScreenObj;

    /**
     * Any failure leaves both fields null, which isMultiWindow treats as the not-available case.
     */
    private MultiWindowReflectionInternal() {
        try {
            mFoldScreenClass = Class.forName(ACTIVITY_MANGER_EX_CLASS_NAME);
            mFoldScreenObj = mFoldScreenClass.newInstance();
        } catch (IllegalAccessException e) {
            Logger.w(TAG, "ActivityManagerEx does not found!");
        } catch (InstantiationException e) {
            Logger.w(TAG, "ActivityManagerEx does not found!");
        } catch (ClassNotFoundException e) {
            Logger.w(TAG, "ActivityManagerEx does not found!");
        }
    }

    public static synchronized MultiWindowReflectionInternal getInstance() {
        return sMultiWindowReflectionInternal;
    }

    public int isMultiWindow(Activity context) {
        int isMultiWindow = 0;
        try {
            if (mFoldScreenClass == null || mFoldScreenObj == null) {
                return 0;
            }
            // The method is looked up on every call rather than cached. A null or non-Integer
            // result keeps the default of 0, as do all caught reflective errors.
            Method method = mFoldScreenClass.getDeclaredMethod("getActivityWindowMode", Activity.class);
            Object result = method.invoke(mFoldScreenObj, context);
            if (result != null && (result instanceof Integer)) {
                isMultiWindow = (int) result;
            }
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "isMultiWindow has NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Logger.e(TAG, "isMultiWindow has InvocationTargetException");
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "isMultiWindow has IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "isMultiWindow has IllegalArgumentException");
        }
        return isMultiWindow;
    }
}
