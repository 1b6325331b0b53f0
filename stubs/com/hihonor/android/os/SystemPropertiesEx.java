/*
 * Stand-in for the device framework's com.hihonor.android.os.SystemPropertiesEx (not served anywhere):
 * hands on to the platform's hidden android.os.SystemProperties.
 */
package com.hihonor.android.os;

import android.os.SystemProperties;

public class SystemPropertiesEx {
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
