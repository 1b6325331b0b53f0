package com.hihonor.penkit.testing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.penkit.example.NoteFolder;
import com.hihonor.penkit.example.NoteHostActivity;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSegment;
import com.hihonor.penkit.impl.hnpaint.paint.GraffitiFileManager;
import com.hihonor.penkit.impl.note.adapter.NotePageAdapter;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipboardManager;
import com.hihonor.penkit.impl.note.view.HnNoteWritingViewPhone;
import com.hihonor.penkit.impl.note.view.HnPageRecyclerView;
import com.hihonor.penkit.impl.note.view.HnPageView;
import com.hihonor.penkit.impl.note.view.LaserViewPhone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ralletra.PageLoadListener;
import sticker.model.StickerTemplate;

/**
 * The example host opened on a note folder, with the note's first page on screen, and what a user does there as the
 * framework delivers it: finger drags, taps and long presses, stylus strokes. Touches are at window points;
 * pageToWindow gives the window point of a point of the first page (in page pixels, 1000 to the page's width).
 * The engine keeps state of each note in singletons under the folder's name: give each test a folder of its own.
 */
public final class NoteOnScreen {
    public final File dir;
    public final NoteHostActivity activity;
    /**
     * Kept so close can drive the activity through pause, stop and destroy.
     */
    private final ActivityController<NoteHostActivity> controller;

    /**
     * Opens the note as the host does and waits until its first page is shown with its data, which the engine reads
     * on its own threads. Like a new app process, the host starts with the engine's clipboard empty.
     */
    public NoteOnScreen(File dir) {
        // The clipboard is a singleton: without this, a page copied in an earlier test would still
        // be pasteable.
        NoteClipboardManager.getInstance().setPrimaryClip(null);
        this.dir = dir;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteHostActivity.class)
                .putExtra(NoteHostActivity.EXTRA_NOTE_DIR, dir.getAbsolutePath());
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(NoteHostActivity.class, intent).setup();
        activity = controller.get();
        // the page view is tagged with its load listener while its data is being read
        waitFor(() -> page() != null && !(page().getTag() instanceof PageLoadListener));
        // Lets the first draws and any engine work after the load happen before the test touches
        // the page.
        settle();
    }

    public IHnNoteEngine engine() {
        return activity.getEngine();
    }

    public INoteEditor editor() {
        return engine().getNoteEditor();
    }

    public NoteFolder folder() {
        return activity.getNoteFolder();
    }

    public View window() {
        return activity.getWindow().getDecorView();
    }

    public HnPageRecyclerView recycler() {
        return find(window(), HnPageRecyclerView.class);
    }

    public NotePageAdapter.PageHolder holder(int position) {
        return (NotePageAdapter.PageHolder) recycler().findViewHolderForAdapterPosition(position);
    }

    /** The first page. */
    public HnPageView page() {
        return find(window(), HnPageView.class);
    }

    public String pageId() {
        return folder().getPageIdList().get(0);
    }

    public <T extends View> T onPage(Class<T> type) {
        return find(page(), type);
    }

    public HnNoteWritingViewPhone writingView() {
        return onPage(HnNoteWritingViewPhone.class);
    }

    public LaserViewPhone laserView() {
        return onPage(LaserViewPhone.class);
    }

    /** Closes the note as the host does when it leaves it: the engine released, the activity destroyed. */
    public void close() {
        engine().release();
        controller.pause().stop().destroy();
        idle();
    }

    // ---- waiting for the engine ----

    /** Runs the main looper until the condition holds, for 10 s at the most: the engine works on its own threads. */
    public static void waitFor(BooleanSupplier condition) {
        // 1000 rounds of 10 ms: 10 s. It returns without failing on timeout, leaving the caller's
        // assertion to fail.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            sleep(10);
            // Runs callbacks that the engine's threads post to the main thread while waiting.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper for 200 ms of real time, in which the engine's threads can finish their work. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        // A last pass runs work posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets time pass as on a device: the main looper's clock moves on by 1 s while the engine's threads run, and the
     * window is drawn now and then as the display would.
     */
    public void settle() {
        // 5 rounds of 5 × 40 ms move the looper's clock by 1 s, while 5 × 5 × 20 ms give 500 ms of
        // real time; the window is drawn four times, from the second round on.
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                pixels(window());
            }
            for (int j = 0; j < 5; j++) {
                ShadowLooper.idleMainLooper();
                // SystemClock.sleep moves the main looper's clock on; Thread.sleep gives the
                // engine's threads real time.
                SystemClock.sleep(40);
                sleep(20);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the test thread still sees it.
            Thread.currentThread().interrupt();
        }
    }

    // ---- where things are ----

    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order: the first match wins; null if none.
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

    /** The window point of a point of the view in its own pixels, through the offsets and transforms (the zoom) above. */
    public float[] toWindow(View view, float x, float y) {
        float[] point = {x, y};
        while (true) {
            // The view's own matrix comes first, then its place in the parent, then the parent's
            // scroll; it stops at a parent that is not a View.
            view.getMatrix().mapPoints(point);
            point[0] += view.getLeft();
            point[1] += view.getTop();
            if (!(view.getParent() instanceof View)) {
                return point;
            }
            view = (View) view.getParent();
            point[0] -= view.getScrollX();
            point[1] -= view.getScrollY();
        }
    }

    public float[] pageToWindow(float x, float y) {
        return toWindow(page(), x, y);
    }

    public float[] centerOf(View view) {
        return toWindow(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    public float pagePixelsPerWindowPixel() {
        // For example a page 1000 pixels wide shown 500 window pixels wide gives 2.
        return page().getWidth() / (pageToWindow(page().getWidth(), 0)[0] - pageToWindow(0, 0)[0]);
    }

    // ---- touches ----

    public static MotionEvent touchEvent(long down, long time, int action, float x, float y, int toolType) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[0].toolType = toolType;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        coords[0].pressure = 1f;
        coords[0].size = 1f;
        // One pointer; meta and button state 0, precision 1, device 0, edge flags 0, flags 0.
        return MotionEvent.obtain(down, time, action, 1, properties, coords, 0, 0, 1f, 1f, 0, 0,
                toolType == MotionEvent.TOOL_TYPE_STYLUS ? 0x4002 /* SOURCE_STYLUS */ : 0x1002 /* SOURCE_TOUCHSCREEN */, 0);
    }

    /** Sends the touch of one finger or the stylus to the window. */
    public void touch(int toolType, long down, long time, int action, float[] at) {
        send(touchEvent(down, time, action, at[0], at[1], toolType));
    }

    public void send(MotionEvent event) {
        window().dispatchTouchEvent(event);
        // The event is recycled after dispatch, so callers must not use it after send.
        event.recycle();
    }

    /** Drags a finger from a window point by (dx, dy) window pixels. */
    public void drag(float[] from, float dx, float dy) {
        drag(from, new float[] {from[0] + dx, from[1] + dy});
    }

    /** Drags a finger along the window points, in five moves from one to the next. */
    public void drag(float[]... path) {
        // The window is drawn first, as the display would have shown it before the touch.
        pixels(window());
        long down = SystemClock.uptimeMillis();
        long time = down;
        touch(MotionEvent.TOOL_TYPE_FINGER, down, time, MotionEvent.ACTION_DOWN, path[0]);
        for (int i = 1; i < path.length; i++) {
            for (int step = 1; step <= 5; step++) {
                // 16 ms per move, five moves per leg; the UP follows 16 ms after the last move.
                time += 16;
                float[] at = {path[i - 1][0] + (path[i][0] - path[i - 1][0]) * step / 5,
                        path[i - 1][1] + (path[i][1] - path[i - 1][1]) * step / 5};
                touch(MotionEvent.TOOL_TYPE_FINGER, down, time, MotionEvent.ACTION_MOVE, at);
            }
        }
        touch(MotionEvent.TOOL_TYPE_FINGER, down, time + 16, MotionEvent.ACTION_UP, path[path.length - 1]);
        ShadowLooper.idleMainLooper();
    }

    public void tap(float[] at) {
        pixels(window());
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.TOOL_TYPE_FINGER, down, down, MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.TOOL_TYPE_FINGER, down, down + 50, MotionEvent.ACTION_UP, at);
        // 400 ms on the looper's clock so callbacks delayed after the tap come due before the next
        // touch.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    public void longPress(float[] at) {
        pixels(window());
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.TOOL_TYPE_FINGER, down, down, MotionEvent.ACTION_DOWN, at);
        // Held for 1 s on the looper's clock, longer than the platform's long-press timeout.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(MotionEvent.TOOL_TYPE_FINGER, down, down + 1000, MotionEvent.ACTION_UP, at);
        ShadowLooper.idleMainLooper();
    }

    /** Picks an item of a floating menu, as its toolbar does when the item is touched. */
    public static void pick(ActionMode menu, int itemId) {
        menu.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** A straight stylus stroke between two page points, with a touch point every 10 page pixels. */
    public void line(float x0, float y0, float x1, float y1) {
        // At least 2 moves, so there is always a MOVE between DOWN and UP; 100 to 700 gives 60
        // moves, 61 events.
        stroke(pageToWindow(x0, y0), pageToWindow(x1, y1), (int) Math.max(2, Math.hypot(x1 - x0, y1 - y0) / 10));
    }

    /**
     * A straight stylus stroke between two window points in the given number of moves, a touch every 8 ms and a
     * display frame every 16 ms; then the engine settles.
     */
    public void stroke(float[] from, float[] to, int moves) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= moves; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] at = {from[0] + (to[0] - from[0]) * i / moves, from[1] + (to[1] - from[1]) * i / moves};
            touch(MotionEvent.TOOL_TYPE_STYLUS, down, down + 8L * i, action, at);
            // Drawn after every odd touch: every 16 ms at 8 ms per touch.
            if (i % 2 == 1) {
                pixels(window());
            }
        }
        settle();
    }

    // ---- what is drawn ----

    /** What the view draws, as a bitmap of its size. */
    public static Bitmap pixels(View view) {
        // createBitmap rejects a zero size, so the view must be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The inked pixels that the view of the page draws in the column through page x, between page y0 and y1. */
    public int inkInColumn(View view, float x, float y0, float y1) {
        int count = 0;
        for (int pixel : column(view, x, y0, y1)) {
            // Any alpha above 0 counts, however faint.
            count += Color.alpha(pixel) > 0 ? 1 : 0;
        }
        return count;
    }

    /** The most opaque colour that the view of the page draws in the column through page x, between page y0 and y1. */
    public int strongestColour(View view, float x, float y0, float y1) {
        // Starts transparent; only a strictly more opaque pixel replaces it, so the first of
        // equally opaque pixels wins, and an empty column gives 0.
        int best = 0;
        for (int pixel : column(view, x, y0, y1)) {
            best = Color.alpha(pixel) > Color.alpha(best) ? pixel : best;
        }
        return best;
    }

    private static int[] column(View view, float x, float y0, float y1) {
        Bitmap bitmap = pixels(view);
        // Page pixels are 1000 to this view's width, so it suits views as wide as the page: at
        // 1080 wide, y 280 to 320 is rows 302 to 346, 45 pixels.
        float unit = view.getWidth() / 1000f;
        int top = Math.round(y0 * unit);
        int[] pixels = new int[Math.round(y1 * unit) - top + 1];
        bitmap.getPixels(pixels, 0, 1, Math.round(x * unit), top, 1, pixels.length);
        return pixels;
    }

    // ---- what is saved ----

    /** A PNG file of one colour. */
    public static File writePng(File file, int width, int height, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A red picture beside the note folder, as the host's picker would hand it over. */
    public Uri png(String name, int width, int height) throws IOException {
        // Written beside the note folder, not inside it.
        return Uri.fromFile(writePng(new File(dir.getParentFile(), name), width, height, Color.RED));
    }

    /** Saves as the host does, and waits until the engine reports the save finished; true if it succeeded. */
    public boolean save() {
        // Null until onFinishSave runs; a wait that times out leaves it null, and save returns
        // false.
        AtomicReference<Boolean> success = new AtomicReference<>();
        // Set before save so the finish is not missed.
        editor().setSaveStatusListener(new ISaveStatusListener() {
            @Override
            public void onStartSave() {
            }

            @Override
            public void onFinishSave(String noteId, boolean isSuccess) {
                success.set(isSuccess);
            }
        });
        editor().save(false);
        waitFor(() -> success.get() != null);
        return Boolean.TRUE.equals(success.get());
    }

    /** The strokes saved for the first page. */
    public List<StrokeSegment> savedStrokes() {
        String path = folder().loadPageParamsByUuid(pageId()).getEntFilePath();
        return new GraffitiFileManager(activity).loadStrokes(path);
    }

    /** The elements file saved for the first page. */
    public StickerTemplate savedElements() throws IOException {
        PageParams page = folder().loadPageParamsByUuid(pageId());
        // A page with no elements file gives null.
        if (page.getElementFilePath() == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(
                Files.newInputStream(new File(page.getElementFilePath()).toPath()), StandardCharsets.UTF_8)) {
            StickerTemplate template = new Gson().fromJson(reader, StickerTemplate.class);
            template.getElements().forEach(e -> e.getPositionBean().setContext(activity));
            return template;
        }
    }
}
