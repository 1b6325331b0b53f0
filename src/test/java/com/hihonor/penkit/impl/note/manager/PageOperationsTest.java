package com.hihonor.penkit.impl.note.manager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.penkit.example.NoteFolder;
import com.hihonor.penkit.example.NoteHostActivity;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.hnpaint.paint.GraffitiFileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Page operations of INoteEditor, as the example host calls them on an open note.
 */
@RunWith(RobolectricTestRunner.class)
public class PageOperationsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addCopyPasteAndDeleteChangeHostPages() throws Exception {
        File dir = tmp.newFolder("note");
        NoteFolder before = new NoteFolder(dir);
        String first = before.getPageIdList().get(0);
        HnPageDataManagerTest.saveStrokes(HnPageDataManagerTest.open(before), first,
                HnPageDataManagerTest.strokes(200, 400));
        NoteHostActivity host = Robolectric.buildActivity(NoteHostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoteHostActivity.class)
                        .putExtra(NoteHostActivity.EXTRA_NOTE_DIR, dir.getAbsolutePath())).setup().get();
        NoteFolder folder = host.getNoteFolder();
        INoteEditor editor = host.getEngine().getNoteEditor();
        ShadowLooper.idleMainLooper();

        PageParams added = page(folder, first);
        editor.addPage(added);
        waitFor(() -> folder.getPageIdList().size() == 2);
        assertEquals(Arrays.asList(first, added.getId()), folder.getPageIdList());

        editor.copyPage(first);
        PageParams pasted = page(folder, added.getId());
        editor.pastePage(pasted);
        waitFor(() -> folder.getPageIdList().size() == 3);
        assertEquals(Arrays.asList(first, added.getId(), pasted.getId()), folder.getPageIdList());
        String entPath = folder.loadPageParamsByUuid(pasted.getId()).getEntFilePath();
        StrokeBuffer strokes = new StrokeBuffer();
        strokes.strokes.addAll(new GraffitiFileManager(host).loadStrokes(entPath));
        HnPageDataManagerTest.assertStrokesEqual(HnPageDataManagerTest.strokes(200, 400), strokes);

        editor.deletePageByUuid(Collections.singletonList(added.getId()));
        waitFor(() -> folder.getPageIdList().size() == 2);
        assertEquals(Arrays.asList(first, pasted.getId()), folder.getPageIdList());
    }

    private static PageParams page(NoteFolder folder, String lastId) {
        PageParams page = folder.getNewPage();
        page.setLastId(lastId);
        return page;
    }

    // the engine works on its save thread and reports on the main thread
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
