/*
 * Stand-in for the device framework's com.hihonor.android.app.HiViewEx (not served anywhere):
 * the device's analytics service; off the device reports go nowhere.
 */
package com.hihonor.android.app;

import android.content.Context;

public class HiViewEx {
    public static HiEventEx byJson(int eventId, String json) {
        return new HiEventEx(eventId);
    }

    public static HiEventEx byContent(int eventId, Context context, String content) {
        return new HiEventEx(eventId);
    }

    public static void report(HiEventEx event) {
    }
}
