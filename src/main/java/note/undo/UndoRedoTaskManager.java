/*
 * Bounded undo history of NoteTask commands, kept in two LinkedLists used as stacks with the
 * newest at the head. addUndoRedo empties the redo stack first, since a fresh action ends any redo
 * chain. It then pushes the command, drops the oldest entry once the limit is passed, and notifies
 * an optional listener.
 */
package note.undo;

import android.util.Log;

import com.hihonor.penkit.impl.note.NoteTask;
import com.hihonor.penkit.impl.note.element.core.NoteElementManager;

import java.util.Iterator;
import java.util.LinkedList;

public class UndoRedoTaskManager<T extends NoteTask> {
    public interface OnChangeListener {
        void onRecord(int recordType, NoteTask task);
    }

    private static final String LOG_TAG = "UndoRedoTaskManager";

    private final LinkedList<T> undoStack = new LinkedList<>();

    private final LinkedList<T> redoStack = new LinkedList<>();

    /**
     * Largest size of the undo stack; each push past it evicts one entry from the tail. Example:
     * with maxSize 20, the 21st push removes the oldest.
     */
    private final int maxSize;

    private OnChangeListener listener;

    public UndoRedoTaskManager(NoteElementManager elementManager, int maxSize) {
        this.maxSize = maxSize;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private void addRedoTask(T undoRedoTaskNode) {
        Log.i(LOG_TAG, "addRedoTask start");
        if (undoRedoTaskNode == null) {
            Log.i(LOG_TAG, "undoRedoTaskNode is null.");
            return;
        }
        redoStack.push(undoRedoTaskNode);
    }

    private void addUndoTask(T undoRedoTaskNode) {
        Log.i(LOG_TAG, "addUndoTask start");
        if (undoRedoTaskNode == null) {
            Log.i(LOG_TAG, "undoRedoTaskNode is null.");
            return;
        }
        undoStack.push(undoRedoTaskNode);
    }

    private void onDestroy(T task) {

    }

    private void clearStack(LinkedList<T> stack) {
        if (stack == null) {
            return;
        }
        Iterator<T> iterator = stack.iterator();
        while (iterator.hasNext()) {
            onDestroy(iterator.next());
        }
        stack.clear();
    }

    public void addUndoRedo(T undoRedo) {
        if (undoRedo == null) {
            return;
        }

        Log.d("devTag", "addUndoRedo " + undoRedo.getClass().getSimpleName());
        clearStack(redoStack);
        undoStack.push(undoRedo);

        // 超出最大层数时移除最旧的记录
        if (undoStack.size() > maxSize) {
            // push adds at the head, so removeLast takes the oldest command.
            T lastElement = undoStack.removeLast();
            onDestroy(lastElement);
        }

        if (listener != null) {
            // The listener gets record type 3 and the new command; with no listener set, nothing
            // is reported.
            listener.onRecord(3, undoRedo);
        }
    }

    public void clear() {
        clearStack(redoStack);
        clearStack(undoStack);
        Log.d("devTag", "clear() ");
    }
}
