/*
 * Lazily starts one named HandlerThread per process and hands out a Handler bound to its looper
 * for background posts.
 */
package com.hihonor.penkit.impl.estimate;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Handler for penkit
 */
public final class PenkitCommonThread extends HandlerThread {
    private static PenkitCommonThread instance;

    private static Handler handler;

    private PenkitCommonThread() {
        super("penkit.common");
    }

    /**
     * Synchronized so only one thread is created. If getLooper returns null, handler stays null
     * permanently because instance is already set.
     */
    private synchronized static void ensureStarted() {
        if (instance == null) {
            instance = new PenkitCommonThread();
            instance.start();

            Looper looper = instance.getLooper();
            if (looper != null) {
                handler = new Handler(looper);
            }
        }
    }

    /**
     * get handler
     *
     * @return Handler
     */
    public static synchronized Handler getHandler() {
        ensureStarted();
        return handler;
    }
}
