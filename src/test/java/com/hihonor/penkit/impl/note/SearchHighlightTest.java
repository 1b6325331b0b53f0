/*
 * Checks that hits supplied by a host ISearchManager are drawn as a highlight on the page once
 * showSearchResult runs. The test installs HostSearch, sets a query, then asks for the result. It
 * renders the window to a bitmap and compares the pixel at the hit's centre with one below the
 * hit. Page coordinates are mapped to window pixels with the writing view's origin and the
 * engine's zoom. Native graphics mode is needed so the window's pixels are actually drawn.
 */
package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.core.ISearchManager;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        IHnNoteEngine engine = note.engine();
        String pageId = note.pageId();
        // a hit in the page's 1000-wide space
        RectF hit = new RectF(200, 300, 600, 400);
        engine.setSearchManager(new HostSearch(pageId, hit));
        engine.setQuery("word");
        // Each step is followed by idle, so work it posts on the main looper runs before the next
        // step starts.
        NoteOnScreen.idle();
        engine.showSearchResult();
        NoteOnScreen.idle();

        // the page's point (x, y) is at origin + zoom * (x, y) in the window
        int[] origin = new int[2];
        note.writingView().getLocationInWindow(origin);
        // The zoom is looked up by the engine's uuid in the shared ZoomLayoutRegistry.
        float zoom = ZoomLayoutRegistry.getInstance().getZoom(note.folder().getNoteParams().getEngineUuid());
        Bitmap shot = NoteOnScreen.pixels(note.window());
        // The hit's centre is page point (400, 350), which is scaled by zoom, rounded and offset
        // by the view's origin.
        int inHit = shot.getPixel(origin[0] + Math.round(zoom * hit.centerX()), origin[1] + Math.round(zoom * hit.centerY()));
        // Page y 700 lies below the hit's bottom edge at 400, so that pixel must keep the white
        // page colour.
        int belowHit = shot.getPixel(origin[0] + Math.round(zoom * hit.centerX()), origin[1] + Math.round(zoom * 700));
        // A blue-tinted highlight is expected, with blue exceeding red by more than 30. The
        // failure message shows the pixel in hex.
        assertTrue(Integer.toHexString(inHit), Color.blue(inHit) - Color.red(inHit) > 30);
        assertEquals(Color.WHITE, belowHit);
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
