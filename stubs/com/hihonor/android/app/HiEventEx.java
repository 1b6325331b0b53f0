/*
 * Stand-in for the device framework's com.hihonor.android.app.HiEventEx (not served anywhere):
 * an analytics event of the device's HiView service.
 */
package com.hihonor.android.app;

import android.content.Context;

public class HiEventEx {
    public HiEventEx(int eventId) {
    }

    public HiEventEx putString(String key, String value) {
        return this;
    }

    public HiEventEx putAppInfo(Context context) {
        return this;
    }
}
