package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumReadingDirection;
import com.hihonor.penkit.example.NoteHostActivity;
import com.hihonor.penkit.impl.note.view.HnPageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The note modes as a host switches them: READ_ONLY keeps a stroke off the page, EDIT_ALL writes it; the reading
 * direction turns a page whose direction does not match it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteModeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readOnlyStopsAStrokeAndEditLetsItBeWritten() throws Exception {
        NoteHostActivity host = open();
        IHnNoteEngine engine = host.getEngine();
        View window = host.getWindow().getDecorView();

        engine.setNoteMode(EnumNoteMode.READ_ONLY);
        stroke(window, 100, 150, 200, 250);
        assertFalse(engine.canUndo());

        engine.setNoteMode(EnumNoteMode.EDIT_ALL);
        stroke(window, 100, 150, 200, 250);
        assertTrue(engine.canUndo());
    }

    @Test
    public void leftToRightReadingTurnsAVerticalPageAndTopToBottomLeavesIt() throws Exception {
        NoteHostActivity host = open();
        View window = host.getWindow().getDecorView();

        // the note's page is vertical (direction 0)
        host.getEngine().setReadingDirection(EnumReadingDirection.TOP_TO_BOTTOM);
        idle();
        assertEquals(0f, PageParamsChangeTest.find(window, HnPageView.class).getRotation(), 0f);

        host.getEngine().setReadingDirection(EnumReadingDirection.LEFT_TO_RIGHT);
        idle();
        assertEquals(90f, PageParamsChangeTest.find(window, HnPageView.class).getRotation(), 0f);
    }

    private NoteHostActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteHostActivity.class)
                .putExtra(NoteHostActivity.EXTRA_NOTE_DIR, tmp.newFolder("note").getAbsolutePath());
        NoteHostActivity host = Robolectric.buildActivity(NoteHostActivity.class, intent).setup().get();
        idle();
        return host;
    }

    // a stylus stroke from (x0, y0) to (x1, y1) in window coordinates
    static void stroke(View window, float x0, float y0, float x1, float y1) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        int steps = 10;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float t = Math.min(i, steps) / (float) steps;
            window.dispatchTouchEvent(event(down, down + i * 10L, action, x0 + (x1 - x0) * t, y0 + (y1 - y0) * t));
        }
        idle();
    }

    static MotionEvent event(long down, long time, int action, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 0.5f;
        coords.size = 1f;
        return MotionEvent.obtain(down, time, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_STYLUS, 0);
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
