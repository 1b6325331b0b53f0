/*
 * Checks that a reporter handed to the engine through setReporterManager receives the events
 * reported by a formula's menu and by its delete handle. Each test opens a note through
 * openWithFormula, which installs a reporter that appends "event payload" strings to events and
 * places a recognised formula. The tests then send stylus taps with tap and search the popup menu
 * with findText. The events list starts empty in each test because JUnit creates a new instance
 * for every test method.
 */
package com.hihonor.penkit.impl.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumEditMode;
import com.hihonor.featurelayer.sharedfeature.note.utils.NotepadReporterManager;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.element.view.math.DragMathView;
import com.hihonor.penkit.testing.NoteOnScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's reporter, given to setReporterManager, gets the events that element actions report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    @Test
    public void aFormulaMenuActionIsReportedToTheHostsReporter() throws Exception {
        NoteOnScreen note = openWithFormula();

        // the user taps the formula and picks "Copy" in its menu
        int[] at = new int[2];
        // The window location of the formula's content view is read so the tap can land 5 px
        // inside its top-left corner, on the formula's picture.
        note.onPage(DragMathView.class).findViewById(R.id.iv_Content).getLocationInWindow(at);
        tap(note, at[0] + 5, at[1] + 5);
        // Runs main-looper work posted with delays of up to 100 ms before the test looks for the
        // menu.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Robolectric records the last popup window shown by the application, and that window is
        // taken to be the formula's menu.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ((View) findText(menu.getContentView(), "Copy").getParent()).performClick();

        // Only one event may be reported: the whole list must equal event 866 with payload
        // {type:0}.
        assertEquals("[866 {type:0}]", events.toString());
    }

    @Test
    public void deletingAFormulaByItsHandleIsReportedAndRemovesIt() throws Exception {
        NoteOnScreen note = openWithFormula();

        // the delete handle sits at the formula's top-start corner, inside its view: the user taps it
        Rect handle = new Rect();
        note.onPage(DragMathView.class).findViewById(R.id.btn_scale_top_start).getGlobalVisibleRect(handle);
        tap(note, handle.exactCenterX(), handle.exactCenterY());

        // Only the presence of the delete event is checked, so other events reported during the
        // tap do not fail the test.
        assertTrue(events.contains("866 {type:2}"));
        // After the delete, the formula view must be gone from the window.
        assertNull(NoteOnScreen.find(note.window(), DragMathView.class));
    }

    // the host opens a note, gives the engine its reporter and inserts a recognised formula
    private NoteOnScreen openWithFormula() throws Exception {
        NoteOnScreen note = new NoteOnScreen(tmp.newFolder());
        IHnNoteEngine engine = note.engine();
        engine.setReporterManager(new NotepadReporterManager() {
            @Override
            public void reportEvent(int event, String payload) {
                events.add(event + " " + payload);
            }
        });
        Bitmap formula = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        formula.eraseColor(Color.BLACK);
        // The math layer mode is set before the formula is added.
        engine.getNoteEditor().getToolBoxEditor().setLayerMode(EnumEditMode.MATH);
        engine.getNoteEditor().addDragMath(formula, "x+1", "math-1", note.pageId(), 300, 300);
        // Idling lets the insert finish before a test touches the formula.
        NoteOnScreen.idle();
        return note;
    }

    // a tap of the stylus
    private static void tap(NoteOnScreen note, float x, float y) {
        // Both events share one down time, and the up comes 50 ms later at the same point, so the
        // pair reads as a tap rather than a move.
        long down = SystemClock.uptimeMillis();
        note.touch(MotionEvent.TOOL_TYPE_STYLUS, down, down, MotionEvent.ACTION_DOWN, new float[] {x, y});
        note.touch(MotionEvent.TOOL_TYPE_STYLUS, down, down + 50, MotionEvent.ACTION_UP, new float[] {x, y});
        NoteOnScreen.idle();
    }

    /**
     * Searches depth-first and returns the first TextView in child order whose text matches, or
     * null when none does. contentEquals compares the full text of any CharSequence, including a
     * spanned label.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
