/*
 * Keeps one lazily created recognition engine per process, loaded through the feature loader with
 * the application context. Callers ask for an engine by code, and a request for a different code
 * tears down and recreates it. Creating an engine also starts a once-a-minute idle check and
 * registers a locale-change receiver. Destroying clears the engine, cancels the timer and
 * unregisters the receiver, so the next request starts from scratch.
 */
package com.hihonor.penkit.impl.note.recognization.engine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.stylus.penengine.feature.IFeature;
import com.hihonor.stylus.penengine.feature.recg.IRecognizeFeaturePolicy;

import java.util.Timer;
import java.util.TimerTask;

import galdania.FeatureLoaderHelper;

/**
 * 识别引擎管理类
 */
public class HnRecognizeEngineManager {
    private static final String TAG = "HnRecognizeEngineManager";

    /**
     * The first idle check runs one minute after the timer starts and then every minute, so an
     * unused engine is destroyed between ten and eleven minutes after its last request.
     */
    private static final int DELAY_TIME = 60000; // 1分钟
    private static final int PERIOD_TIME = 60000;
    private static final int DESTROY_DELAY = 600000; // 10分钟
    private Context mApplicationContext;
    private LanguageChangeReceiver mLanguageChangeReceiver;
    /**
     * Refreshed by both request methods and read on the timer thread to decide whether the idle
     * limit has passed.
     */
    private long lastUsedTime = System.currentTimeMillis();

    private static volatile HnRecognizeEngineManager instance = null;

    private static Timer mTimer;

    private IRecognizeFeaturePolicy mHnRecognizeEngine = null;

    private HnRecognizeEngineManager(Context context) {
        if (context instanceof Application) {
            this.mApplicationContext = context;
        } else {
            throw new IllegalArgumentException("HnRecognizeEngineManager: context must be instance of Application");
        }
    }

    /**
     * Only the first call's context is used, and that call throws IllegalArgumentException unless
     * it gets the Application. Later calls return the existing instance whatever context they
     * pass.
     */
    public static HnRecognizeEngineManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HnRecognizeEngineManager.class) {
                if (instance == null) {
                    instance = new HnRecognizeEngineManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Loads the engine only if none exists, but always restarts the idle timer and registers a new
     * locale receiver. The engine may still be null afterwards if loading fails or the loaded
     * feature is not a recognition policy.
     */
    private void createEngine() {
        Logger.i(TAG, "createEngine start");

        // 如果为空才创建引擎
        if (mHnRecognizeEngine == null) {
            IFeature feature = FeatureLoaderHelper.loadRealTimeFeature(mApplicationContext);
            if (feature instanceof IRecognizeFeaturePolicy) {
                mHnRecognizeEngine = (IRecognizeFeaturePolicy) feature;
            }
            if (mHnRecognizeEngine == null) {
                Logger.e(TAG, "HnKitRecognizeEngine created failed !");
            }
        }

        startDestroyTimer();

        registerLanguageChangeReceiver();
    }

    /**
     * Runs on the timer thread once the idle limit passes, and from the locale receiver before it
     * recreates the engine.
     */
    private void destroyEngine() {
        if (mHnRecognizeEngine != null) {
            mHnRecognizeEngine.destroy();
            mHnRecognizeEngine = null;
            Logger.w(TAG, "destroyEngine: set mHnRecognizeEngine null");
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        unregisterLanguageChangeReceiver();
    }

    private void registerLanguageChangeReceiver() {
        Logger.i(TAG, "LanguageChangeReceiver : registerLanguageChangeReceiver!!");
        mLanguageChangeReceiver = new LanguageChangeReceiver();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        mApplicationContext.registerReceiver(mLanguageChangeReceiver, intentFilter);
    }

    private class LanguageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "LanguageChangeReceiver : language changed!!");
            //语言变化，销毁实例，重新创建
            destroyEngine();
            // Recreating restarts the idle timer and registers a fresh receiver in place of the
            // one destroyEngine just unregistered.
            createEngine();
        }
    }

    /**
     * 启动定时器，10分钟没使用则销毁实例
     */
    private void startDestroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if ((System.currentTimeMillis()-lastUsedTime) > DESTROY_DELAY) {
                    destroyEngine();
                }
            }
        };
        mTimer.schedule(task, DELAY_TIME, PERIOD_TIME);
    }

    private void unregisterLanguageChangeReceiver() {
        if (mLanguageChangeReceiver != null) {
            mApplicationContext.unregisterReceiver(mLanguageChangeReceiver);
            mLanguageChangeReceiver = null;
        }
    }

    /**
     * On first creation this returns null when the engine cannot be loaded or engineCode is not in
     * its supported list, and init is called only with a supported code. If an engine already
     * exists for another code, it is destroyed, recreated and initialised with the new code.
     */
    public IRecognizeFeaturePolicy getHnRecognizeEngine(int engineCode) {
        lastUsedTime = System.currentTimeMillis();
        if (mHnRecognizeEngine == null) {
            createEngine();
            if (mHnRecognizeEngine == null) {
                return null;
            }
            int[] supportEngineList = mHnRecognizeEngine.getSupportedEngineList();
            if (supportEngineList == null) {
                return null;
            }
            for (int i = 0; i < supportEngineList.length; i++) {
                if (supportEngineList[i] == engineCode) {
                    mHnRecognizeEngine.init(mApplicationContext, engineCode);
                    return mHnRecognizeEngine;
                }
            }
            Logger.i(TAG, "getHnRecognizeEngine error: engineCode: " + engineCode + " not support");
            return null;
        } else if (mHnRecognizeEngine.getEngineCode() != engineCode) {
            destroyEngine();
            createEngine();
            if (mHnRecognizeEngine == null) {
                return null;
            }
            mHnRecognizeEngine.init(mApplicationContext, engineCode);
        }
        return mHnRecognizeEngine;
    }

    /**
     * Creates the engine if needed just to read its list, which also starts the idle timer.
     * Returns null when loading fails.
     */
    public int[] getSupportEngineCodeList() {
        lastUsedTime = System.currentTimeMillis();
        if (mHnRecognizeEngine == null) {
            createEngine();
        }
        if (mHnRecognizeEngine == null) {
            return null;
        }
        return mHnRecognizeEngine.getSupportedEngineList();
    }
}
