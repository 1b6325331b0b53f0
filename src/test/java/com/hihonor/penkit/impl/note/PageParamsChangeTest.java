package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;

import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.penkit.example.NoteFolder;
import com.hihonor.penkit.impl.note.view.HnPageView;
import com.hihonor.penkit.impl.utils.Utils;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * changePageParams and changeGlobalParams as a host calls them: the page takes the new size and the
 * host is asked to save the new size and background.
 */
@RunWith(RobolectricTestRunner.class)
public class PageParamsChangeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void changePageParamsResizesThePageAndSavesItsBackground() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        NoteFolder folder = note.folder();
        // This is the only page of the new folder.
        String pageId = folder.getPageIdList().get(0);

        PageParams params = folder.loadPageParamsByUuid(pageId);
        // Sizes are in dp: the page view is expected at dipToPx of them.
        params.setWidth(800);
        params.setHeight(600);
        // the page as the host's folder holds it, with the background content it was made with
        note.engine().changePageParams(params);

        // the engine saves on its own thread, then lays the page out anew on the main looper
        NoteOnScreen.waitFor(() -> folder.loadPageParamsByUuid(pageId).getWidth() == 800
                && note.page() != null && note.page().getWidth() == Utils.dipToPx(note.activity, 800));
        // The saved page keeps the new height along with the width polled above.
        PageParams saved = folder.loadPageParamsByUuid(pageId);
        assertEquals(600, saved.getHeight());
        // The background content is written back unchanged from what was loaded.
        assertEquals("blank:0", saved.getBackgroundContent());
        HnPageView page = note.page();
        assertEquals(Utils.dipToPx(note.activity, 800), page.getWidth());
        assertEquals(Utils.dipToPx(note.activity, 600), page.getHeight());
    }

    @Test
    public void changeGlobalParamsResizesEveryPageAndSavesThem() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        NoteFolder folder = note.folder();
        String pageId = folder.getPageIdList().get(0);

        // A new page serves only as the template; the change is checked on the folder's existing
        // page.
        PageParams params = folder.getNewPage();
        params.setWidth(1200);
        params.setHeight(900);
        // The new background is expected on every page, including the existing one.
        params.setBackgroundContent("paper:3");
        note.engine().changeGlobalParams(params);

        // the engine saves on its own thread, then lays the page out anew on the main looper
        NoteOnScreen.waitFor(() -> folder.loadPageParamsByUuid(pageId).getWidth() == 1200
                && note.page() != null && note.page().getWidth() == Utils.dipToPx(note.activity, 1200));
        PageParams saved = folder.loadPageParamsByUuid(pageId);
        assertEquals(900, saved.getHeight());
        // The existing page was saved with the global background.
        assertEquals("paper:3", saved.getBackgroundContent());
        HnPageView page = note.page();
        // Widths are compared in px converted from the dp parameters.
        assertEquals(Utils.dipToPx(note.activity, 1200), page.getWidth());
        assertEquals(Utils.dipToPx(note.activity, 900), page.getHeight());
    }
}
