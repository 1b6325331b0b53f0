/*
 * Decides whether stroke prediction may run on this device and, if so, runs TrajectoryPredictor
 * over the sample queue. After each prediction it pings the SurfaceFlinger system service at most
 * once per 200 ms on the shared penkit handler thread. isFeatureEnable reads the manufacturer and
 * API-level system properties through reflection and caches a positive answer in a static flag
 * shared by all instances. getEstimateEvent checks that flag first; when unsupported, it reports a
 * monitor event and returns -1. The refresh-rate setters only forward the rate, with or without a
 * context, to the predictor.
 */
package com.hihonor.penkit.impl.estimate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.ReporterTool;
import com.hihonor.stylus.penengine.estimate.HnMotionEventInfo;
import com.hihonor.stylus.penengine.estimate.IHnRecycleQueue;
import com.hihonor.stylus.penengine.estimate.IHnStrokeEstimate;
import com.hihonor.stylus.penengine.feature.IFeature;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * HnStrokeEstimate
 */
public class HnStrokeEstimateImpl implements IHnStrokeEstimate, IFeature {
    /**
     * 预测笔迹的API版本号
     */
    private static final String MIN_APILEVEL = "20";

    private static final String MANUFACTURER_PROP = "ro.product.manufacturer";

    private static final String APILEVEL_PROP = "ro.build.magic_api_level";

    /**
     * Matched exactly and case-sensitively through List.contains.
     */
    private static final List<String> SUPPORTED_BRANDS = Arrays.asList("HONOR");

    private static final String TAG = HnStrokeEstimateImpl.class.getSimpleName();

    private static final int MSG_SURFACE = 5000;

    private static final int SEND_TIME_DIVIDE = 200;

    private static final int RET_ERROR = -1;

    /**
     * Once set true, it is never reset, so later instances in the process skip the property reads.
     */
    private static boolean sIsEnable = false;

    private Handler mHandler;

    /**
     * Ensures the prediction-usage report is sent at most once per instance.
     */
    private boolean mIsUsePredict = true;

    private long mLastSendTime = 0;

    /**
     * Looked up lazily by the runnable and kept once found.
     */
    private IBinder mSFService;

    /**
     * Reads the process name through reflection on ActivityThread; it returns an empty string when
     * reflection fails or the name is null.
     */
    private String getCurrentProcessName() {
        String processName = "";
        try {
            Class<?> activityThreadCls = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadCls.getMethod("currentActivityThread");
            Object obj = currentActivityThreadMethod.invoke(null);
            Method getProcessNameMethod = activityThreadCls.getMethod("getProcessName");
            Object result = getProcessNameMethod.invoke(obj);
            if (result != null) {
                processName = result.toString();
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            Logger.e(TAG, "get process name failed");
        }

        return processName;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A Parcel is taken from the pool on each run and recycled in the finally block even
            // if transact throws.
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeInt(1);
            if (mSFService == null) {
                // The lookup is retried on every run until the service is found.
                mSFService = ServiceManagerEx.getService("SurfaceFlinger");
            }
            try {
                if (mSFService != null) {
                    // One-way transaction with no reply parcel, so the handler thread does not
                    // wait on the remote side.
                    mSFService.transact(MSG_SURFACE, data, null, IBinder.FLAG_ONEWAY);
                }
            } catch (RemoteException e) {
                Logger.e(TAG, "transact fail");
            } finally {
                data.recycle();
            }
        }
    };

    /**
     * getSystemProp
     *
     * @param key property key
     * @return property value, or null when it cannot be read
     */
    public static String getSystemProp(String key) {
        String result = null;
        try {
            @SuppressLint("PrivateApi") Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored. A non-String result or
            // any reflective failure yields null.
            Object object = method.invoke(spClz, key);
            if (object instanceof String) {
                result = (String) object;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException
                | IllegalArgumentException | ClassNotFoundException e) {
            Logger.e(TAG, "getSystemProp has " + e.getMessage());
        }

        return result;
    }

    private void noticeSurface() {
        // The handler may still be null if the common thread produced no looper; posting is then
        // skipped.
        if (mHandler == null) {
            mHandler = PenkitCommonThread.getHandler();
        }

        long curTime = SystemClock.elapsedRealtime();
        // Example: after a send at 1000 ms, a call at 1150 ms is skipped (150 ≤ 200) and one at
        // 1250 ms posts again.
        if ((curTime - mLastSendTime) > SEND_TIME_DIVIDE) {
            mLastSendTime = curTime;
            if (mHandler != null) {
                mHandler.post(runnable);
            }
        }
    }

    @Override
    public int getEstimateEvent(IHnRecycleQueue hnRecycleQueue,
                                List<HnMotionEventInfo> hnMotionEventInfoList) {
        if (!isFeatureEnable()) {
            Logger.e(TAG, "Estimate Not support");
            // Reports fixed monitor codes together with the current process name.
            ReporterTool.reportMonitorInfo(getCurrentProcessName(),
                    907550003,
                    7,
                    215);
            return RET_ERROR;
        }

        long startTime = System.nanoTime();
        int result = TrajectoryPredictor.predictTrajectory(hnRecycleQueue, hnMotionEventInfoList);
        long endTime = System.nanoTime();
        Logger.d(TAG, "estimate Algo cost:" + (endTime - startTime));

        // The surface notice is sent whatever value the predictor returned.
        noticeSurface();
        return result;
    }

    private static void setEnable(boolean isEnable) {
        sIsEnable = isEnable;
    }

    @Override
    public boolean isFeatureEnable() {
        // The properties are re-read on every call until the feature has once been enabled.
        if (!sIsEnable) {
            String brand = getSystemProp(MANUFACTURER_PROP);
            String magicApiLevel = getSystemProp(APILEVEL_PROP);
            if (brand == null || magicApiLevel == null) {
                Logger.e(TAG, "getSystemProp keyBrand or keyMagicVersion is  null");
                return false;
            }

            Logger.d(TAG, "brand:" + brand + ",api level:" + magicApiLevel);
            if (SUPPORTED_BRANDS.contains(brand)
                    && MIN_APILEVEL.compareTo(magicApiLevel) <= 0) {
                if (mIsUsePredict) {
                    ReporterTool.reportPredictInfo(getCurrentProcessName());
                    mIsUsePredict = false;
                }

                setEnable(true);
            }
        }

        return sIsEnable;
    }

    @Override
    public void setRefreshRate(float mRate) {
        Logger.d(TAG, "setRefreshRate:" + String.valueOf(mRate));
        TrajectoryPredictor.updateRefreshRate(mRate, null);
    }

    @Override
    public void setRefreshRate(float mRate, Context context) {
        Logger.d(TAG, "setRefreshRate:" + String.valueOf(mRate));
        TrajectoryPredictor.updateRefreshRate(mRate, context);
    }
}
