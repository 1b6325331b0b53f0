/*
 * Logs its creation when the process starts, stores itself in the static sApplication field, then
 * passes the application context to NotesUtils.init.
 */
package com.hihonor.penkit.impl;

import android.app.Application;

import com.hihonor.penkit.impl.utils.Logger;

import note.util.NotesUtils;

/**
 *
 *application
 *
 */
public class StylusFeatureApplication extends Application {
    private static Application sApplication;
    private static final String TAG = StylusFeatureApplication.class.getSimpleName();

    private static void setApplication(StylusFeatureApplication application) {
        sApplication = application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "StylusFeatureApplication onCreate .");
        // The static field is assigned before NotesUtils.init runs, so it is already set during
        // that call.
        setApplication(this);
        NotesUtils.init(getApplicationContext());
    }
}
