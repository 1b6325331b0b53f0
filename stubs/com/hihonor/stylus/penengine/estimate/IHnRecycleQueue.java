/*
 * Stand-in for the pen-engine SDK's com.hihonor.stylus.penengine.estimate.IHnRecycleQueue
 * (not served anywhere): the queue of recent touch points.
 */
package com.hihonor.stylus.penengine.estimate;

import java.util.List;

public interface IHnRecycleQueue {
    void clear();

    int fill(List<HnMotionEventInfo> hnMotionEventInfoList);
}
