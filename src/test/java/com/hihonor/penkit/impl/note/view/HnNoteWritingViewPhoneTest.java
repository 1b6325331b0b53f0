/*
 * Feeds synthetic touch events to the host's phone writing view and checks the result in the
 * view's pixels and in the saved stroke file. One test writes, saves and reopens a note. The
 * others show how a finger is handled right after the stylus, and what a second pointer does to a
 * stroke in progress. The helpers build strokes as timed runs of MotionEvents 8 ms apart and let
 * the page settle at the end.
 */
package com.hihonor.penkit.impl.note.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSegment;
import com.hihonor.penkit.testing.NoteOnScreen;

import evretro.PathPoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * Writing with the stylus on a page of the example host: the stroke is drawn, saved and shown again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnNoteWritingViewPhoneTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void strokeIsDrawnSavedAndShownAfterReload() throws Exception {
        File dir = tmp.newFolder();
        NoteOnScreen page = new NoteOnScreen(dir);
        page.line(100, 300, 600, 300);

        HnNoteWritingViewPhone view = page.writingView();
        // Samples columns at 150, 250, 350, 450 and 550, all inside the stroke from 100 to 600,
        // within 20 px of its row.
        for (float x = 150; x <= 550; x += 100) {
            assertTrue("ink at x " + x, page.inkInColumn(view, x, 280, 320) > 0);
        }
        // A column past the stroke's end has no ink at any height.
        assertEquals(0, page.inkInColumn(view, 800, 0, 1000));

        assertTrue(page.save());
        List<StrokeSegment> saved = page.savedStrokes();
        assertEquals(1, saved.size());
        List<PathPoint> points = saved.get(0).getPath().entries;
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        for (PathPoint point : points) {
            // Every saved point stays within 3 px of the drawn row.
            assertEquals(300f, point.posY, 3f);
            minX = Math.min(minX, point.posX);
            maxX = Math.max(maxX, point.posX);
        }
        assertEquals(100f, minX, 5f);
        // the stylus's tail is carried on a little along the stroke
        assertTrue("ends at " + maxX, maxX >= 595f && maxX <= 620f);
        page.close();

        // the host opens the note as ExampleHostMain does: the saved strokes are shown once the first page is loaded
        NoteOnScreen reopened = new NoteOnScreen(dir);
        assertTrue(reopened.inkInColumn(reopened.writingView(), 350, 280, 320) > 0);
        reopened.close();
    }

    @Test
    public void fingerRightAfterTheStylusIsTakenForThePalm() throws Exception {
        NoteOnScreen page = new NoteOnScreen(tmp.newFolder());
        HnNoteWritingViewPhone view = page.writingView();
        // With no stylus before it, a finger stroke writes.
        finger(page, 100, 200, 600, 200);
        assertTrue(page.inkInColumn(view, 350, 180, 220) > 0);

        page.line(100, 400, 600, 400);
        // The same finger stroke, right after a stylus line, leaves no ink.
        finger(page, 100, 600, 600, 600);
        assertEquals(0, page.inkInColumn(view, 350, 580, 620));
        page.close();
    }

    @Test
    public void secondPointerKeepsALongStrokeAndDropsAShortOne() throws Exception {
        NoteOnScreen page = new NoteOnScreen(tmp.newFolder());
        HnNoteWritingViewPhone view = page.writingView();
        // The first stroke runs 600 px before the second pointer comes down, the second only 30.
        twoPointerStroke(page, 100, 300, 700);
        twoPointerStroke(page, 100, 600, 130);

        assertTrue(page.inkInColumn(view, 400, 280, 320) > 0);
        // The short stroke leaves no ink, and the save holds only the long one.
        assertEquals(0, page.inkInColumn(view, 115, 580, 620));
        assertTrue(page.save());
        assertEquals(1, page.savedStrokes().size());
        page.close();
    }

    // a horizontal finger stroke
    private static void finger(NoteOnScreen page, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        // Twenty steps give 21 events, a down, 19 moves and an up; from x 100 to 600, step 10 is
        // at 350.
        int steps = 20;
        for (int i = 0; i <= steps; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] at = page.pageToWindow(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
            page.touch(MotionEvent.TOOL_TYPE_FINGER, down, down + 8L * i, action, at);
        }
        page.settle();
    }

    // a stylus stroke along y from x0 to x1 during which a second pointer comes down
    private static void twoPointerStroke(NoteOnScreen page, float x0, float y, float x1) {
        long down = SystemClock.uptimeMillis();
        // The cast binds to Math.abs before the division, giving one event per 5 px: 600 px make
        // 120 steps, 30 px make 6.
        int steps = (int) Math.abs(x1 - x0) / 5;
        // No up is sent in this loop, so the stylus is still down when the second pointer arrives.
        for (int i = 0; i <= steps; i++) {
            page.touch(MotionEvent.TOOL_TYPE_STYLUS, down, down + 8L * i,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, page.pageToWindow(x0 + (x1 - x0) * i / steps, y));
        }
        // the display shows the stroke so far
        NoteOnScreen.pixels(page.window());
        float[] last = page.pageToWindow(x1, y);
        // The finger lands 300 px below the stylus's last point.
        float[] other = page.pageToWindow(x1, y + 300);
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
        properties[1].id = 1;
        properties[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = last[0];
        coords[0].y = last[1];
        coords[0].pressure = 1f;
        coords[1].x = other[0];
        coords[1].y = other[1];
        coords[1].pressure = 1f;
        // The pointer-down comes one step after the last move, and the stylus lifts 8 ms after it.
        long time = down + 8L * (steps + 1);
        // The finger's pointer index, 1, is shifted into the index bits of ACTION_POINTER_DOWN,
        // with both pointers' properties and coordinates in one event.
        page.send(MotionEvent.obtain(down, time,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0x4002, 0));
        page.touch(MotionEvent.TOOL_TYPE_STYLUS, down, time + 8, MotionEvent.ACTION_UP, last);
        page.settle();
    }
}
