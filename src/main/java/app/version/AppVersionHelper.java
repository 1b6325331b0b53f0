/*
 * Holds app-wide version state in static fields: initialize stores the application Context and
 * package name, then reads the stylus feature package's version name and code through
 * PackageManager. Both private lookups follow one pattern, returning a fallback (empty string or
 * -1) when the name is empty, no Context is stored yet, or the package is not installed, and
 * logging the first two cases. getContext exposes the stored Context and returns null, with an
 * error log, until initialize has run.
 */
package app.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.Utils;

/**
 * app版本类
 */
public class AppVersionHelper {
    private static final String logTag = "do";

    private static String packageName;
    private static String stylusVersionName;
    private static long stylusVersionCode;
    private static Context appContext;

    /**
     * Starts from -1 as the not-found marker; only a successful PackageManager lookup overwrites
     * it with the package's versionCode, so callers can tell an installed package from a missing
     * one.
     */
    private static long getApkVersionCode(String name) {
        long versionCode = -1L;
        if (Utils.isEmptyString(name)) {
            Logger.e(logTag, "getApkVersionCode: name=null!");
            return versionCode;
        }
        if (null == appContext) {
            Logger.e(logTag, "getApkVersionCode: mContext=null!");
            return versionCode;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(name, 0);
            if (null == packageInfo) {
                return versionCode;
            }
            Logger.d(logTag,"getApkVersion: packageName=" + name + "; packageInfo.versionCode=" + packageInfo.versionCode);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // package not installed, keep -1
        }

        return versionCode;
    }

    public static Context getContext() {
        if (null == appContext) {
            Logger.e(logTag, "getContext: mContext = null!");
        }
        return appContext;
    }

    private static String getApkVersionName(String name) {
        if (Utils.isEmptyString(name)) {
            Logger.e(logTag, "getApkVersionName: name=null!");
            return "";
        }
        if (null == appContext) {
            Logger.e(logTag, "getApkVersionName: mContext=null!");
            return "";
        }
        PackageInfo packageInfo;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(name, 0);
            if (null == packageInfo) {
                return "";
            }
            Logger.d(logTag, "getApkVersion: packageName=" + name + "; packageInfo.versionName=" + packageInfo.versionName);

            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // package not installed, fall back to empty name
        }
        return "";
    }

    /**
     * A null context is logged and ignored, leaving any earlier state unchanged.
     */
    public static void initialize(Context context) {
        if (null == context) {
            Logger.e(logTag, "initialize: context=null!");
            return;
        }

        // The Context must be stored before the two lookups below, because both return their
        // fallback while appContext is null.
        appContext = context;
        packageName = context.getPackageName();
        stylusVersionName = getApkVersionName("com.hihonor.featurelayer.sharedfeature.stylus");
        stylusVersionCode = getApkVersionCode("com.hihonor.featurelayer.sharedfeature.stylus");
    }
}
