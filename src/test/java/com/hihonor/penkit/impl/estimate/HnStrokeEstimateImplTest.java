/*
 * Tests HnStrokeEstimateImpl's stroke prediction on a simulated Honor device at magic API level 33
 * with a 120 Hz refresh rate. feedLine acts as the pen engine: it adds points one at a time to the
 * test's HnRecycleQueueImpl and calls getEstimateEvent after each one. Both the queue and the
 * estimator are instance fields, so their state carries across the calls inside one test. A
 * straight, steady stroke should return 0 and points further along its line. Too few points, or a
 * long pause, should return -1 and leave the list empty.
 */
package com.hihonor.penkit.impl.estimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hihonor.stylus.penengine.estimate.HnMotionEventInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HnStrokeEstimateImplTest {
    private final HnStrokeEstimateImpl estimate = new HnStrokeEstimateImpl();
    private final HnRecycleQueueImpl queue = new HnRecycleQueueImpl();

    @Before
    public void setUp() {
        // an Honor device with a pen engine of magic API level 33
        ShadowSystemProperties.override("ro.product.manufacturer", "HONOR");
        ShadowSystemProperties.override("ro.build.magic_api_level", "33");
        // The property overrides run first, so the estimator is set up while the device already
        // looks like an Honor one.
        estimate.setRefreshRate(120f, RuntimeEnvironment.getApplication());
    }

    // the pen engine feeds each new touch point into the queue and asks for the points ahead
    private int feedLine(int count, long start, long step, List<HnMotionEventInfo> predicted) {
        int result = -1;
        for (int i = 0; i < count; i++) {
            predicted.clear();
            queue.fill(Collections.singletonList(
                    new HnMotionEventInfo(100f + 3f * i, 200f + 1.5f * i, 0.6f, 0f, start + step * i)));
            // Only the last call's result is returned, and predicted then holds only that call's
            // points, because it is cleared before each feed.
            result = estimate.getEstimateEvent(queue, predicted);
        }
        return result;
    }

    @Test
    public void straightStrokeIsPredictedAlongItsLine() {
        List<HnMotionEventInfo> predicted = new ArrayList<>();
        int result = feedLine(30, 1000L, 4L, predicted);

        assertEquals(0, result);
        assertFalse(predicted.isEmpty());
        // The last fed point has x = 100 + 3·29 = 187. Each predicted point must lie beyond the
        // one before it.
        float lastX = 100f + 3f * 29;
        for (HnMotionEventInfo point : predicted) {
            assertTrue("ahead of the pen: " + point.getX(), point.getX() > lastX);
            // on the line y = 200 + (x - 100) / 2
            assertEquals(200f + (point.getX() - 100f) / 2f, point.getY(), 1.5f);
            lastX = point.getX();
        }
    }

    @Test
    public void tooFewOrBrokenPointsPredictNothing() {
        List<HnMotionEventInfo> predicted = new ArrayList<>();
        // five points are too few
        assertEquals(-1, feedLine(5, 1000L, 4L, predicted));
        // a pause longer than 17 ms between two points starts the queue anew
        queue.clear();
        feedLine(20, 5000L, 4L, predicted);
        // The 20th point is at 5000 + 4·19 = 5076 ms, so this point comes 124 ms later, well past
        // 17 ms. The queue restarts with this single point.
        queue.fill(Collections.singletonList(new HnMotionEventInfo(400f, 400f, 0.6f, 0f, 5200L)));
        predicted.clear();
        assertEquals(-1, estimate.getEstimateEvent(queue, predicted));
        assertTrue(predicted.isEmpty());
    }
}
