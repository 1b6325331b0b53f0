/*
 * Builds the JSON payload for an API-call report. It holds the calling package, a fixed service
 * name, the version name of the stylus package, the API name, the elapsed time taken from
 * PerformanceRecorder and a result code. ReporterTool.apiReporterData sends the string as an
 * event.
 */
package com.hihonor.penkit.impl.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * ReporterData utility class
 *
 */
public class ReporterData {
    /**
     * Result codes passed in as deaTrackInfo: 0 means success, and each API has its own negative
     * failure value.
     */
    public static final int API_REPORTER_SUCCESS = 0;

    public static final int API_CLEAR_FAIL = -1;

    public static final int API_LOAD_FAIL = -2;

    public static final int API_SAVE_FAIL = -3;

    /**
     * apiName values matched by the switch below. Any other name is still reported, with a
     * costTime of 0.
     */
    public static final String API_NAME_OF_CLEAR = "clear";

    public static final String API_NAME_OF_LOAD = "load";

    public static final String API_NAME_OF_SAVE = "save";

    private static final String TAG = "ReporterData";

    private static final String HONOR_PEN_KIT_APK_PACKAGE_NAME = "com.hihonor.featurelayer.sharedfeature.stylus";

    /**
     * costTime and result use %d, so they appear as bare JSON numbers, while the %s values are
     * inserted between quotes as they are.
     */
    private static final String DEFAULT_REPORT_FORMAT =
        "{\"package\":\"%s\",\"service\":\"com.hihonor.featurelayer.sharedfeature.stylus"
            + "\",\"version\":\"%s\",\"apiName\":\"%s\",\"costTime\":%d,\"result\":%d}";

    private ReporterData() {
    }

    public static String apiReporterFormat(Context context, String apiName, int deaTrackInfo) {
        // Returns an empty string instead of JSON. The null check must come first because
        // switching on a null String throws NullPointerException.
        if (context == null || apiName == null) {
            Logger.e(TAG, "context or apiName is error");
            return "";
        }
        long costTime = 0;
        switch (apiName) {
            case API_NAME_OF_LOAD:
                costTime = PerformanceRecorder.getLoadTime();
                break;
            case API_NAME_OF_SAVE:
                costTime = PerformanceRecorder.getSaveTime();
                break;
            case API_NAME_OF_CLEAR:
                costTime = PerformanceRecorder.getClearTime();
                break;
            default:
                break;
        }
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.ENGLISH, DEFAULT_REPORT_FORMAT, context.getPackageName(),
                getPenKitVersionName(HONOR_PEN_KIT_APK_PACKAGE_NAME), apiName, costTime, deaTrackInfo);
    }

    /**
     * Looks up the version through the stylus module context's PackageManager, not the caller's.
     * Returns "" when that context is null or the package is not found.
     */
    private static String getPenKitVersionName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }
        Context context = Utils.getStylusModuleContext();
        if (context == null) {
            return "";
        }
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                return version;
            }
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "catch NameNotFoundException");
        }
        return version;
    }

}
