/*
 * Stand-in for the device framework's com.hihonor.android.app.HiEvent (not served anywhere):
 * an analytics event of the device's HiView service.
 */
package com.hihonor.android.app;

public class HiEvent {
    public HiEvent(int eventId) {
    }

    public HiEvent putInt(String key, int value) {
        return this;
    }

    public HiEvent putString(String key, String value) {
        return this;
    }
}
