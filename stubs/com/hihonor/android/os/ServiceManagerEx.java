/*
 * Stand-in for the device framework's com.hihonor.android.os.ServiceManagerEx (not served anywhere):
 * hands on to the platform's hidden android.os.ServiceManager.
 */
package com.hihonor.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerEx {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
