/*
 * Drives the note page view through NoteOnScreen, using finger events and engine calls, and checks
 * the recycler's layout, scale and listener callbacks. Each test first calls open(), which builds
 * a new NoteOnScreen on a folder and stores its recycler in the shared fields. The finger gestures
 * come from drag(). It sends ten moves and, for slow drags, a 500 ms rest, which separates a
 * settled pull or scroll from a fling. settle() then runs the animations and posted work that a
 * gesture or engine call leaves on the main looper.
 */
package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumTurnPageMode;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.OnScaleListener;
import com.hihonor.penkit.example.NoteFolder;
import com.hihonor.penkit.impl.note.adapter.NotePageAdapter;
import com.hihonor.penkit.impl.note.view.HnPageRecyclerView;
import com.hihonor.penkit.impl.note.view.HnPageView;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The note page view as the host uses it: NoteHostActivity shows initNotePageView() of a note folder
 * (pages of 1000x1414 on 320x470 below the action bar, so a page is fitted to the width at 320/1040).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h526dp")
public class NotePageViewTest {
    /**
     * Recycler scaleX when a page fits the width, about 0.3077. Scale listeners report zoom
     * relative to it, so a recycler scale of 2 × FIT_WIDTH is reported as 2.
     */
    private static final float FIT_WIDTH = 320f / 1040f;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both fields are replaced by open(), so they refer to the most recently opened note.
     */
    private NoteOnScreen note;
    private HnPageRecyclerView recycler;

    @Test
    public void showsThePagesInOrderAndScrollsToLaterPages() throws Exception {
        open(noteWithPages(3));
        List<String> ids = note.folder().getPageIdList();
        // the pages, and the footer item that pulls in a new page in edit mode
        assertEquals(ids.size() + 1, recycler.getAdapter().getItemCount());
        assertEquals(FIT_WIDTH, recycler.getScaleX(), 1e-4f);
        NotePageAdapter.PageHolder first = note.holder(0);
        assertEquals(ids.get(0), first.getPageId());
        HnPageView pageView = first.getPageView();
        // The page view keeps the page's own 1000 × 1414 size. The recycler's scaleX is what
        // shrinks it to fit the screen.
        assertEquals(NoteFolder.PAGE_WIDTH, pageView.getWidth());
        assertEquals(NoteFolder.PAGE_HEIGHT, pageView.getHeight());

        List<Integer> heard = new ArrayList<>();
        note.activity.getNoteView().setPagePositionListener(heard::add);
        // With pen-only editing, the finger drags below scroll the pages instead of writing ink.
        engine().setNoteMode(EnumNoteMode.EDIT_BY_PEN);
        // This is a 300 px upward drag with 16 ms steps. At 20 ms or less no rest is added, so the
        // lift comes while still moving.
        drag(160, 400, 160, 100, 16);
        settle();

        // the listener hears the page that fills most of the view
        int page = heard.get(heard.size() - 1);
        assertTrue(page > 0);
        assertTrue(page >= layoutManager().findFirstVisibleItemPosition());
        assertTrue(page <= layoutManager().findLastVisibleItemPosition());
        assertEquals(ids.get(page), note.holder(page).getPageId());
    }

    @Test
    public void jumpsToAPageAndRestoresTheReadingPositionOnANewEngine() throws Exception {
        File dir = noteWithPages(4);
        open(dir);
        List<Integer> heard = new ArrayList<>();
        note.activity.getNoteView().setPagePositionListener(heard::add);
        // This jumps to the third page, position 2.
        engine().jump(note.folder().getPageIdList().get(2));
        settle();
        // the listener hears the page after the engine has saved the pages that left the screen, on its save thread
        NoteOnScreen.waitFor(() -> !heard.isEmpty());
        assertEquals(2, layoutManager().findFirstVisibleItemPosition());
        assertEquals(2, (int) heard.get(heard.size() - 1));

        // read a little further into the page, then open the note again at that place
        engine().setNoteMode(EnumNoteMode.EDIT_BY_PEN);
        // With 50 ms steps the drag rests before lifting, so the pages move only 50 px and do not
        // fling. Page 2's top then sits above the view.
        drag(160, 300, 160, 250, 50);
        settle();
        int top = layoutManager().findViewByPosition(2).getTop();
        assertTrue(top < 0);
        // The position string captured here is applied to a fresh engine on the same folder. The
        // restored top may differ by 1 px.
        String position = engine().getPdfReadPosition();
        engine().release();

        open(dir);
        engine().jumpToPageWithOffset(position);
        settle();
        assertEquals(2, layoutManager().findFirstVisibleItemPosition());
        assertEquals(top, layoutManager().findViewByPosition(2).getTop(), 1);
        assertEquals(position, engine().getPdfReadPosition());
    }

    @Test
    public void turnPageModesLayThePagesOutAndZoomResets() throws Exception {
        open(noteWithPages(3));
        engine().setNoteMode(EnumNoteMode.EDIT_BY_PEN);
        engine().switchTurnPageMode(EnumTurnPageMode.TURN_HORIZONTALLY);
        settle();
        assertEquals(RecyclerView.HORIZONTAL, layoutManager().getOrientation());
        // one page fills the view; a swipe to the left turns to the next one
        assertEquals(recycler.getWidth(), layoutManager().findViewByPosition(0).getWidth());
        // This swipes 180 px to the left, which turns exactly one page. Page 1 then sits flush at
        // left 0.
        drag(250, 250, 70, 250, 16);
        settle();
        assertEquals(1, layoutManager().findFirstVisibleItemPosition());
        assertEquals(0, layoutManager().findViewByPosition(1).getLeft());

        engine().switchTurnPageMode(EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY);
        settle();
        assertEquals(RecyclerView.VERTICAL, layoutManager().getOrientation());
        View page1 = layoutManager().findViewByPosition(1);
        View page2 = layoutManager().findViewByPosition(2);
        // In continuous mode the pages stack in one column with no gap between them.
        assertEquals(page1.getLeft(), page2.getLeft());
        assertEquals(page1.getBottom(), page2.getTop());

        List<Float> scales = new ArrayList<>();
        note.activity.getNoteView().setScaleListener(new OnScaleListener() {
            @Override
            public void onScaleStart() {
            }

            @Override
            public void onScale(float scale) {
                scales.add(scale);
            }

            @Override
            public void onScaleEnd(float scale) {
            }
        });
        // dynamicSetZoom takes the absolute recycler scale. The listener reports 2 because that is
        // relative to the fit.
        engine().dynamicSetZoom(2 * FIT_WIDTH);
        settle();
        assertEquals(2f, scales.get(scales.size() - 1), 1e-3f);
        assertEquals(2 * FIT_WIDTH, recycler.getScaleX(), 1e-4f);
        // the reset takes effect with the next size refresh
        engine().forceResetScale();
        engine().refreshVisibleSize();
        settle();
        assertEquals(1f, scales.get(scales.size() - 1), 1e-3f);
        assertEquals(FIT_WIDTH, recycler.getScaleX(), 1e-4f);
    }

    @Test
    public void pullingPastTheLastPageAddsAPage() throws Exception {
        // A new folder holds one page, so the adapter starts with that page plus the footer.
        open(tmp.newFolder());
        engine().setNoteMode(EnumNoteMode.EDIT_BY_PEN);
        // This is a 390 px pull with a rest before the lift. It goes far enough past the last page
        // for the footer to add a second page, so there are 3 items.
        drag(160, 450, 160, 60, 50);
        settle();
        assertEquals(3, recycler.getAdapter().getItemCount());
        engine().getNoteEditor().save(true);
        // The new page reaches the host's folder only after save(true), which runs on the save
        // thread, hence the polling.
        NoteOnScreen.waitFor(() -> note.folder().getPageIdList().size() == 2);
        assertEquals(note.folder().getPageIdList().get(1), note.holder(1).getPageId());
    }

    @Test
    public void aShortPullOrAReadOnlyNoteAddsNoPage() throws Exception {
        open(tmp.newFolder());
        engine().setNoteMode(EnumNoteMode.EDIT_BY_PEN);
        // A 100 px pull is too short, so the count stays at one page plus the footer.
        drag(160, 450, 160, 350, 50);
        settle();
        assertEquals(2, recycler.getAdapter().getItemCount());
        // the page springs back into place
        assertEquals(0, layoutManager().findLastVisibleItemPosition());
        assertEquals(0, layoutManager().findViewByPosition(0).getTop());

        // read only: no footer to pull
        engine().setNoteMode(EnumNoteMode.READ_ONLY);
        settle();
        // Leaving edit mode drops the footer item, so one item remains.
        assertEquals(1, recycler.getAdapter().getItemCount());
        drag(160, 450, 160, 60, 50);
        settle();
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void aFlingTurnsOnePageInPagedModeOnly() throws Exception {
        open(noteWithPages(4));
        engine().setNoteMode(EnumNoteMode.EDIT_BY_PEN);
        engine().switchTurnPageMode(EnumTurnPageMode.TURN_VERTICALLY);
        settle();
        // The 5 ms steps with no rest make a fling. In paged mode it stops at exactly page 1,
        // aligned to the top.
        drag(160, 450, 160, 60, 5);
        settle();
        assertEquals(1, layoutManager().findFirstVisibleItemPosition());
        assertEquals(0, layoutManager().findViewByPosition(1).getTop());

        engine().switchTurnPageMode(EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY);
        settle();
        drag(160, 450, 160, 60, 5);
        settle();
        // The same fling in continuous mode carries the view beyond page 1.
        assertTrue(layoutManager().findFirstVisibleItemPosition() > 1);
    }

    private IHnNoteEngine engine() {
        return note.engine();
    }

    private LinearLayoutManager layoutManager() {
        return (LinearLayoutManager) recycler.getLayoutManager();
    }

    private File noteWithPages(int count) throws IOException {
        File dir = tmp.newFolder();
        NoteFolder folder = new NoteFolder(dir);
        // The loop starts at 1 because the folder already has one page, so it ends with count
        // pages.
        for (int i = 1; i < count; i++) {
            folder.savePageParams(folder.getNewPage());
        }
        return dir;
    }

    private void open(File dir) {
        note = new NoteOnScreen(dir);
        recycler = note.recycler();
        // Runs the first layout so that recycler sizes and holders exist before the test reads
        // them.
        settle();
    }

    // runs what is due on the main thread within the next seconds (scroll animations, delayed posts)
    private static void settle() {
        // This advances the main looper's clock by three seconds and runs everything that falls
        // due within that time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    // a finger drag over the window in ten moves, as the framework delivers it; it rests before lifting
    private void drag(float fromX, float fromY, float toX, float toY, long stepMillis) {
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 10; i++) {
            touch(down, down + i * stepMillis, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        // For slower steps, a final move at the end point comes 500 ms later, so the lift carries
        // no speed. For example, with 50 ms steps the moves run at 50 to 500 ms, the rest comes at
        // 1050 ms and the lift at 1100 ms.
        if (stepMillis > 20) {
            touch(down, down + 11 * stepMillis + 500, MotionEvent.ACTION_MOVE, toX, toY);
        }
        touch(down, down + 12 * stepMillis + 500, MotionEvent.ACTION_UP, toX, toY);
        // Runs the work the touch events posted, before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private void touch(long down, long time, int action, float x, float y) {
        // Every event is sent as a finger, never a pen, which is what the note modes judge.
        note.touch(MotionEvent.TOOL_TYPE_FINGER, down, time, action, new float[] {x, y});
    }
}
