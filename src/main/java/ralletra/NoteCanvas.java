/*
 * Contract for a handwriting canvas tied to a page id and a note id. It receives touch, click and
 * long-press events, keeps stroke undo and redo, exposes its view, transform matrix and selection,
 * and reports to handwriting and foreground listeners.
 */
package ralletra;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.aiadapter.OnHandWritingViewListener;
import com.hihonor.featurelayer.sharedfeature.note.view.IForeGroundViewListener;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;

import java.util.List;

public interface NoteCanvas {

    void addHandWritingViewListener(OnHandWritingViewListener onHandWritingViewListener);

    /**
     * Callers can query these two before invoking redo or undo; redo takes only an int, while undo
     * also has a no-argument form.
     */
    boolean canRedo();

    boolean canUndo();

    void clickProcess(MotionEvent motionEvent);

    boolean dispatchTouchEventEx(MotionEvent motionEvent);

    void redo(int i);

    void commitStroke();

    Matrix getHandWritingMatrix();

    boolean getIsScaling();

    String getPageId();

    IHnSelection getSelection();

    View getView();

    void undo();

    void undo(int i);

    boolean onLongPress(MotionEvent motionEvent);

    void removeHandWritingViewListener(OnHandWritingViewListener onHandWritingViewListener);

    void setForeGroundListener(IForeGroundViewListener iForeGroundViewListener);

    void setLayoutParamsEx(ViewGroup.LayoutParams layoutParams);

    void startPartRecognizeTaskImmediately(String str);

    String getNoteId();

    void setHighlightPoints(List<Point> list);
}
