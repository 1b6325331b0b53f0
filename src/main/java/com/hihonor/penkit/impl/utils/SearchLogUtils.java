package com.hihonor.penkit.impl.utils;

/**
 * print log for search
 *
 */
public class SearchLogUtils {
    public static final String H_SEARCH_TAG = "stylus_search_tag";

    private static String constructMessage(String tag, String msg) {
        return "[" + tag + "] " + msg;
    }

    /**
     * debug
     *
     * @param tag String
     * @param msg String
     */
    public static void debug(String tag, String msg) {
        Logger.d(H_SEARCH_TAG, constructMessage(tag, msg));
    }

    /**
     * info
     *
     * @param tag String
     * @param msg String
     */
    public static void info(String tag, String msg) {
        Logger.i(H_SEARCH_TAG, constructMessage(tag, msg));
    }

    /**
     * error
     *
     * @param tag String
     * @param msg String
     */
    public static void error(String tag, String msg) {
        Logger.e(H_SEARCH_TAG, constructMessage(tag, msg));
    }
}
