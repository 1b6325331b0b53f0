package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiIoOperator;
import com.hihonor.featurelayer.sharedfeature.note.core.IPageRowManager;
import com.hihonor.featurelayer.sharedfeature.note.utils.HnPageRowManagerHelper;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone build's own no-op parts, called from the engine as a host calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNoOpPartsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void noOpPartsRunFromTheEngineAndAnswerAsTheirClassesSay() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        IHnNoteEngine engine = note.engine();
        String pageId = note.pageId();

        // NoOpAmplifier: shows nothing, so closing it calls no listener back
        List<String> closed = new ArrayList<>();
        // Both overloads are called, and neither may fail without an amplifier to show.
        engine.openAmplifier(100f, 100f, 0);
        engine.openAmplifier(100f, 100f, new Point(500, 700), 0);
        engine.closeAmplifier((x, y) -> closed.add(x + "," + y));
        // No callback at all, not even with a position.
        assertEquals(0, closed.size());

        // NoOpRulerController through DelegatingRulerController: no ruler view
        assertNull(engine.getContentView());
        // Opening and closing the ruler without a view must not fail.
        engine.initRuler();
        engine.closeRuler();

        // AiIoOperatorStub behind the engine's AI operator
        IAiIoOperator ai = engine.getAiIoOperator();
        ai.refreshHandWritingView(pageId);
        // The stub answers 0 for both scale and pressure.
        assertEquals(0f, ai.getHandWritingViewScale(pageId), 0f);
        assertEquals(0f, ai.getAveragePressureByRect(pageId, new RectF(0, 0, 100, 100)), 0f);

        // NoOpPageRowManager: no rows, no words
        IPageRowManager rows = engine.getPageRowManager();
        // The row manager answers null, not an empty list, so callers must handle null.
        assertNull(rows.getAllRows(pageId));
        assertNull(rows.getIntersectRows(pageId, new RectF(0, 0, 100, 100)));
        assertNull(rows.getHnWordsInArea(pageId, new RectF(0, 0, 100, 100)));
        assertNull(rows.getHnWordsBoundingBox(pageId, "word"));

        // EmptyPageRowManagerHelper behind the host's page-row helper
        HnPageRowManagerHelper.clearPageRowData(note.folder().getNoteParams().getEngineUuid());
        // Release at the end so the engine does not outlive the test.
        engine.release();
    }
}
