/*
 * Static entry points that hand out IFeature objects built from a Context or looked up by a tag
 * string. The private constructor blocks instantiation, and as shown getInstance and all three
 * builders return null, so every caller has to handle a null result.
 */
package com.hihonor.penkit.impl.feature;

import android.content.Context;

import com.hihonor.stylus.penengine.feature.IFeature;

public class FeatureLoader {
    private static final String TAG = "FeatureLoader";

    private FeatureLoader() {
        // no implement
    }

    public static FeatureLoader getInstance() {
        synchronized (FeatureLoader.class) {
            return null;
        }
    }

    /**
     * @param context 上下文
     */
    public static IFeature buildRecgBundleFeature(Context context) {
        return null;
    }

    /**
     * @param context 上下文
     */
    public static IFeature getHnHandWritingView(Context context) {
        return null;
    }

    /**
     * @param tag 标识
     */
    public static IFeature getBundleFeature(String tag) {
        return null;
    }

}
