/*
 * Stand-in for the device framework's com.hihonor.android.util.IMonitorEx (not served anywhere):
 * the device's event monitor; off the device events go nowhere.
 */
package com.hihonor.android.util;

public class IMonitorEx {
    public static EventStreamEx openEventStream(int eventId) {
        return new EventStreamEx();
    }

    public static void sendEvent(EventStreamEx eventStream) {
    }

    public static void closeEventStream(EventStreamEx eventStream) {
    }

    public static class EventStreamEx {
        public EventStreamEx setParam(EventStreamEx eventStream, String key, String value) {
            return this;
        }

        public EventStreamEx setParam(EventStreamEx eventStream, String key, int value) {
            return this;
        }
    }
}
