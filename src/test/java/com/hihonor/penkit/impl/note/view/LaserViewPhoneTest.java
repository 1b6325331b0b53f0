/*
 * Checks the laser pointer on a phone note. With the laser paint and layer mode set, a stylus line
 * lights up the laser view, not the writing view, and is not saved. A second test shows the line
 * fading after the lift, and a pressed dot that lasts only until the stylus goes up. Each test
 * opens its own page and closes it afterwards.
 */
package com.hihonor.penkit.impl.note.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.note.editor.IToolBoxEditor;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumEditMode;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The laser pointer: in the laser layer mode a stroke shows on the laser view only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaserViewPhoneTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NoteOnScreen page;
    private IToolBoxEditor toolBox;

    @Before
    public void setUp() throws Exception {
        page = new NoteOnScreen(tmp.newFolder());
        toolBox = page.editor().getToolBoxEditor();
    }

    @After
    public void tearDown() {
        // Closes the note opened in setUp, after each test.
        page.close();
    }

    @Test
    public void laserStrokeShowsOnTheLaserViewAndIsNotSaved() {
        toolBox.setPaint(new PaintParams(5, 6, Color.RED, 0, 5f));
        toolBox.setLayerMode(EnumEditMode.LASER_PEN);
        LaserViewPhone laser = page.laserView();
        // Switching to the laser mode shows the laser view.
        assertEquals(View.VISIBLE, laser.getVisibility());

        page.line(100, 300, 700, 300);
        int glow = page.strongestColour(laser, 400, 250, 350);
        // The strongest pixel in the column must be at least partly opaque, and its hex value is
        // the failure message.
        assertTrue(Integer.toHexString(glow), Color.alpha(glow) > 0);
        // No row of the writing view's column has ink.
        assertEquals(0, page.inkInColumn(page.writingView(), 400, 0, 1000));

        assertTrue(page.save());
        // The line is not among the saved strokes.
        assertTrue(page.savedStrokes().isEmpty());
    }

    @Test
    public void lineFadesAfterTheLiftAndTheDotShowsOnlyWhilePressed() {
        toolBox.setPaint(new PaintParams(5, 6, Color.RED, 0, 5f));
        toolBox.setLayerMode(EnumEditMode.LASER_PEN);
        LaserViewPhone laser = page.laserView();
        page.line(100, 300, 700, 300);
        // Two seconds of main-looper time let the line fade out fully.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, page.inkInColumn(laser, 400, 0, 1000));

        toolBox.setPaint(new PaintParams(3, 6, Color.RED, 0, 5f));
        float[] at = page.pageToWindow(400, 500);
        long down = SystemClock.uptimeMillis();
        page.touch(MotionEvent.TOOL_TYPE_STYLUS, down, down, MotionEvent.ACTION_DOWN, at);
        page.settle();
        // While the stylus is held down in place, ink shows around the press point.
        assertTrue(page.inkInColumn(laser, 400, 450, 550) > 0);

        page.touch(MotionEvent.TOOL_TYPE_STYLUS, down, down + 50, MotionEvent.ACTION_UP, at);
        page.settle();
        // The lift clears it.
        assertEquals(0, page.inkInColumn(laser, 400, 450, 550));
    }
}
