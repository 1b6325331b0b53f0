/*
 * Drives the lasso on a NoteOnScreen page through simulated touches. Strokes and an image are
 * drawn, and a closed drag path selects them. The SelectLayer's floating ActionMode menu is
 * reached by reflection to copy, cut, delete and open the colour picker, and pastes go through a
 * long press and the page's paste popup. Results are read from the saved file's strokes and
 * elements. A second test puts an edit point into SelectLayer by reflection and checks its hit
 * area against the zoom scale.
 */
package com.hihonor.penkit.impl.note.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ActionMode;
import android.widget.PopupWindow;

import com.hihonor.featurelayer.sharedfeature.note.editor.ILassoEditListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.IToolBoxEditor;
import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSegment;
import com.hihonor.penkit.impl.note.select.SelectLayer;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import evretro.PathPoint;

/**
 * The lasso over strokes and an image, with its floating menu, cut, copy and paste, and the host's colour picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LassoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NoteOnScreen note;

    @Before
    public void open() throws Exception {
        note = new NoteOnScreen(tmp.newFolder());
    }

    @Test
    public void aLassoSelectsStrokesAndAnImageToCopyPasteDeleteAndRecolour() throws Exception {
        // Two lines at y 400 and 500 in page coordinates, plus a 100 by 100 image placed at 700,
        // 500.
        line(100, 400, 400, 400);
        line(100, 500, 400, 500);
        note.editor().addImage(note.png("photo.png", 100, 100), 700, 500);
        ShadowLooper.idleMainLooper();
        note.tap(note.pageToWindow(500, 1300));
        IToolBoxEditor toolBox = note.editor().getToolBoxEditor();
        // the host has used its laser pen (pen action 5): SelectLayer pastes a lasso clip only then
        toolBox.setPaint(new PaintParams(5, 6, Color.RED, 0, 5f));
        // Pen action 4 is the lasso, so the drags that follow select rather than draw.
        toolBox.setPaint(new PaintParams(4, 1, Color.BLACK, 0, 5f));

        // The loop spans x 50 to 950 and y 250 to 700, taking in both lines and the image.
        lassoAround(50, 250, 950, 700);
        // the menu floats over the lasso
        Rect over = ReflectionHelpers.getField(menu(), "mContentRectOnScreen");
        float[] from = note.pageToWindow(50, 250);
        float[] to = note.pageToWindow(950, 700);
        // Each edge of the menu's content rect must lie within 2 pixels of the loop's corner in
        // window coordinates.
        assertEquals(from[0], over.left, 2);
        assertEquals(from[1], over.top, 2);
        assertEquals(to[0], over.right, 2);
        assertEquals(to[1], over.bottom, 2);
        NoteOnScreen.pick(menu(), R.id.copy);
        // The long press at y 1100 opens the paste popup, which is read from the page by
        // reflection.
        note.longPress(note.pageToWindow(500, 1100));
        PopupWindow paste = ReflectionHelpers.getField(note.page(), "pastePopWindow");
        paste.getContentView().findViewById(R.id.paste_relativelayout).performClick();
        ShadowLooper.idleMainLooper();
        note.save();
        // Copy and paste double the selection: 4 strokes and 2 elements.
        assertEquals(4, note.savedStrokes().size());
        assertEquals(2, note.savedElements().getElements().size());

        // the pasted copies are the selection now
        NoteOnScreen.pick(menu(), R.id.delete);
        note.save();
        // Delete removes only the pasted copies, leaving 2 strokes and 1 element.
        assertEquals(2, note.savedStrokes().size());
        assertEquals(1, note.savedElements().getElements().size());

        // one straight stroke, cut and pasted where a long press asks: it lands there, with the menu around it
        lassoAround(50, 350, 450, 450);
        NoteOnScreen.pick(menu(), R.id.cut);
        note.longPress(note.pageToWindow(400, 1150));
        paste = ReflectionHelpers.getField(note.page(), "pastePopWindow");
        paste.getContentView().findViewById(R.id.paste_relativelayout).performClick();
        // Idling one second lets the paste and its selection settle; menu() then fails the test if
        // no menu floats around the pasted stroke.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        menu();
        note.save();
        List<StrokeSegment> kept = note.savedStrokes();
        // Cut then paste moves the line, so there are still 2 strokes.
        assertEquals(2, kept.size());
        PathPoint pastedStart = kept.get(1).getPath().entries.get(0);
        // The pasted stroke is saved second and is centred on the press point. The 300-wide line
        // from 100 to 400 now runs from 250 to 550 at y 1150.
        assertEquals(250, pastedStart.posX, 1);
        assertEquals(1150, pastedStart.posY, 1);
        // the host picks the lasso again: the selection ends
        toolBox.setPaint(new PaintParams(4, 1, Color.BLACK, 0, 5f));

        // A one-element array lets the anonymous listener store the colour it is handed.
        int[] shown = {0};
        note.editor().getLassoEditor().setLassoEditListener(new ILassoEditListener() {
            @Override
            public void onColorPickPopupWindowShow(int color, RectF rect) {
                shown[0] = color;
            }

            @Override
            public void onFinishLassoEdit() {
            }

            @Override
            public void onLassoTextPopupWindowShow(String text) {
            }
        });
        // This loop reaches y 1250, so it takes in both remaining strokes, including the one
        // pasted at 1150.
        lassoAround(50, 250, 950, 1250);
        NoteOnScreen.pick(menu(), R.id.color);
        // The picker opens showing the strokes' current colour, black.
        assertEquals(Color.BLACK, shown[0]);
        note.editor().getLassoEditor().setLassoObjectColor(Color.RED);
        note.save();
        List<StrokeSegment> strokes = note.savedStrokes();
        assertEquals(2, strokes.size());
        for (StrokeSegment stroke : strokes) {
            // After setLassoObjectColor, each saved path's header carries the new colour in its
            // length field.
            assertEquals(Color.RED, stroke.getPath().getHeader().length);
        }
    }

    @Test
    public void aShapesEditPointIsHitWithinItsDrawnDot() {
        SelectLayer layer = note.onPage(SelectLayer.class);
        // the pen engine's shape selection gives its edit points as x, y pairs
        ReflectionHelpers.setField(layer, "mEditPoint", new float[] {100, 200});
        // the page is shown scaled: a dot's size is in screen pixels
        float zoom = ReflectionHelpers.getField(layer, "mZoomScale");
        // An offset of 4 and -5 screen pixels, about 6.4 from the point, is a hit, while 20 pixels
        // is not; dividing by zoom turns screen pixels into page units.
        assertTrue(layer.hitTestEditPoint(100 + 4 / zoom, 200 - 5 / zoom));
        assertFalse(layer.hitTestEditPoint(100 + 20 / zoom, 200));
    }

    private void line(float x0, float y0, float x1, float y1) {
        // Both ends go through pageToWindow, so tests can be written in page coordinates.
        note.drag(note.pageToWindow(x0, y0), note.pageToWindow(x1, y1));
    }

    private void lassoAround(float left, float top, float right, float bottom) {
        // The path visits the four corners and ends 10 below the start, closing the loop near
        // where it began.
        note.drag(note.pageToWindow(left, top), note.pageToWindow(right, top), note.pageToWindow(right, bottom),
                note.pageToWindow(left, bottom), note.pageToWindow(left, top + 10));
        // the menu floats up after the selection's animation
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private ActionMode menu() {
        // The menu is SelectLayer's private mActionMode, read by reflection.
        ActionMode menu = ReflectionHelpers.getField(note.onPage(SelectLayer.class), "mActionMode");
        assertNotNull("no lasso menu", menu);
        return menu;
    }
}
