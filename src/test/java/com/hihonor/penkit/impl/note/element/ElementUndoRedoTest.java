/*
 * Places an image, moves it by dragging, then calls the engine's undo twice and redo once. After
 * each step it reads the single element's horizontal position from the first page's element
 * manager. Tapping a blank spot ends editing so that each change is committed, and the main looper
 * is idled after each undo or redo so its effect shows.
 */
package com.hihonor.penkit.impl.note.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.penkit.impl.note.element.core.ElementManager;
import com.hihonor.penkit.impl.note.element.view.image.DragImageView;
import com.hihonor.penkit.testing.NoteOnScreen;

import app.draw.Element;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import sticker.model.SizeUnit;

/**
 * Undo and redo of element edits through IHnNoteEngine, as the host's buttons call them.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementUndoRedoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void undoPutsAMovedImageBackThenRemovesItAndRedoBringsItBack() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        note.editor().addImage(note.png("photo.png", 300, 300), 400, 300);
        ShadowLooper.idleMainLooper();
        float[] blank = note.pageToWindow(500, 1200);
        // The tap lands on empty page well below the image, so the image is no longer being edited
        // when its position is read.
        note.tap(blank);
        ElementManager elements = note.holder(0).getElementLayer().getElementEngine().getElementManager();
        // placedAt is the image's x in page pixels as it was first placed.
        float placedAt = only(elements).getFrame().getTransX(SizeUnit.PX);

        float[] image = note.pageToWindow(400, 300);
        note.longPress(image);
        DragImageView editing = note.onPage(DragImageView.class);
        note.drag(note.centerOf(editing.getChildView()), 30, 0);
        note.tap(blank);
        // A 30 window-pixel drag must shift the image by 30 times the page-pixels-per-window-pixel
        // factor, within 2 px.
        assertEquals(placedAt + 30 * note.pagePixelsPerWindowPixel(), only(elements).getFrame().getTransX(SizeUnit.PX), 2);

        note.engine().undo();
        ShadowLooper.idleMainLooper();
        // The first undo reverts the move, and the second removes the added image. Redo then
        // re-adds the image at its placed position, so one redo reverses only the last undo.
        assertEquals(placedAt, only(elements).getFrame().getTransX(SizeUnit.PX), 0.5);
        note.engine().undo();
        ShadowLooper.idleMainLooper();
        assertTrue(elements.getAllElements().isEmpty());
        note.engine().redo();
        ShadowLooper.idleMainLooper();
        assertEquals(placedAt, only(elements).getFrame().getTransX(SizeUnit.PX), 0.5);
    }

    /**
     * Fails unless exactly one element is on the page, then returns that element.
     */
    private static Element only(ElementManager elements) {
        List<Element> all = elements.getAllElements();
        assertEquals(1, all.size());
        return all.get(0);
    }
}
