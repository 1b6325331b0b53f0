/*
 * Drives undo and redo through the engine of a NoteOnScreen page built in a temporary folder,
 * which is closed after each test. Tests draw horizontal lines with page.line, undo, redo or clear
 * the page, then call page.settle before sampling ink. Results are checked three ways: the
 * statuses the observer writes into heard, ink sampled in a column of the writing view, and the
 * strokes kept in the saved file.
 */
package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.view.IUndoRedoObserver;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSegment;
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
 * Undo and redo of strokes through the engine, as the host's undo and redo buttons call them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UndoRedoManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Observer calls in arrival order, as "undo N", "redo N" or "page ID"; a test clears it just
     * before an action so that only that action's calls remain.
     */
    private final List<String> heard = new ArrayList<>();
    private NoteOnScreen page;
    private IHnNoteEngine engine;
    private HnNoteWritingViewPhone view;

    @Before
    public void setUp() throws Exception {
        page = new NoteOnScreen(tmp.newFolder());
        engine = page.engine();
        view = page.writingView();
        engine.setUndoRedoObserver(new IUndoRedoObserver() {
            @Override
            public void onUndoTaskChanged(int status) {
                heard.add("undo " + status);
            }

            @Override
            public void onRedoTaskChanged(int status) {
                heard.add("redo " + status);
            }

            @Override
            public void onUndoTaskChangedPage(String pageId) {
                heard.add("page " + pageId);
            }
        });
    }

    @After
    public void tearDown() {
        page.close();
    }

    @Test
    public void undoRemovesTheSecondStrokeAndRedoBringsItBack() {
        page.line(100, 300, 700, 300);
        page.line(100, 600, 700, 600);
        // Two strokes leave something to undo and nothing to redo.
        assertTrue(engine.canUndo());
        assertFalse(engine.canRedo());

        heard.clear();
        engine.undo();
        page.settle();
        // Undoing one of two strokes reports status 1 for both undo and redo; contains is used
        // rather than equality, so other calls in heard don't matter.
        assertTrue(heard.toString(), heard.contains("undo 1"));
        assertTrue(heard.toString(), heard.contains("redo 1"));
        assertTrue(inkAt(300));
        assertFalse(inkAt(600));
        // The saved file drops the undone stroke too, not just the view.
        assertEquals(1, savedPaintedStrokes());
        assertTrue(engine.canRedo());

        heard.clear();
        engine.redo();
        page.settle();
        // Redo moves the statuses to 2 for undo and 0 for redo.
        assertTrue(heard.toString(), heard.contains("undo 2"));
        assertTrue(heard.toString(), heard.contains("redo 0"));
        assertTrue(inkAt(300));
        assertTrue(inkAt(600));
        assertEquals(2, savedPaintedStrokes());
    }

    @Test
    public void clearPageIsOneUndoableStep() {
        page.line(100, 300, 700, 300);
        page.line(100, 600, 700, 600);

        // The clear goes through the page editor, not the engine, yet one engine.undo below
        // restores both lines.
        page.editor().getPageEditor().clearPage(page.pageId());
        page.settle();
        assertFalse(inkAt(300));
        assertFalse(inkAt(600));

        engine.undo();
        page.settle();
        assertTrue(inkAt(300));
        assertTrue(inkAt(600));
    }

    @Test
    public void aNewStrokeAfterUndoDropsTheRedo() {
        // An undo with nothing drawn must leave canUndo false and must not disturb the strokes
        // drawn after it.
        engine.undo();
        assertFalse(engine.canUndo());
        page.line(100, 300, 700, 300);
        page.line(100, 600, 700, 600);
        engine.undo();
        page.settle();

        // Drawing after an undo drops the pending redo, so the redo below restores nothing: the
        // line at 600 stays gone and the line at 900 stays.
        page.line(100, 900, 700, 900);
        assertFalse(engine.canRedo());
        engine.redo();
        page.settle();
        assertFalse(inkAt(600));
        assertTrue(inkAt(900));
    }

    @Test
    public void redoAfterAClearOverAnUndoneClearBringsTheStrokeBack() {
        // The history is line, clear, line, clear. Two undos take back the second clear and the
        // 600 line, then a new clear and the 900 line are recorded over them. Undo and redo of
        // that last stroke must still work.
        page.line(100, 300, 700, 300);
        clear();
        page.line(100, 600, 700, 600);
        clear();
        engine.undo();
        engine.undo();
        clear();
        page.line(100, 900, 700, 900);

        engine.undo();
        page.settle();
        assertFalse(inkAt(900));
        engine.redo();
        page.settle();
        assertTrue(inkAt(900));
    }

    private void clear() {
        page.editor().getPageEditor().clearPage(page.pageId());
    }

    /**
     * Samples the column x 400 from 30 above y to 30 below it; every line runs from x 100 to 700,
     * so the column crosses it.
     */
    private boolean inkAt(float y) {
        return page.inkInColumn(view, 400, y - 30, y + 30) > 0;
    }

    // the strokes the saved file keeps that are drawn and not erased
    private int savedPaintedStrokes() {
        // Saving first makes the count reflect the current state, and a failed save fails the
        // test.
        assertTrue(page.save());
        int count = 0;
        for (StrokeSegment stroke : page.savedStrokes()) {
            if (stroke.paint && !stroke.erased) {
                count++;
            }
        }
        return count;
    }
}
