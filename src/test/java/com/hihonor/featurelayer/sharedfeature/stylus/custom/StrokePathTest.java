/*
 * Checks that a StrokePath survives Java serialization. One stroke gets a down point, two move
 * points, a colour and a width. It is written to an in-memory byte array with ObjectOutputStream,
 * read back with ObjectInputStream, and the copy's fields are compared with what was set.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * A stroke that the host keeps is serialized with its points.
 */
@RunWith(RobolectricTestRunner.class)
public class StrokePathTest {
    @Test
    public void aStrokeIsSerializedWithItsPoints() throws Exception {
        StrokePath stroke = new StrokePath();
        stroke.setDownPoint(point(10, 20, 0.5f));
        stroke.setMovePoints(Arrays.asList(point(11, 22, 0.6f), point(13, 25, 0.7f)));
        stroke.setPenColor(0xFF112233);
        stroke.setPenWidth(4f);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(stroke);
        }
        StrokePath read;
        // Reading from the written bytes builds a new object, so passing checks show that the
        // values crossed the stream.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (StrokePath) in.readObject();
        }
        assertEquals(20f, read.getDownPoint().y, 0f);
        // No up point was ever set, so it must read back as null.
        assertNull(read.getUpPoint());
        assertEquals(2, read.getMovePoints().size());
        // Index 1 is the second move point (13, 25, 0.7), so the order of the list is checked as
        // well.
        assertEquals(13f, read.getMovePoints().get(1).x, 0f);
        assertEquals(0.7f, read.getMovePoints().get(1).pressure, 0f);
        assertEquals(0xFF112233, read.getPenColor());
    }

    /**
     * Only x, y and pressure are set; the other coordinate fields keep their defaults.
     */
    private static MotionEvent.PointerCoords point(float x, float y, float pressure) {
        MotionEvent.PointerCoords point = new MotionEvent.PointerCoords();
        point.x = x;
        point.y = y;
        point.pressure = pressure;
        return point;
    }
}
