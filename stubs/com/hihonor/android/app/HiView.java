/*
 * Stand-in for the device framework's com.hihonor.android.app.HiView (not served anywhere):
 * the device's analytics service; off the device reports go nowhere.
 */
package com.hihonor.android.app;

public class HiView {
    public static void report(HiEvent event) {
    }
}
