package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.core.ISearchManager;
import com.hihonor.penkit.example.NoteHostActivity;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.impl.note.view.HnNoteWritingViewPhone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

/**
 * Search as a host runs it: its ISearchManager gives the hits of a page, showSearchResult highlights them there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchHighlightTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showSearchResultHighlightsTheHostsRectanglesOnThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteHostActivity.class)
                .putExtra(NoteHostActivity.EXTRA_NOTE_DIR, tmp.newFolder("note").getAbsolutePath());
        NoteHostActivity host = Robolectric.buildActivity(NoteHostActivity.class, intent).setup().get();
        idle();
        IHnNoteEngine engine = host.getEngine();
        String pageId = host.getNoteFolder().getPageIdList().get(0);
        // a hit in the page's 1000-wide space
        RectF hit = new RectF(200, 300, 600, 400);
        engine.setSearchManager(new HostSearch(pageId, hit));
        engine.setQuery("word");
        idle();
        engine.showSearchResult();
        idle();

        // the page's point (x, y) is at origin + zoom * (x, y) in the window
        View window = host.getWindow().getDecorView();
        int[] origin = new int[2];
        find(window, HnNoteWritingViewPhone.class).getLocationInWindow(origin);
        float zoom = ZoomLayoutRegistry.getInstance().getZoom(host.getNoteFolder().getNoteParams().getEngineUuid());
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        int inHit = shot.getPixel(origin[0] + Math.round(zoom * hit.centerX()), origin[1] + Math.round(zoom * hit.centerY()));
        int belowHit = shot.getPixel(origin[0] + Math.round(zoom * hit.centerX()), origin[1] + Math.round(zoom * 700));
        assertTrue(Integer.toHexString(inHit), Color.blue(inHit) - Color.red(inHit) > 30);
        assertEquals(Color.WHITE, belowHit);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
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

    // the host's search: one handwriting hit on one page
    private static final class HostSearch implements ISearchManager {
        private final String pageId;
        private final RectF hit;

        HostSearch(String pageId, RectF hit) {
            this.pageId = pageId;
            this.hit = hit;
        }

        @Override
        public List<RectF> getHandWritingRectListForSearch(String page) {
            return page.equals(pageId) ? Collections.singletonList(hit) : Collections.emptyList();
        }

        @Override
        public List<RectF> getPdfRectListForSearch(String page) {
            return Collections.emptyList();
        }

        @Override
        public List<String> getPicIdsForSearch(String page) {
            return Collections.emptyList();
        }

        @Override
        public List<String> getTextsForSearch(String page) {
            return Collections.emptyList();
        }
    }
}
