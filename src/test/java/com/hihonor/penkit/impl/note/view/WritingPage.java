package com.hihonor.penkit.impl.note.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.penkit.example.NoteHostActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The example host opened on a note folder, with its first page on screen, for the writing tests:
 * stylus strokes in page units (the page is 1000 units wide) go through the window as the framework sends them.
 */
public final class WritingPage {
    public final ActivityController<NoteHostActivity> controller;
    public final NoteHostActivity activity;
    public final IHnNoteEngine engine;
    public final INoteEditor editor;

    public WritingPage(File noteDir) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteHostActivity.class)
                .putExtra(NoteHostActivity.EXTRA_NOTE_DIR, noteDir.getAbsolutePath());
        controller = Robolectric.buildActivity(NoteHostActivity.class, intent).setup();
        activity = controller.get();
        engine = activity.getEngine();
        editor = engine.getNoteEditor();
        settle();
    }

    /**
     * Lets the engine finish what it started, drawing the window now and then as the display would.
     */
    public void settle() {
        for (int i = 0; i < 4; i++) {
            idle();
            pixels(activity.getWindow().getDecorView());
        }
        idle();
    }

    /**
     * Runs the main looper (its clock on by 200 ms) and gives the engine's worker threads time to finish.
     */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(40);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Saves as the host does (with its save status listener) and waits until the engine reports the save finished.
     */
    public boolean save() {
        CountDownLatch finished = new CountDownLatch(1);
        boolean[] success = new boolean[1];
        editor.setSaveStatusListener(new ISaveStatusListener() {
            @Override
            public void onFinishSave(String noteId, boolean isSuccess) {
                success[0] = isSuccess;
                finished.countDown();
            }

            @Override
            public void onStartSave() {
            }
        });
        editor.save(false);
        try {
            for (int i = 0; i < 200 && !finished.await(25, TimeUnit.MILLISECONDS); i++) {
                idle();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return finished.getCount() == 0 && success[0];
    }

    public String pageId() {
        return activity.getNoteFolder().getPageIdList().get(0);
    }

    public HnNoteWritingViewPhone writingView() {
        return find(activity.getWindow().getDecorView(), HnNoteWritingViewPhone.class);
    }

    public LaserViewPhone laserView() {
        return find(activity.getWindow().getDecorView(), LaserViewPhone.class);
    }

    /**
     * A stylus stroke through the given page points (x0, y0, x1, y1, ...), sent to the window.
     */
    public void stroke(float... points) {
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        int count = points.length / 2;
        for (int i = 0; i < count; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == count - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] xy = toWindow(points[2 * i], points[2 * i + 1]);
            MotionEvent event = stylusEvent(down, down + 8L * i, action, xy[0], xy[1]);
            window.dispatchTouchEvent(event);
            event.recycle();
            if (i % 2 == 1) {
                // a display frame every 16 ms
                pixels(window);
            }
        }
        settle();
    }

    /**
     * A straight stroke from (x0, y0) to (x1, y1) with a touch point every 10 units.
     */
    public void line(float x0, float y0, float x1, float y1) {
        int steps = (int) Math.max(2, Math.hypot(x1 - x0, y1 - y0) / 10);
        float[] points = new float[2 * (steps + 1)];
        for (int i = 0; i <= steps; i++) {
            points[2 * i] = x0 + (x1 - x0) * i / steps;
            points[2 * i + 1] = y0 + (y1 - y0) * i / steps;
        }
        stroke(points);
    }

    /**
     * The window position of a page point, through the offsets and transforms (the zoom) of the views above.
     */
    public float[] toWindow(float x, float y) {
        View view = writingView();
        float unit = view.getWidth() / 1000f;
        float[] point = {x * unit, y * unit};
        while (true) {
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

    public static MotionEvent stylusEvent(long downTime, long time, int action, float x, float y) {
        return touchEvent(downTime, time, action, x, y, MotionEvent.TOOL_TYPE_STYLUS);
    }

    public static MotionEvent touchEvent(long downTime, long time, int action, float x, float y, int toolType) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[0].toolType = toolType;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        coords[0].pressure = 1f;
        coords[0].size = 1f;
        return MotionEvent.obtain(downTime, time, action, 1, properties, coords, 0, 0, 1f, 1f, 0, 0,
                toolType == MotionEvent.TOOL_TYPE_STYLUS ? 0x4002 /* SOURCE_STYLUS */ : 0x1002 /* SOURCE_TOUCHSCREEN */, 0);
    }

    /**
     * What the view draws, as a bitmap of its size.
     */
    public static Bitmap pixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The inked pixels of the view's bitmap in the column through page x, between page y0 and y1.
     */
    public int inkInColumn(View view, float x, float y0, float y1) {
        Bitmap bitmap = pixels(view);
        float unit = view.getWidth() / 1000f;
        int px = Math.round(x * unit);
        int count = 0;
        for (int py = Math.round(y0 * unit); py <= Math.round(y1 * unit); py++) {
            if (Color.alpha(bitmap.getPixel(px, py)) > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * The most opaque colour the view draws in the column through page x, between page y0 and y1.
     */
    public int strongestColour(View view, float x, float y0, float y1) {
        Bitmap bitmap = pixels(view);
        float unit = view.getWidth() / 1000f;
        int px = Math.round(x * unit);
        int best = 0;
        for (int py = Math.round(y0 * unit); py <= Math.round(y1 * unit); py++) {
            if (Color.alpha(bitmap.getPixel(px, py)) > Color.alpha(best)) {
                best = bitmap.getPixel(px, py);
            }
        }
        return best;
    }

    public void close() {
        engine.release();
        controller.pause().stop().destroy();
        idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
