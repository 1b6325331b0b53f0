/*
 * Runs INoteEditor's page operations on an open note and checks the host folder afterwards. It
 * covers page order, the stroke file of a pasted page, deletion, and a reorder that must persist
 * to a freshly read folder. After each call the test polls the folder's page list until the
 * expected count appears before asserting. A second test shows that copying a page takes strokes
 * drawn but not yet saved.
 */
package com.hihonor.penkit.impl.note.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.penkit.example.NoteFolder;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.hnpaint.paint.GraffitiFileManager;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * Page operations of INoteEditor, as the example host calls them on an open note.
 */
@RunWith(RobolectricTestRunner.class)
public class PageOperationsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addCopyPasteAndDeleteChangeHostPages() throws Exception {
        File dir = tmp.newFolder();
        NoteFolder before = new NoteFolder(dir);
        String first = before.getPageIdList().get(0);
        // The first page gets two saved strokes before the note is opened on screen, so a copy of
        // it has something to carry.
        HnPageDataManagerTest.saveStrokes(HnPageDataManagerTest.open(before), first,
                HnPageDataManagerTest.strokes(200, 400));
        NoteOnScreen note = new NoteOnScreen(dir);
        NoteFolder folder = note.folder();
        INoteEditor editor = note.editor();

        PageParams added = page(folder, first);
        editor.addPage(added);
        NoteOnScreen.waitFor(() -> folder.getPageIdList().size() == 2);
        // The new page goes after the page named as its last id.
        assertEquals(Arrays.asList(first, added.getId()), folder.getPageIdList());

        editor.copyPage(first);
        PageParams pasted = page(folder, added.getId());
        editor.pastePage(pasted);
        NoteOnScreen.waitFor(() -> folder.getPageIdList().size() == 3);
        assertEquals(Arrays.asList(first, added.getId(), pasted.getId()), folder.getPageIdList());
        // The pasted page's own stroke file must hold the first page's two strokes.
        String entPath = folder.loadPageParamsByUuid(pasted.getId()).getEntFilePath();
        StrokeBuffer strokes = new StrokeBuffer();
        strokes.strokes.addAll(new GraffitiFileManager(note.activity).loadStrokes(entPath));
        HnPageDataManagerTest.assertStrokesEqual(HnPageDataManagerTest.strokes(200, 400), strokes);

        editor.deletePageByUuid(Collections.singletonList(added.getId()));
        NoteOnScreen.waitFor(() -> folder.getPageIdList().size() == 2);
        assertEquals(Arrays.asList(first, pasted.getId()), folder.getPageIdList());

        // the last page dragged before the first: the folder keeps the new order for the next start
        editor.switchPage(pasted.getId(), first);
        // a save queued after the drag's own save reports when both are done
        assertTrue(note.save());
        // A folder read fresh from the directory lists the pasted page first.
        assertEquals(Arrays.asList(pasted.getId(), first), new NoteFolder(dir).getPageIdList());
    }

    @Test
    public void aCopiedPageTakesTheStrokesNotYetSaved() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        NoteFolder folder = note.folder();
        String first = note.pageId();
        // This stroke is drawn, but no save is made before the copy.
        note.line(100, 300, 700, 300);

        note.editor().copyPage(first);
        PageParams pasted = page(folder, first);
        note.editor().pastePage(pasted);
        NoteOnScreen.waitFor(() -> folder.getPageIdList().size() == 2);
        String entPath = folder.loadPageParamsByUuid(pasted.getId()).getEntFilePath();
        // The pasted page's file holds the one unsaved stroke.
        assertEquals(1, new GraffitiFileManager(note.activity).loadStrokes(entPath).size());
        note.close();
    }

    /**
     * A new page from the folder, set to follow the page with the given id.
     */
    private static PageParams page(NoteFolder folder, String lastId) {
        PageParams page = folder.getNewPage();
        page.setLastId(lastId);
        return page;
    }
}
