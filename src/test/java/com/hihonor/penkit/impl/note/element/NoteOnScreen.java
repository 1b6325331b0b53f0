package com.hihonor.penkit.impl.note.element;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.penkit.example.NoteHostActivity;
import com.hihonor.penkit.impl.note.adapter.NotePageAdapter;
import com.hihonor.penkit.impl.note.view.HnPageRecyclerView;
import com.hihonor.penkit.impl.note.view.HnPageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import sticker.model.StickerTemplate;

/**
 * The example host with one note open on screen, and what a user's finger does on its first page
 * (points are given in page pixels and delivered to the window as the framework would).
 */
class NoteOnScreen {
    final File dir;
    final NoteHostActivity activity;

    NoteOnScreen(File dir) throws InterruptedException {
        this.dir = dir;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteHostActivity.class)
                .putExtra(NoteHostActivity.EXTRA_NOTE_DIR, dir.getAbsolutePath());
        activity = Robolectric.buildActivity(NoteHostActivity.class, intent).setup().get();
        HnPageRecyclerView recycler = find(window(), HnPageRecyclerView.class);
        // the pages are read on the engine's save thread and handed to the view on the main thread
        for (int i = 0; i < 200 && recycler.getChildCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    IHnNoteEngine engine() {
        return activity.getEngine();
    }

    INoteEditor editor() {
        return engine().getNoteEditor();
    }

    View window() {
        return activity.getWindow().getDecorView();
    }

    HnPageView page() {
        return find(window(), HnPageView.class);
    }

    NotePageAdapter.PageHolder holder() {
        HnPageRecyclerView recycler = find(window(), HnPageRecyclerView.class);
        return (NotePageAdapter.PageHolder) recycler.findViewHolderForAdapterPosition(0);
    }

    String pageId() {
        return holder().getPageId();
    }

    <T extends View> T onPage(Class<T> type) {
        return find(page(), type);
    }

    /** A PNG file of one colour, as the host's picker would hand over. */
    Uri png(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(dir.getParentFile(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    // ---- touches, at points of a view given in its own pixels ----

    float[] toWindow(View view, float x, float y) {
        float[] point = {x, y};
        View v = view;
        while (v != null) {
            v.getMatrix().mapPoints(point);
            point[0] += v.getLeft();
            point[1] += v.getTop();
            if (!(v.getParent() instanceof View)) {
                break;
            }
            View parent = (View) v.getParent();
            point[0] -= parent.getScrollX();
            point[1] -= parent.getScrollY();
            v = parent;
        }
        return point;
    }

    float pagePixelsPerWindowPixel() {
        return page().getWidth() / (toWindow(page(), page().getWidth(), 0)[0] - toWindow(page(), 0, 0)[0]);
    }

    float[] centerOf(View view) {
        return toWindow(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Drags a finger from a window point by (dx, dy) window pixels. */
    void drag(float[] from, float dx, float dy) {
        drag(new float[][] {from, {from[0] + dx, from[1] + dy}});
    }

    /** Draws a frame of the window, as the display would between two touches (Robolectric draws none itself). */
    void frame() {
        Bitmap screen = Bitmap.createBitmap(window().getWidth(), window().getHeight(), Bitmap.Config.ARGB_8888);
        window().draw(new Canvas(screen));
    }

    /** Drags a finger along the window points, in small steps. */
    void drag(float[][] path) {
        frame();
        long down = SystemClock.uptimeMillis();
        long time = down;
        window().dispatchTouchEvent(event(down, time, MotionEvent.ACTION_DOWN, path[0]));
        for (int i = 1; i < path.length; i++) {
            for (int step = 1; step <= 5; step++) {
                time += 16;
                float[] p = {path[i - 1][0] + (path[i][0] - path[i - 1][0]) * step / 5,
                        path[i - 1][1] + (path[i][1] - path[i - 1][1]) * step / 5};
                window().dispatchTouchEvent(event(down, time, MotionEvent.ACTION_MOVE, p));
            }
        }
        window().dispatchTouchEvent(event(down, time + 16, MotionEvent.ACTION_UP, path[path.length - 1]));
        ShadowLooper.idleMainLooper();
    }

    void tap(float[] at) {
        frame();
        long down = SystemClock.uptimeMillis();
        window().dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, at));
        window().dispatchTouchEvent(event(down, down + 50, MotionEvent.ACTION_UP, at));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    void longPress(float[] at) {
        frame();
        long down = SystemClock.uptimeMillis();
        window().dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, at));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        window().dispatchTouchEvent(event(down, down + 1000, MotionEvent.ACTION_UP, at));
        ShadowLooper.idleMainLooper();
    }

    private static MotionEvent event(long down, long time, int action, float[] at) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = at[0];
        coords.y = at[1];
        coords.pressure = 1;
        coords.size = 1;
        return MotionEvent.obtain(down, time, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Picks an item of a floating menu, as its toolbar does when the item is touched. */
    static void pick(ActionMode menu, int itemId) {
        menu.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    // ---- what is saved ----

    /** Saves as the host does when it leaves the note, and waits until the engine reports the save done. */
    void save() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        editor().setSaveStatusListener(new ISaveStatusListener() {
            @Override
            public void onStartSave() {
            }

            @Override
            public void onFinishSave(String noteId, boolean success) {
                done.set(true);
            }
        });
        editor().save(false);
        for (int i = 0; i < 500 && !done.get(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The elements file saved for the first page. */
    StickerTemplate savedElements() throws IOException {
        PageParams page = activity.getNoteFolder().loadPageParamsByUuid(
                activity.getNoteFolder().getPageIdList().get(0));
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
