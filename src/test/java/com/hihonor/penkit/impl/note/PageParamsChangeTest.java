package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.penkit.example.NoteFolder;
import com.hihonor.penkit.example.NoteHostActivity;
import com.hihonor.penkit.impl.note.view.HnPageView;
import com.hihonor.penkit.impl.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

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
        NoteHostActivity host = open();
        NoteFolder folder = host.getNoteFolder();
        String pageId = folder.getPageIdList().get(0);

        PageParams params = folder.loadPageParamsByUuid(pageId);
        params.setWidth(800);
        params.setHeight(600);
        params.setBackgroundContent("paper:2");
        host.getEngine().changePageParams(params);

        waitFor(() -> folder.loadPageParamsByUuid(pageId).getWidth() == 800);
        PageParams saved = folder.loadPageParamsByUuid(pageId);
        assertEquals(600, saved.getHeight());
        assertEquals("paper:2", saved.getBackgroundContent());
        HnPageView page = find(host.getWindow().getDecorView(), HnPageView.class);
        assertEquals(Utils.dipToPx(host, 800), page.getWidth());
        assertEquals(Utils.dipToPx(host, 600), page.getHeight());
    }

    @Test
    public void changeGlobalParamsResizesEveryPageAndSavesThem() throws Exception {
        NoteHostActivity host = open();
        NoteFolder folder = host.getNoteFolder();
        String pageId = folder.getPageIdList().get(0);

        PageParams params = folder.getNewPage();
        params.setWidth(1200);
        params.setHeight(900);
        params.setBackgroundContent("paper:3");
        host.getEngine().changeGlobalParams(params);

        waitFor(() -> folder.loadPageParamsByUuid(pageId).getWidth() == 1200);
        PageParams saved = folder.loadPageParamsByUuid(pageId);
        assertEquals(900, saved.getHeight());
        assertEquals("paper:3", saved.getBackgroundContent());
        HnPageView page = find(host.getWindow().getDecorView(), HnPageView.class);
        assertEquals(Utils.dipToPx(host, 1200), page.getWidth());
        assertEquals(Utils.dipToPx(host, 900), page.getHeight());
    }

    private NoteHostActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteHostActivity.class)
                .putExtra(NoteHostActivity.EXTRA_NOTE_DIR, tmp.newFolder("note").getAbsolutePath());
        NoteHostActivity host = Robolectric.buildActivity(NoteHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    // the engine saves on its own thread and lays out on the main looper
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
