/*
 * Exercises saving and loading of page data through the PageDataManager that ClassManager builds
 * over the example host's NoteFolder. Tests write strokes and an element layer through one
 * manager, then open a second manager on the same folder, so that loading reads what is on disk.
 * They also cover a stroke file deleted after saving and a host that refuses to store page params.
 * The static helpers are shared with PageOperationsTest. Work runs on the manager's save thread
 * and then on the main looper, so the helpers wait for both before returning.
 */
package com.hihonor.penkit.impl.note.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.SpannableString;

import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.featurelayer.sharedfeature.note.params.AttachParams;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.penkit.example.NoteFolder;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSegment;
import com.hihonor.penkit.impl.note.element.core.ElementEngine;
import com.hihonor.penkit.impl.note.element.core.ElementType;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.draw.Element;
import app.draw.ImageElement;
import app.draw.TextElement;
import beltanix.CacheItem;
import evretro.PathPoint;
import peldetix.ClassManager;
import ralletra.PageData;
import ralletra.PageDataManager;
import sticker.model.SizeUnit;
import veldalor.EntryList;
import veldalor.TimedRange;

/**
 * Page data jobs through the engine's factory and HnPageDataManager, with the example host's NoteFolder
 * as IPageDataManager and IAttachManager.
 */
@RunWith(RobolectricTestRunner.class)
public class HnPageDataManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedPageLoadsBackInFreshManager() throws Exception {
        NoteFolder folder = new NoteFolder(tmp.newFolder("note"));
        String pageId = folder.getPageIdList().get(0);
        PageDataManager saver = open(folder);
        ElementEngine elements = elementEngine();
        // The image's attachment file is written into the workspace under the name the CacheItem
        // below points to.
        NoteOnScreen.writePng(new File(folder.getNoteParams().getWorkSpasePath(), "att1.png"), 10, 10, Color.RED);
        ImageElement image = (ImageElement) elements.createBuilder(ElementType.IMAGE_VIEW)
                .setPosition(10, 20).setSize(100, 80).build();
        image.setAttachments(new ArrayList<>(Collections.singletonList(
                new CacheItem("att1", "att1.png", folder.getNoteParams().getWorkSpasePath()))));
        elements.getElementManager().addElement(image);
        TextElement text = (TextElement) elements.createBuilder(ElementType.EDIT_TEXT)
                .setPosition(50, 300).setSize(400, 60).build();
        text.setText(new SpannableString("hello"));
        elements.getElementManager().addElement(text);
        // Elements and strokes are both put on the page before the single save writes them
        // together.
        saver.setElementLayerInfo(pageId, elements.getElementLayerInfo());
        saveStrokes(saver, pageId, strokes(200, 400));

        PageParams saved = folder.loadPageParamsByUuid(pageId);
        AttachParams ent = folder.getAttachments().get(saved.getEntFileId());
        AttachParams json = folder.getAttachments().get(saved.getElementFileId());
        // The save registers the stroke file and the element file as attachments of the page, and
        // both exist on disk.
        assertTrue(new File(ent.getPath()).isFile());
        assertTrue(new File(json.getPath()).isFile());
        assertEquals(pageId, ent.getPageId());
        // The image's attachment is filed under the same page.
        assertEquals(pageId, folder.getAttachments().get("att1").getPageId());
        assertEquals(ent.getPath(), saver.getPage(pageId).getEntPath());
        assertEquals(json.getPath(), saver.getPage(pageId).getElementPath());

        // A second manager on the same folder starts without this page's data in memory, so what
        // it loads must come from the saved files.
        PageData loaded = load(open(folder), pageId);
        assertStrokesEqual(strokes(200, 400), (StrokeBuffer) loaded.getStrokeBuffer());
        ElementEngine back = elementEngine();
        back.replaceAllElement(loaded.getElementLayerInfo());
        List<Element> all = back.getElementManager().getAllElements();
        assertEquals(2, all.size());
        ImageElement image2 = (ImageElement) find(all, ImageElement.class);
        TextElement text2 = (TextElement) find(all, TextElement.class);
        // The frame is position plus size: 10,20 with 100 by 80 gives 10,20,110,100.
        assertEquals(new RectF(10, 20, 110, 100), image2.getFrame().getRectF(SizeUnit.PX));
        assertEquals("att1", image2.getFirstAttachment().getUuid());
        assertNotNull(image2.getDrawable());
        // Likewise 50,300 with 400 by 60 gives 50,300,450,360.
        assertEquals(new RectF(50, 300, 450, 360), text2.getFrame().getRectF(SizeUnit.PX));
        assertEquals("hello", text2.getText().toString());
    }

    @Test
    public void pageWhoseStrokeFileIsMissingLoadsEmpty() throws Exception {
        NoteFolder folder = new NoteFolder(tmp.newFolder("note"));
        String pageId = folder.getPageIdList().get(0);
        PageDataManager saver = open(folder);
        saveStrokes(saver, pageId, strokes(200));
        // The stroke file is removed from disk, while the page still names it.
        assertTrue(new File(saver.getPage(pageId).getEntPath()).delete());

        PageData loaded = load(open(folder), pageId);
        // Loading such a page gives an empty stroke list.
        assertTrue(((StrokeBuffer) loaded.getStrokeBuffer()).strokes.isEmpty());
    }

    @Test
    public void aPageSaveTheHostRefusesIsReportedAndThePageStaysChanged() throws Exception {
        NoteFolder folder = new NoteFolder(tmp.newFolder("note")) {
            @Override
            public boolean savePageParams(List<PageParams> paramsList) {
                return false;
            }
        };
        String pageId = folder.getPageIdList().get(0);
        PageDataManager manager = open(folder);
        List<Boolean> reported = new ArrayList<>();
        manager.setPageDataSavedListener(new ISaveStatusListener() {
            @Override
            public void onStartSave() {
            }

            @Override
            public void onFinishSave(String noteId, boolean success) {
                reported.add(success);
            }
        });
        saveStrokes(manager, pageId, strokes(200));

        // The listener installed by open is replaced, so only this save is reported: once, and as
        // failed.
        assertEquals(Collections.singletonList(false), reported);
        // A failed save leaves the page marked changed.
        assertTrue(manager.getPage(pageId).isChanged());
    }

    /**
     * Opens the note folder as the engine does: the folder is the engine's IAttachManager, and the factory builds
     * the page data manager over it.
     */
    public static PageDataManager open(NoteFolder folder) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The context is set before getInstance, so the factory has it when it builds the manager.
        ClassManager.setContext(context);
        // The folder is registered as attach manager under the note's engine uuid.
        AttachManagerRegistry.getInstance().registerAttachManager(folder.getNoteParams().getEngineUuid(), folder);
        PageDataManager manager = ClassManager.getInstance()
                .createHnPageDataManager(context, folder, folder.getNoteParams());
        // A no-op save listener, which a test may replace with its own.
        manager.setPageDataSavedListener(new ISaveStatusListener() {
            @Override
            public void onStartSave() {
            }

            @Override
            public void onFinishSave(String noteId, boolean success) {
            }
        });
        // Lets any work the manager queued at creation finish before the test uses it.
        drain(manager);
        return manager;
    }

    // waits for the tasks posted to the save thread, then runs what they posted to the main thread
    public static void drain(PageDataManager manager) throws InterruptedException {
        // The handler runs posted tasks in order, so the latch counts down only after every task
        // queued before it; after ten seconds the test fails.
        CountDownLatch done = new CountDownLatch(1);
        manager.getHandler().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Save-thread tasks may post follow-up work to the main thread, which runs here.
        ShadowLooper.idleMainLooper();
    }

    public static PageData load(PageDataManager manager, String pageId) throws InterruptedException {
        PageData[] result = new PageData[1];
        // The load gets a copy of the page, and the callback stores the result for the polling
        // wait below.
        manager.getLoadHelper().requestLoad(manager.getPage(pageId).copy(), data -> result[0] = data);
        NoteOnScreen.waitFor(() -> result[0] != null);
        assertNotNull("page not loaded", result[0]);
        return result[0];
    }

    /**
     * Builds one pen stroke per argument y. Each stroke has five points 50 px apart from x 100 to
     * 300, with y rising by 1 per point and pressure 0.5, so strokes(200, 400) gives two strokes
     * starting at (100, 200) and (100, 400).
     */
    public static StrokeBuffer strokes(float... rows) {
        StrokeBuffer buffer = new StrokeBuffer();
        for (float y : rows) {
            ArrayList<PathPoint> points = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                PathPoint point = new PathPoint(100 + i * 50, y + i);
                point.pressure = 0.5f;
                points.add(point);
            }
            buffer.strokes.add(new StrokeSegment(true, new HashSet<>(), false,
                    new EntryList(points, new TimedRange(1, Color.BLACK, 5f)))); // pen, black, width 5
        }
        return buffer;
    }

    /**
     * Puts the strokes on the page, marks it changed (as the undo stack does on an edit) and saves the note.
     */
    public static void saveStrokes(PageDataManager manager, String pageId, StrokeBuffer strokes)
            throws InterruptedException {
        manager.putStrokeBuffer(pageId, strokes);
        manager.setPageChangedState(pageId, true);
        // The save reports through the listener, and drain waits for it and its main-thread
        // follow-up.
        manager.savePageData(null);
        drain(manager);
    }

    /**
     * Compares stroke counts, point counts and each point's position within 0.01; pressure, colour
     * and width are not checked.
     */
    static void assertStrokesEqual(StrokeBuffer expected, StrokeBuffer actual) {
        assertEquals(expected.strokes.size(), actual.strokes.size());
        for (int s = 0; s < expected.strokes.size(); s++) {
            List<PathPoint> want = expected.strokes.get(s).getPath().entries;
            List<PathPoint> got = actual.strokes.get(s).getPath().entries;
            assertEquals(want.size(), got.size());
            for (int i = 0; i < want.size(); i++) {
                assertEquals(want.get(i).posX, got.get(i).posX, 0.01f);
                assertEquals(want.get(i).posY, got.get(i).posY, 0.01f);
            }
        }
    }

    private ElementEngine elementEngine() {
        ElementEngine engine = new ElementEngine(context);
        // The element engine is sized to the host's page, both in full and in the visible area.
        engine.getBounds().setSize(NoteFolder.PAGE_WIDTH, NoteFolder.PAGE_HEIGHT);
        engine.getBounds().setVisibleSize(NoteFolder.PAGE_WIDTH, NoteFolder.PAGE_HEIGHT);
        return engine;
    }

    /**
     * Returns the first element of the given type, or fails the test listing the elements that
     * were there.
     */
    private static Element find(List<Element> elements, Class<?> type) {
        for (Element element : elements) {
            if (type.isInstance(element)) {
                return element;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + elements);
    }
}
