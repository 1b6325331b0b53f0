package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.penkit.impl.note.manager.AttachManagerRegistry;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Closing a note as a host does: save(false) and at once release() or releaseEngine(); the view is freed, the
 * queued save still reaches the host, and a new engine on the same folder shows the stroke again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineReleaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void releaseFreesTheViewAndANewEngineShowsTheSavedStroke() throws Exception {
        // release() also ends the old engine's save thread once its queued save is done, so this
        // case joins that thread.
        writeReleaseAndReopen(IHnNoteEngine::release, true);
    }

    @Test
    public void releaseEngineFreesTheViewAndANewEngineShowsTheSavedStroke() throws Exception {
        // releaseEngine() is not expected to end the save thread, so this case does not wait for
        // it.
        writeReleaseAndReopen(IHnNoteEngine::releaseEngine, false);
    }

    // endsSaveThread: the release ends the old engine's save thread once its queued work is done
    private void writeReleaseAndReopen(Consumer<IHnNoteEngine> release, boolean endsSaveThread) throws Exception {
        File folder = tmp.newFolder();
        NoteOnScreen first = new NoteOnScreen(folder);
        // A fresh folder shows no ink in the sampled area, so any ink counted after the stroke
        // comes from that stroke.
        assertEquals(0, inkPixels(first));
        first.stroke(new float[] {80, 150}, new float[] {240, 260}, 10);
        assertTrue(inkPixels(first) > 0);

        // the host saves and closes the note at once; the save runs on after release. The save thread is held
        // after it reports the save done until a new engine has opened the same note (same uuid).
        CountDownLatch saved = new CountDownLatch(1);
        CountDownLatch reopened = new CountDownLatch(1);
        // This is a one-element array so the listener can hand its thread out; a captured local
        // could not be assigned.
        Thread[] saveThread = new Thread[1];
        first.editor().setSaveStatusListener(new ISaveStatusListener() {
            @Override
            public void onStartSave() {
            }

            @Override
            public void onFinishSave(String noteId, boolean success) {
                saveThread[0] = Thread.currentThread();
                saved.countDown();
                try {
                    // Holding the save thread here keeps the old engine's last work until after
                    // the second engine has opened. The timeout keeps a broken run from hanging.
                    reopened.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        // There is no wait between save and release: the save must still be queued when the engine
        // is released.
        first.editor().save(false);
        release.accept(first.engine());
        NoteOnScreen.idle();
        // No page after release shows the view was freed.
        assertNull(first.page());
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        NoteOnScreen second = new NoteOnScreen(folder);
        // The held save thread is let go only once the second engine exists.
        reopened.countDown();
        if (endsSaveThread) {
            saveThread[0].join(10000);
            assertFalse(saveThread[0].isAlive());
        }
        // The new engine draws asynchronously, so poll rather than assert at once.
        NoteOnScreen.waitFor(() -> inkPixels(second) > 0);
        assertTrue(inkPixels(second) > 0);
        // what the old engine does last on its save thread leaves the new engine's attach manager in place
        assertSame(second.folder(), AttachManagerRegistry.getInstance().getAttachManager(folder.getName()));
    }

    // non-white pixels of the window where the stroke goes: the black pen's ink, thin at the fitted zoom
    private static int inkPixels(NoteOnScreen note) {
        Bitmap shot = NoteOnScreen.pixels(note.window());
        int count = 0;
        // This box spans x 70..249 and y 140..269. It covers the stroke from (80,240) to (150,260)
        // with margin.
        for (int y = 140; y < 270; y++) {
            for (int x = 70; x < 250; x++) {
                int pixel = shot.getPixel(x, y);
                // A pixel counts as ink when all channels are below 200, so grey edges count as
                // well as black.
                if (Color.red(pixel) < 200 && Color.green(pixel) < 200 && Color.blue(pixel) < 200) {
                    count++;
                }
            }
        }
        return count;
    }
}
