/*
 * Checks that NotePageThumbnailHelper.getThumbnail can draw a page's saved strokes from its files
 * alone. A NoteFolder in a temporary folder has strokes saved through the page data manager. The
 * page's stroke and element paths are then read back and rendered into a bitmap the caller
 * supplies.
 */
package com.hihonor.featurelayer.sharedfeature.note.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.penkit.example.NoteFolder;
import com.hihonor.penkit.impl.note.manager.HnPageDataManagerTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host renders a saved page through the static helper, without an engine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotePageThumbnailHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void thumbnailShowsSavedStrokes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NoteFolder folder = new NoteFolder(tmp.newFolder("note"));
        String pageId = folder.getPageIdList().get(0);
        HnPageDataManagerTest.saveStrokes(HnPageDataManagerTest.open(folder), pageId, HnPageDataManagerTest.strokes(200));
        PageParams page = folder.loadPageParamsByUuid(pageId); // the paths as the host keeps them

        // 500 by 707 keeps the page's 1000:1414 proportion at half scale, which the pixel
        // positions checked below depend on.
        Bitmap out = Bitmap.createBitmap(500, 707, Bitmap.Config.ARGB_8888);
        Bitmap result = NotePageThumbnailHelper.getThumbnail(context, 500, 707,
                folder.getNoteParams().getWorkSpasePath(), page.getEntFilePath(), page.getElementFilePath(), out);
        // The helper draws into the bitmap passed in and returns that same bitmap.
        assertSame(out, result);
        // the stroke runs at y = 200 of the page's 1000 units, x 100..300: on the half-width thumbnail y = 100, x 50..150
        assertNotEquals(0, Color.alpha(out.getPixel(100, 101)));
        // A point far below the stroke stays fully transparent, so only the stroke was drawn.
        assertEquals(0, Color.alpha(out.getPixel(100, 300)));
    }
}
