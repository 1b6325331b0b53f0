/*
 * Stand-in for the pen-engine SDK's com.hihonor.stylus.penengine.feature.recg.IRecognizeFeaturePolicy
 * (not served anywhere): the handwriting recognition engine, with the members the project calls.
 */
package com.hihonor.stylus.penengine.feature.recg;

import android.content.Context;

import com.hihonor.stylus.penengine.feature.IFeature;

public interface IRecognizeFeaturePolicy extends IFeature {
    int[] getSupportedEngineList();

    int init(Context context, int engineCode);

    int getEngineCode();

    void destroy();
}
