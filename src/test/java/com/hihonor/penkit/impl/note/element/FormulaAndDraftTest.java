/*
 * Covers two kinds of page element. A formula added from a bitmap with addDragMath is checked on
 * screen and in the saved file. A draft added with addDragDraft is checked through the draft
 * listener and its highlighted flag. Each test opens a fresh note in a temporary folder and idles
 * the main looper after adding an element, so the element is placed before it is looked up.
 */
package com.hihonor.penkit.impl.note.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.hihonor.featurelayer.sharedfeature.note.editor.OnDraftListener;
import com.hihonor.penkit.impl.note.element.core.ElementManager;
import com.hihonor.penkit.impl.note.element.view.math.DragMathView;
import com.hihonor.penkit.testing.NoteOnScreen;

import app.draw.DraftElement;
import app.draw.Element;
import app.draw.MathElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sticker.model.StickerElement;

/**
 * Formulas (a rendered bitmap from the host's formula editor) and drafts (thumbnails of another note) on a page.
 */
@RunWith(RobolectricTestRunner.class)
public class FormulaAndDraftTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addDragMathPutsAFormulaOnThePage() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        Bitmap formula = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        formula.eraseColor(Color.BLUE);
        note.editor().addDragMath(formula, "formula.jiix", "formula.json", note.pageId(), 400, 400);
        ShadowLooper.idleMainLooper();
        // The formula must be shown on the page as a DragMathView.
        assertNotNull(note.onPage(DragMathView.class));
        note.save();

        // The saved template must hold the formula as its first element: type 3, 240 px wide, with
        // its attached file present on disk.
        StickerElement saved = note.savedElements().getElements().get(0);
        assertEquals(3, saved.getType());
        assertEquals(240, saved.getPositionBean().getWidth(sticker.model.SizeUnit.PX));
        assertTrue(new File(saved.getAttachData().get(0).resolvePath()).isFile());
    }

    @Test
    public void aDraftIsShownOnTapAndCloseDraftEndsIt() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        // A transparent 100 by 100 thumbnail named after the draft id is written to the note
        // folder before the draft is added.
        NoteOnScreen.writePng(new File(note.dir, "draft-1_thumb.png"), 100, 100, Color.TRANSPARENT);
        List<String> shown = new ArrayList<>();
        note.editor().setOnDraftEditListener(new OnDraftListener() {
            @Override
            public void onDraftShow(String draftUuid, String destUuid, String srcUuid) {
                shown.add(draftUuid);
            }

            @Override
            public void onDraftDelete(String draftUuid, String destUuid, String srcUuid) {
            }
        });

        String draftId = note.editor().addDragDraft("draft-1", "reflow-1");
        ShadowLooper.idleMainLooper();
        ElementManager elements = note.holder(0).getElementLayer().getElementEngine().getElementManager();
        // The id returned by addDragDraft must find the draft element, which is cast to
        // DraftElement.
        DraftElement draft = (DraftElement) elements.findElement(draftId);
        assertNotNull(draft);
        Rect range = note.editor().getDraftRange(draftId);
        // The draft must cover a non-empty range, because the tap below aims at its centre.
        assertFalse(range.isEmpty());

        note.tap(new float[] {range.exactCenterX(), range.exactCenterY()});
        // Tapping the centre of the draft's range calls onDraftShow exactly once, with the draft's
        // id.
        assertEquals(List.of(draftId), shown);
        // The draft's private highlighted flag is read by reflection: the tap sets it and
        // closeDraft clears it.
        assertTrue(ReflectionHelpers.<Boolean>getField(draft, "highlighted"));
        note.editor().closeDraft(draftId);
        assertFalse(ReflectionHelpers.<Boolean>getField(draft, "highlighted"));
    }
}
