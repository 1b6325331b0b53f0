package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumReadingDirection;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The note modes as a host switches them: READ_ONLY keeps a stroke off the page, EDIT_BY_PEN a finger's, EDIT_ALL
 * writes it; the reading direction turns a page whose direction does not match it, and back when it matches again.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteModeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readOnlyStopsAStrokeAndEditLetsItBeWritten() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        IHnNoteEngine engine = note.engine();

        engine.setNoteMode(EnumNoteMode.READ_ONLY);
        note.stroke(new float[] {100, 150}, new float[] {200, 250}, 10);
        // Nothing reached the undo stack, so the read-only stroke was not written.
        assertFalse(engine.canUndo());

        // pen only: a sideways finger drag is not written
        engine.setNoteMode(EnumNoteMode.EDIT_BY_PEN);
        note.drag(new float[] {100, 150}, 100, 0);
        note.settle();
        assertFalse(engine.canUndo());

        engine.setNoteMode(EnumNoteMode.EDIT_ALL);
        note.drag(new float[] {100, 150}, 100, 0);
        note.settle();
        // The same finger drag is now written and leaves an undo step.
        assertTrue(engine.canUndo());
    }

    @Test
    public void leftToRightReadingTurnsAVerticalPageAndTopToBottomLeavesIt() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());

        // the note's page is vertical (direction 0)
        note.engine().setReadingDirection(EnumReadingDirection.TOP_TO_BOTTOM);
        NoteOnScreen.idle();
        // A matching direction leaves the page unturned.
        assertEquals(0f, note.page().getRotation(), 0f);

        note.engine().setReadingDirection(EnumReadingDirection.LEFT_TO_RIGHT);
        NoteOnScreen.idle();
        // A vertical page read left to right is turned by 90 degrees.
        assertEquals(90f, note.page().getRotation(), 0f);

        note.engine().setReadingDirection(EnumReadingDirection.TOP_TO_BOTTOM);
        NoteOnScreen.idle();
        // Switching back restores 0, so the rotation is set, not added up.
        assertEquals(0f, note.page().getRotation(), 0f);
    }
}
