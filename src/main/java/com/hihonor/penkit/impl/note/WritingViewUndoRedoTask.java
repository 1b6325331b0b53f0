/*
 * Undoes or redoes a fixed number of steps on the canvas that belongs to this task's page, looking
 * the canvas up through the adapter on every call. Each call returns quietly when the adapter or
 * canvas is missing, or when the canvas reports nothing to undo or redo.
 */
package com.hihonor.penkit.impl.note;

import android.util.Log;

import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;

import ralletra.NoteCanvas;

public class WritingViewUndoRedoTask extends NoteTask {
    /**
     * Step count passed to the canvas; nothing in this class changes it from 1.
     */
    private int step = 1;

    private PageViewAdapterWrapper pageViewAdapter;

    public WritingViewUndoRedoTask(PageViewAdapterWrapper pageViewAdapter) {
        this.pageViewAdapter = pageViewAdapter;
    }

    @Override
    public void redo() {
        Log.i("WritingViewUndoRedoTask", "redo start");
        if (pageViewAdapter == null) {
            Log.e("WritingViewUndoRedoTask", "redo:mPageViewAdapter is null");
            return;
        }
        // Looked up on each call, so the task acts on whatever canvas the adapter returns for the
        // page at that moment.
        NoteCanvas hnNoteWritingView = pageViewAdapter.getCanvas(getPageId());
        if (hnNoteWritingView == null) {
            Log.e("WritingViewUndoRedoTask", "redo:hnNoteWritingView is null");
            return;
        }

        if (!hnNoteWritingView.canRedo()) {
            return;
        }
        hnNoteWritingView.redo(step);
        Log.i("WritingViewUndoRedoTask", "redo end");
    }

    @Override
    public void undo() {
        Log.i("WritingViewUndoRedoTask", "undo start");
        if (pageViewAdapter == null) {
            Log.e("WritingViewUndoRedoTask", "undo:mPageViewAdapter is null");
            return;
        }
        NoteCanvas hnNoteWritingView = pageViewAdapter.getCanvas(getPageId());
        if (hnNoteWritingView == null) {
            Log.e("WritingViewUndoRedoTask", "undo:hnNoteWritingView is null");
            return;
        }
        if (!hnNoteWritingView.canUndo()) {
            return;
        }
        hnNoteWritingView.undo(step);
        Log.i("WritingViewUndoRedoTask", "undo end");
    }
}
