/*
 * Exercises the tool box editor from the host's side: setPaint and getPaint, the eraser,
 * setLayerMode, and an IToolBoxListener whose callbacks are logged into heard. Strokes are drawn
 * with the test helper and judged by the ink and colour found in a pixel column of the writing
 * view, which needs native graphics. The second test checks how the layer mode and the current
 * paint affect each other, including the order in which the listener hears of the changes.
 */
package com.hihonor.penkit.impl.note.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.hihonor.featurelayer.sharedfeature.note.editor.IToolBoxEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.IToolBoxListener;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumEditMode;
import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;
import com.hihonor.penkit.impl.note.view.HnNoteWritingViewPhone;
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
 * The tool box as the host uses it: pen colour and width, eraser, layer mode and the tool box listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolBoxEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> heard = new ArrayList<>();
    private NoteOnScreen page;
    private IToolBoxEditor toolBox;

    @Before
    public void setUp() throws Exception {
        page = new NoteOnScreen(tmp.newFolder());
        toolBox = page.editor().getToolBoxEditor();
        toolBox.setToolBoxListener(new IToolBoxListener() {
            @Override
            public void onLayerModeChange(EnumEditMode mode) {
                heard.add("layer " + mode);
            }

            @Override
            public void onPaintChange(PaintParams paint) {
                heard.add("paint " + paint.getPenType() + " " + Integer.toHexString(paint.getColor()));
            }

            @Override
            public void onStartDraw(int type) {
                heard.add("start draw");
            }
        });
    }

    @After
    public void tearDown() {
        page.close();
    }

    @Test
    public void penColourAndWidthChangeTheNextStrokeAndTheEraserRemovesStrokes() {
        HnNoteWritingViewPhone view = page.writingView();
        page.line(100, 300, 700, 300);
        // The ink of the first stroke, drawn with the default paint, is the baseline against which
        // the wider red stroke is measured.
        int thin = page.inkInColumn(view, 400, 250, 350);

        PaintParams red = new PaintParams(1, 1, Color.RED, 0, 20f);
        toolBox.setPaint(red);
        // getPaint returns the very object that was set.
        assertSame(red, toolBox.getPaint());
        page.line(100, 600, 700, 600);

        // Setting the paint reports pen type 1 and colour ffff0000, and drawing reports start
        // draw.
        assertTrue(heard.toString(), heard.contains("paint 1 ffff0000"));
        assertTrue(heard.toString(), heard.contains("start draw"));
        int redInk = page.strongestColour(view, 400, 550, 650);
        // The strongest pixel of the red stroke must be pure red.
        assertEquals(Integer.toHexString(redInk), 0xFF, Color.red(redInk));
        assertEquals(0, Color.green(redInk));
        assertEquals(0, Color.blue(redInk));
        // A width of 20f must cover more than twice the ink of the default stroke.
        assertTrue(page.inkInColumn(view, 400, 550, 650) > 2 * thin);
        // OR-ing in an opaque alpha means only the colour channels are compared, so the first
        // stroke must still be black after the paint change.
        assertEquals(Color.BLACK, page.strongestColour(view, 400, 250, 350) | 0xFF000000);

        // With this paint, the vertical line at x 400 crosses only the first stroke at y 300.
        // Column 200 of that stroke still empties, so the eraser removes the whole stroke it
        // touches, and the red stroke at 600 is left untouched.
        toolBox.setPaint(new PaintParams(2, 0, 0, 0, 1f));
        page.line(400, 200, 400, 400);
        assertEquals(0, page.inkInColumn(view, 200, 250, 350));
        assertTrue(page.inkInColumn(view, 200, 550, 650) > 0);
        // a tap of the eraser on a stroke removes it too
        float[] onRedStroke = page.pageToWindow(600, 600);
        // Giving the same point as start and end makes an eraser tap on the red stroke at page
        // (600, 600), and column 200 then empties there as well.
        page.stroke(onRedStroke, onRedStroke, 1);
        assertEquals(0, page.inkInColumn(view, 200, 550, 650));
    }

    @Test
    public void layerModeFollowsThePaintAndALassoFallsBackToThePen() {
        PaintParams pen = toolBox.getPaint();
        // A null paint is ignored, and the earlier paint object stays.
        toolBox.setPaint(null);
        assertSame(pen, toolBox.getPaint());

        toolBox.setLayerMode(EnumEditMode.LASER_PEN);
        assertEquals(EnumEditMode.LASER_PEN, toolBox.getLayerMode());
        // any paint but the laser's brings the default layer back
        toolBox.setPaint(new PaintParams(1, 1, Color.BLUE, 0, 5f));
        assertEquals(EnumEditMode.DEFAULT, toolBox.getLayerMode());

        // leaving the default layer with the lasso (pen action 4) takes the pen (pen action 1) again
        toolBox.setPaint(new PaintParams(4, 1, Color.GREEN, 0, 5f));
        heard.clear();
        // Switching to the laser layer while the lasso is selected restores the earlier blue pen
        // paint. The listener hears exactly two things: the paint change first and the layer
        // change second.
        toolBox.setLayerMode(EnumEditMode.LASER_PEN);
        assertEquals(Color.BLUE, toolBox.getPaint().getColor());
        assertEquals("[paint 1 ff0000ff, layer LASER_PEN]", heard.toString());
    }
}
