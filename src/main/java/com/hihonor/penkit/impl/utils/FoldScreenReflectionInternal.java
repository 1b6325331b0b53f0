/*
 * Gives access to the device's fold-screen manager through reflection: the manager class is loaded
 * by name and instantiated once, when the eagerly built singleton is constructed. getDisplayMode
 * and isFoldable each look up the same-named method on that class on every call, invoke it on the
 * stored instance and unbox the result. If loading or instantiation failed, the queries return
 * their defaults, 0 and false, without invoking anything. Reflection errors and null results are
 * logged and yield those same defaults.
 */
package com.hihonor.penkit.impl.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * FoldScreenReflection
 */

public class FoldScreenReflectionInternal {
    public static final int DISPLAY_MODE_FULL = 1;
    private static final String FOLD_SCREEN_MANGER_EX_CLASS_NAME = "com.hihonor.android.fsm.HwFoldScreenManagerEx";
    private static final String TAG = "ReflectionInternal";
    /**
     * Created during class initialization, so the reflective lookup in the constructor runs once
     * per process and getInstance only hands back this object.
     */
    private static FoldScreenReflectionInternal sFoldScreenReflectionInternal =
            new FoldScreenReflectionInternal();
    private Class mFoldScreenClass;
    private Object mFoldScreenObj;

    private FoldScreenReflectionInternal() {
        try {
            // Either field may stay null here: the class if it is absent, the object if the no-arg
            // instantiation fails; both queries check both fields before use.
            mFoldScreenClass = Class.forName(FOLD_SCREEN_MANGER_EX_CLASS_NAME);
            mFoldScreenObj = mFoldScreenClass.newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            Logger.w(TAG, "HnFoldScreenManagerEx does not found!");
        }
    }

    /**
     * getInstance
     *
     * @return FoldScreenReflectionInternal
     */
    public static synchronized FoldScreenReflectionInternal getInstance() {
        return sFoldScreenReflectionInternal;
    }

    /**
     * getDisplayMode
     *
     * @return value
     */
    public int getDisplayMode() {
        // 0 stands for "unknown" whenever the platform value cannot be read, and is distinct from
        // DISPLAY_MODE_FULL (1).
        int displayMode = 0;
        try {
            if (mFoldScreenClass != null && mFoldScreenObj != null) {
                Method methodGetDisplayMode = mFoldScreenClass.getDeclaredMethod("getDisplayMode");
                Object returnedObject = methodGetDisplayMode.invoke(mFoldScreenObj);
                if (returnedObject == null) {
                    Logger.w(TAG, "getDisplayMode, getDeclaredMethod does not found!");
                    return displayMode;
                }
                // Unboxing assumes the reflected method returns an int, boxed as Integer by
                // invoke.
                displayMode = (Integer) returnedObject;
                return displayMode;
            } else {
                return displayMode;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException
                | IllegalArgumentException e) {
            Logger.e(TAG, "getDisplayMode has exception!");
            return displayMode;
        }
    }

    /**
     * isFoldable
     *
     * @return value
     */
    public boolean isFoldable() {
        // false is returned whenever the platform cannot be queried, so callers treat such a
        // device as not foldable.
        boolean isFoldable = false;
        try {
            if (mFoldScreenClass != null && mFoldScreenObj != null) {
                Method methodIsFoldable = mFoldScreenClass.getDeclaredMethod("isFoldable");
                Object returnedObject = methodIsFoldable.invoke(mFoldScreenObj);
                if (returnedObject == null) {
                    Logger.w(TAG, "isFoldable, getDeclaredMethod does not found!");
                    return isFoldable;
                }
                isFoldable = (Boolean) returnedObject;
                return isFoldable;
            } else {
                return isFoldable;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException
                | IllegalArgumentException e) {
            Logger.e(TAG, "isFoldable has exception!");
            return isFoldable;
        }
    }
}
