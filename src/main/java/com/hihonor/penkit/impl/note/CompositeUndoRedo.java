/*
 * Bundles several note tasks into one undo step: redo runs them in the order they were added, and
 * undo runs them backwards so the latest change unwinds first.
 */
package com.hihonor.penkit.impl.note;

import java.util.ArrayList;
import java.util.List;

public class CompositeUndoRedo extends NoteTask {
    private List<NoteTask> tasks = new ArrayList<NoteTask>();

    public void addUnDoRedoTask(NoteTask undoRedoTask) {
        tasks.add(undoRedoTask);
        // The group takes the page id of whichever task was added last.
        setPageId(undoRedoTask.getPageId());
    }

    public boolean hasNoTasks() {
        return tasks.isEmpty();
    }

    @Override
    public void redo() {
        for (NoteTask task : tasks) {
            task.redo();
        }
    }

    @Override
    public void undo() {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            tasks.get(i).undo();
        }
    }

}
