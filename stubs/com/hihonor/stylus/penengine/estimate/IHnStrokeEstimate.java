/*
 * Stand-in for the pen-engine SDK's com.hihonor.stylus.penengine.estimate.IHnStrokeEstimate
 * (not served anywhere): the stroke predictor.
 */
package com.hihonor.stylus.penengine.estimate;

import android.content.Context;

import java.util.List;

public interface IHnStrokeEstimate {
    int getEstimateEvent(IHnRecycleQueue hnRecycleQueue, List<HnMotionEventInfo> hnMotionEventInfoList);

    boolean isFeatureEnable();

    void setRefreshRate(float rate);

    void setRefreshRate(float rate, Context context);
}
