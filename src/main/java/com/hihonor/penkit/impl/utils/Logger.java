/*
 * Logging front end over android.util.Log that prefixes each tag with the module name and prefixes
 * each message with its level. A static initializer reads optional boolean fields from Log by
 * reflection to decide whether debug, verbose and info output is enabled. Error output is gated by
 * a flag that nothing here changes, and warnings bypass every flag.
 */
package com.hihonor.penkit.impl.utils;

import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

import java.lang.reflect.Field;

public final class Logger {

    private static final String MODULE_TAG = "HnStylusFeature-";

    private static final String TAG = "Logger";

    private static final int DOMESTIC_BETA = 3;

    private static boolean sIsHnDebug = true;

    private static boolean sIsHnModuleDebug;

    private static boolean sIsHnError = true;

    private static boolean sIsHnInfo = true;

    static {
        String className = Logger.class.getSimpleName();
        Field hnLogField;
        Field hnModuleLogField;
        Field hnInfoField;
        // All three fields are looked up before any is read. If one is missing, the exception
        // skips every assignment and the defaults stay: debug and info on, module debug off.
        try {
            hnLogField = Log.class.getField("HNLog");
            hnModuleLogField = Log.class.getField("HNModuleLog");
            hnInfoField = Log.class.getField("HNINFO");
            sIsHnDebug = hnLogField.getBoolean(null);
            sIsHnInfo = hnInfoField.getBoolean(null);
            sIsHnModuleDebug = hnModuleLogField.getBoolean(null);

            // Module debug widens the gate: when it is set, Log.isLoggable for the tag "Logger"
            // can still turn debug or info output on.
            sIsHnDebug = sIsHnDebug ||
                    (sIsHnModuleDebug && Log.isLoggable(className, Log.DEBUG));
            sIsHnInfo = sIsHnInfo ||
                    (sIsHnModuleDebug && Log.isLoggable(className, Log.INFO));

            Logger.i(className, "HNDebug:" + sIsHnDebug + " HNModuleDebug:" + sIsHnModuleDebug);
        } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException err) {
            Logger.e(TAG, "error:getLogField--" + err.getMessage());
        }
    }

    private Logger() {
    }

    public static void d(String className, String message) {
        if (sIsHnDebug) {
            Log.d(MODULE_TAG + className, "debug:" + message);
        }
    }

    public static void e(String className, String message) {
        if (sIsHnError) {
            Log.e(MODULE_TAG + className, "error:" + message);
        }
    }

    public static void i(String className, String message) {
        if (sIsHnInfo) {
            Log.i(MODULE_TAG + className, "info:" + message);
        }
    }

    /**
     * Reads the ro.logsystem.usertype system property, using 0 when it is absent, and matches it
     * against DOMESTIC_BETA.
     */
    public static boolean isChinaBeta() {
        return SystemPropertiesEx.getInt("ro.logsystem.usertype", 0) == DOMESTIC_BETA;
    }

    public static void v(String className, String message) {
        if (sIsHnDebug) {
            Log.v(MODULE_TAG + className, "verbose:" + message);
        }
    }

    public static void w(String className, String message) {
        Log.w(MODULE_TAG + className, "warn: " + message);
    }
}
