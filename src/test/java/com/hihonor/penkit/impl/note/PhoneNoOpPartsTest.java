package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiIoOperator;
import com.hihonor.featurelayer.sharedfeature.note.core.IPageRowManager;
import com.hihonor.featurelayer.sharedfeature.note.utils.HnPageRowManagerHelper;
import com.hihonor.penkit.example.NoteHostActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteHostActivity.class)
                .putExtra(NoteHostActivity.EXTRA_NOTE_DIR, tmp.newFolder("note").getAbsolutePath());
        NoteHostActivity host = Robolectric.buildActivity(NoteHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        IHnNoteEngine engine = host.getEngine();
        String pageId = host.getNoteFolder().getPageIdList().get(0);

        // NoOpAmplifier: shows nothing, so closing it calls no listener back
        List<String> closed = new ArrayList<>();
        engine.openAmplifier(100f, 100f, 0);
        engine.openAmplifier(100f, 100f, new Point(500, 700), 0);
        engine.closeAmplifier((x, y) -> closed.add(x + "," + y));
        assertEquals(0, closed.size());

        // NoOpRulerController through DelegatingRulerController: no ruler view
        assertNull(engine.getContentView());
        engine.initRuler();
        engine.closeRuler();

        // AiIoOperatorStub behind the engine's AI operator
        IAiIoOperator ai = engine.getAiIoOperator();
        ai.refreshHandWritingView(pageId);
        assertEquals(0f, ai.getHandWritingViewScale(pageId), 0f);
        assertEquals(0f, ai.getAveragePressureByRect(pageId, new RectF(0, 0, 100, 100)), 0f);

        // NoOpPageRowManager: no rows, no words
        IPageRowManager rows = engine.getPageRowManager();
        assertNull(rows.getAllRows(pageId));
        assertNull(rows.getIntersectRows(pageId, new RectF(0, 0, 100, 100)));
        assertNull(rows.getHnWordsInArea(pageId, new RectF(0, 0, 100, 100)));
        assertNull(rows.getHnWordsBoundingBox(pageId, "word"));

        // EmptyPageRowManagerHelper behind the host's page-row helper
        HnPageRowManagerHelper.clearPageRowData(host.getNoteFolder().getNoteParams().getEngineUuid());
        engine.release();
    }
}
