/*
 * Keeps two stacks of NoteTask objects, newest at the head. Undo pops a task, pushes it onto the
 * redo stack and reverts it, and redo does the reverse. Two tasks can be linked as a pair so that
 * undoing or redoing one also undoes or redoes its partner, and the pair moves between the two
 * maps as the task moves between the stacks. A record-kind task is nested inside a composite task
 * on top of the undo stack instead of being pushed. Stack changes are reported to an optional
 * observer as the new sizes, and undo and redo also tell an optional action listener which of the
 * two ran.
 */
package com.hihonor.penkit.impl.note;

import android.util.Log;

import com.hihonor.featurelayer.sharedfeature.note.view.IUndoRedoObserver;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;

import note.command.NoteCommand;
import note.history.Undoable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 撤销重做管理类
 *
 */

public class UndoRedoManager {
    /**
     * Cap on undo entries: when a push makes the stack longer than this, the oldest entry at the
     * tail is dropped, so a 51st push removes the first task that was pushed.
     */
    private static final int MAX_UNDO_SIZE = 50;
    /**
     * Used through push, pop and peek, so the head of each list is the newest task.
     */
    private final LinkedList<NoteTask> undoList;
    private final LinkedList<NoteTask> redoList;
    private IUndoRedoObserver observer;
    private float[] restoreRange;

    /**
     * 恢复墨迹列表
     */
    private List<NoteTask> inkRestorationTasks = new ArrayList<>();
    private UndoRedoActionListener actionListener;

    /**
     * 页面视图适配器
     */
    private PageViewAdapterWrapper pageViewAdapter;

    /**
     * 与Undo匹配的Redo任务对
     */
    private Map<NoteTask, NoteTask> pairedUndoTasks = new HashMap<>();

    /**
     * 与Redo匹配的Undo任务对
     */
    private Map<NoteTask, NoteTask> pairedRedoTasks = new HashMap<>();

    private boolean skipRecording = false;

    public UndoRedoManager() {
        undoList = new LinkedList<>();
        redoList = new LinkedList<>();
    }

    /**
     * 添加撤销任务
     *
     * @param noteTask 笔记任务
     */
    public void addUndoTask(NoteTask noteTask) {
        Log.i("HnNoteUndoRedoTask", "addUndoTask start");
        if (noteTask == null) {
            return;
        }
        Log.i("HnNoteUndoRedoTask", "addUndoTask taskNode: " + noteTask);
        // peek returns null on an empty stack, so both instanceof checks below fail and the task
        // is simply pushed.
        NoteTask lastTask = undoList.peek();

        // 如果top节点是套索节点，并且再添加Task过来时，则将Task放入到套索节点中
        if (noteTask instanceof UndoRedoRecord) {
            // A record task with no composite on top is only logged and stored nowhere, yet its
            // page is still made visible and notified below.
            if (lastTask instanceof CompositeUndoRedo) {
                ((CompositeUndoRedo) lastTask).addUnDoRedoTask(noteTask);
            } else {
                Log.i("HnNoteUndoRedoTask", "addUndoTask taskNode deal with lasso Tasks error!");
            }
        } else {
            // An empty composite on top is replaced by the new task rather than left behind as an
            // undo step that does nothing.
            if (lastTask instanceof CompositeUndoRedo && ((CompositeUndoRedo) lastTask).hasNoTasks()) {
                undoList.pop();
            }
            undoList.push(noteTask);
        }
        if (pageViewAdapter != null && pageViewAdapter.getDataManager() != null) {
            pageViewAdapter.setPageVisible(noteTask.getPageId(), true);
        }
        // Sizes reach the observer here only when trimming happens; redo reports them itself after
        // this call returns.
        if (undoList.size() > MAX_UNDO_SIZE) {
            undoList.removeLast();
            notifyTaskCountChanged();
        }
        notifyPageChanged(noteTask.getPageId());
    }

    /**
     * 添加重做任务
     *
     * @param noteTask 笔记任务
     */
    public void addRedoTask(NoteTask noteTask) {
        Log.i("HnNoteUndoRedoTask", "addRedoTask start");
        if (noteTask == null) {
            return;
        }
        // The redo stack has no size cap.
        redoList.push(noteTask);
        if (pageViewAdapter != null && pageViewAdapter.getDataManager() != null) {
            pageViewAdapter.setPageVisible(noteTask.getPageId(), true);
        }
        notifyTaskCountChanged();
        notifyPageChanged(noteTask.getPageId());
    }

    /**
     * Removes only NoteCommand instances from both stacks, keeps every other task and leaves both
     * pairing maps as they are.
     */
    public void clearEditTasks() {
        Log.i("HnNoteUndoRedoTask", "clearEditTask");
        ListIterator<NoteTask> undoIter = undoList.listIterator();
        while (undoIter.hasNext()) {
            Undoable task = undoIter.next();
            if (task instanceof NoteCommand) {
                undoIter.remove();
            }
        }
        ListIterator<NoteTask> redoIter = redoList.listIterator();
        while (redoIter.hasNext()) {
            Undoable task = redoIter.next();
            if (task instanceof NoteCommand) {
                redoIter.remove();
            }
        }
        notifyTaskCountChanged();
    }

    /**
     * 清理RedoList
     */
    public void clearRedoTasks() {
        Log.i("HnNoteUndoRedoTask", "cleanRedoList");
        redoList.clear();
        // Redo pairs are dropped with the stack, since their keys can no longer be popped.
        pairedRedoTasks.clear();
        notifyTaskCountChanged();
    }

    /**
     * 清理undoList
     */
    public void clearUndoTasks() {
        Log.i("HnNoteUndoRedoTask", "cleanUndoList");
        undoList.clear();
        pairedUndoTasks.clear();
        notifyTaskCountChanged();
    }

    /**
     * Acts as the guard for redo: an empty stack is logged as an error and reported as false.
     */
    public boolean canRedo() {
        if (redoList.isEmpty()) {
            Log.e("HnNoteUndoRedoTask", "mRedoList is null or empty,this should not occur");
            return false;
        }
        return true;
    }

    public boolean canUndo() {
        if (undoList.isEmpty()) {
            Log.e("HnNoteUndoRedoTask", "mUndoList is null or empty,this should not occur");
            return false;
        }
        return true;
    }

    /**
     * 清理
     */
    public void reset() {
        // Clears both stacks and both pairing maps, so the observer is notified twice, the last
        // time with both sizes at 0.
        clearUndoTasks();
        clearRedoTasks();
        Log.d("HnNoteUndoRedoTask", "clear Note undo redo manager list");
    }

    /**
     * 恢复墨迹
     *
     * @param isUndoRestoration 是否原页面恢复
     */
    public void restoreDeletedInk(boolean isUndoRestoration) {
        // With nothing queued, returns without touching either stack.
        if (inkRestorationTasks == null || inkRestorationTasks.size() == 0) {
            Log.e("HnNoteUndoRedoTask", "isDeleteInkRestoration is null");
            return;
        }

        // Reverts each queued task in the order it was added, without recording anything on the
        // stacks.
        if (isUndoRestoration) {
            int size = inkRestorationTasks.size();
            for (int i = 0; i < size; i++) {
                NoteTask task = inkRestorationTasks.get(i);
                task.undo();
            }
        } else {
            // 将恢复墨迹任务的添加到undo中，并建立配对信息，接下来可以直接Redo Undo Record
            if (inkRestorationTasks.size() == 1) {
                addUndoTask(inkRestorationTasks.get(0));
            } else {
                // With two or more queued tasks, the second becomes the partner of the first, so
                // one undo reverts both; tasks after the second are discarded when the list is
                // cleared below.
                putPair(pairedUndoTasks, inkRestorationTasks.get(0), inkRestorationTasks.get(1));
                addUndoTask(inkRestorationTasks.get(0));
            }
            // A new undo step makes the existing redo history invalid, so it is discarded.
            clearRedoTasks();
            // Requires the adapter to be set; the current layer's writing view commits its stroke.
            pageViewAdapter.getCurrentLayer().getPageView().getNoteWritingView().commitStroke();
        }
        // Emptied in both branches, so each queued batch is applied only once.
        inkRestorationTasks.clear();
    }

    /**
     * 移除页面相关任务
     *
     * @param pageId 页面ID
     */
    public void removePageTasks(String pageId) {
        Log.i("HnNoteUndoRedoTask", "removePageUndoRedoList");
        // A null or empty id leaves both stacks unchanged.
        if (pageId == null || pageId.length() == 0) {
            Log.d("HnNoteUndoRedoTask", "pageId is null or empty,this should not occur");
            return;
        }

        // Removes every task on the given page from both stacks; the pairing maps are not changed.
        ListIterator<NoteTask> undoIter = undoList.listIterator();
        while (undoIter.hasNext()) {
            NoteTask task = undoIter.next();
            if (pageId.equals(task.getPageId())) {
                undoIter.remove();
            }
        }
        ListIterator<NoteTask> redoIter = redoList.listIterator();
        while (redoIter.hasNext()) {
            NoteTask task = redoIter.next();
            if (pageId.equals(task.getPageId())) {
                redoIter.remove();
            }
        }
        notifyTaskCountChanged();
    }

    /**
     * 撤销
     */
    public void undo() {
        Log.i("HnNoteUndoRedoTask", "undo");
        if (!canUndo()) {
            return;
        }
        // The task moves to the redo stack before it is reverted; addRedoTask also makes its page
        // visible and notifies the observer.
        NoteTask lastTask = undoList.pop();
        addRedoTask(lastTask);
        lastTask.undo();
        // If A was paired with B, undoing A also undoes B, and the pair moves to pairedRedoTasks
        // so that a later redo of A redoes B as well.
        NoteTask pairedTask = pairedUndoTasks.get(lastTask);
        if (pairedTask != null) {
            pairedTask.undo();
            pairedUndoTasks.remove(lastTask);
            putPair(pairedRedoTasks, lastTask, pairedTask);
        }
        notifyTaskCountChanged();
        if (actionListener != null) {
            // 0 tells the listener an undo ran.
            actionListener.onUndoRedo(0);
        }
    }

    /**
     * 重做
     */
    public void redo() {
        Log.i("HnNoteUndoRedoTask", "redo");
        if (!canRedo()) {
            return;
        }

        NoteTask redoTask = redoList.pop();
        // A record task popped here may be nested into the composite on top of the undo stack
        // instead of being pushed.
        addUndoTask(redoTask);
        redoTask.redo();
        NoteTask pairedTask = pairedRedoTasks.get(redoTask);
        if (pairedTask != null) {
            pairedTask.redo();
            pairedRedoTasks.remove(redoTask);
            putPair(pairedUndoTasks, redoTask, pairedTask);
        }
        notifyTaskCountChanged();
        if (actionListener != null) {
            // 1 tells the listener a redo ran.
            actionListener.onUndoRedo(1);
        }
    }

    /**
     * 设置HnNoteView适配器
     *
     * @param pageViewAdapter 适配器
     */
    public void setHnPageViewAdapter(PageViewAdapterWrapper pageViewAdapter) {
        this.pageViewAdapter = pageViewAdapter;
    }

    /**
     * 设置墨迹恢复任务
     *
     * @param noteTask 笔记任务
     */
    public void setInkRestorationTask(NoteTask noteTask) {
        inkRestorationTasks.add(noteTask);
    }

    /**
     * 设置撤销重做监听器
     * @param actionListener 监听器
     */
    public void setUndoRedoActionListener(UndoRedoActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 获取撤销栈顶的页面ID
     *
     * @param type 0为撤销，1为重做
     * @return 页面ID
     */
    public String getTopPageId(int type) {
        // Type 0 reads the undo head and type 1 the redo head; any other type, or an empty stack,
        // returns null.
        NoteTask currentTask = null;
        String pageId = null;
        if (type == 0) {
            currentTask = undoList.peek();
        } else if (type == 1) {
            currentTask = redoList.peek();
        } else {
            Log.i("HnNoteUndoRedoTask", "current task not allow operate");
        }
        if (currentTask != null) {
            pageId = currentTask.getPageId();
        }
        return pageId;
    }

    /**
     * True only for a NoteUndoRedoCommand whose getType equals the given type.
     */
    private static boolean matchesUndoTaskId(final int type, NoteTask task) {
        return (task instanceof NoteUndoRedoCommand) && ((NoteUndoRedoCommand) task).getType() == type;
    }

    private static boolean matchesRedoTaskId(final int type, NoteTask task) {
        return (task instanceof NoteUndoRedoCommand) && ((NoteUndoRedoCommand) task).getType() == type;
    }

    /**
     * 移除笔画相关任务
     *
     * @param type 任务类型
     */
    public void removeTasksOfStroke(int type) {
        Log.i("HnNoteUndoRedoTask", "unregisterProxy");
        // Drops every matching task from both stacks; the pairing maps keep their entries.
        undoList.removeIf(task -> matchesUndoTaskId(type, task));
        redoList.removeIf(task -> matchesRedoTaskId(type, task));
        notifyTaskCountChanged();
    }

    /**
     * 设置观察者
     *
     * @param observer 观察者
     */
    public void setUndoRedoObserver(IUndoRedoObserver observer) {
        this.observer = observer;
    }

    /**
     * 通知页面发生改变
     *
     * @param pageId 页面ID
     */
    public void notifyPageChanged(String pageId) {
        if (observer != null) {
            observer.onUndoTaskChangedPage(pageId);
        }
    }

    /**
     * 通知发生改变
     */
    public void notifyTaskCountChanged() {
        // Nothing is sent without an observer; the undo size is reported before the redo size.
        if (observer != null) {
            int undoSize = undoList.size();
            int redoSize = redoList.size();
            observer.onUndoTaskChanged(undoSize);
            observer.onRedoTaskChanged(redoSize);
        }
    }

    public void setSkipRecording(boolean skipRecording) {
        this.skipRecording = skipRecording;
    }

    public void setRestoreRange(float[] restoreRange) {
        this.restoreRange = restoreRange;
    }

    public PageViewAdapterWrapper getPageViewAdapter() {
        return pageViewAdapter;
    }

    /**
     * Does nothing if either task is null; otherwise any earlier partner stored for the same key
     * is replaced.
     */
    private void putPair(Map<NoteTask, NoteTask> pairedTasks, NoteTask task, NoteTask pairedTask) {
        if (pairedTask == null) {
            return;
        }

        if (task == null) {
            return;
        }

        pairedTasks.put(task, pairedTask);
    }

    /**
     * Receives 0 after an undo and 1 after a redo.
     */
    public interface UndoRedoActionListener {
        void onUndoRedo(int type);
    }
}
