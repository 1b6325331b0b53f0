/*
 * Drives the note editor's colour picker through the example host and checks what the picker sends
 * to a host handler. setUp opens a note, sets a red paint and draws one stylus stroke along page y
 * 300, so the page point (400, 300) lies on red ink. Each test shows the picker over that point
 * and feeds it finger touches through the window. The handler collects every message it gets, and
 * the tests check those messages and the picker's view in the activity's content frame.
 */
package com.hihonor.penkit.impl.shader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour picker that the host opens through the note editor: it reports the colour under the picked point.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled on the main looper by the handler below, which each touch helper runs through settle.
     */
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy, because the looper recycles each message once handleMessage returns, which
            // would clear what and arg1.
            received.add(Message.obtain(msg));
        }
    };
    private NoteOnScreen page;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        page = new NoteOnScreen(tmp.newFolder());
        content = page.activity.findViewById(android.R.id.content);
        // Red paint, so the stroke drawn next is the colour the picker must report.
        page.editor().getToolBoxEditor().setPaint(new PaintParams(1, 1, Color.RED, 0, 30f));
        // Stylus stroke from page x 100 to 700 at y 300; the picked point (400, 300) is its
        // middle.
        page.line(100, 300, 700, 300);
    }

    @After
    public void tearDown() {
        page.close();
    }

    @Test
    public void pickedPointReportsTheColourDrawnUnderIt() {
        assertTrue(page.editor().checkColorPickerAvailable(page.activity));
        // the middle of the wide red stroke
        float[] xy = page.pageToWindow(400, 300);
        page.editor().showColorPicker(handler, true, Color.BLACK);
        // Lets the picker's view be added before the touches reach the window.
        page.settle();
        touch(MotionEvent.ACTION_DOWN, xy);
        touch(MotionEvent.ACTION_UP, xy);

        // A down and an up give exactly one message.
        assertEquals(1, received.size());
        assertEquals(ColorPicker.MSG_COLOR_PICKED, received.get(0).what);
        // On failure, the message names the received colour in hex.
        assertEquals(Integer.toHexString(received.get(0).arg1), Color.RED, received.get(0).arg1);
    }

    @Test
    public void cancelledOrHiddenPickerReportsNothingAndLeavesTheWindow() {
        int children = content.getChildCount();
        float[] xy = page.pageToWindow(400, 300);
        page.editor().showColorPicker(handler, true, Color.BLACK);
        page.settle();
        // Showing the picker adds one view to the content frame.
        assertEquals(children + 1, content.getChildCount());
        touch(MotionEvent.ACTION_DOWN, xy);
        touch(MotionEvent.ACTION_CANCEL, xy);
        // A cancelled touch removes that view without sending a message.
        assertEquals(children, content.getChildCount());

        page.editor().showColorPicker(handler, true, Color.BLACK);
        page.settle();
        // false hides the picker shown just before.
        page.editor().showColorPicker(handler, false, Color.BLACK);
        assertEquals(children, content.getChildCount());
        assertTrue(received.isEmpty());
    }

    /**
     * Down time and event time are both now, and settle runs after each touch so the picker
     * handles it before the next one.
     */
    private void touch(int action, float[] xy) {
        long now = SystemClock.uptimeMillis();
        page.touch(MotionEvent.TOOL_TYPE_FINGER, now, now, action, xy);
        page.settle();
    }
}
