/*
 * Keeps a linear history of crop-rectangle snapshots, with index on the current one, and reports
 * each move to an UndoListener. push drops any entries after index, appends a copy and reports
 * ADD; undo and redo move index and report UNDO or REDO with that snapshot's rectangles. Undo at
 * the first entry reports onFinish instead and leaves index at 0.
 */
package com.hihonor.penkit.impl.note.element.view.image.clip;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * undo栈
 */
public class UndoStack {
    private final UndoListener listener;
    private final ArrayList<Snapshot> snapshots = new ArrayList<>();
    private int index = -1;

    /**
     * 初始化监听
     *
     * @param listener 监听
     */
    public UndoStack(UndoListener listener) {
        this.listener = listener;
    }

    /**
     * 入栈
     *
     * @param cropRect   裁剪框
     * @param initRectF 底框
     */
    public void push(RectF cropRect, RectF initRectF) {
        Snapshot now = new Snapshot();
        now.cropRect.set(cropRect);
        now.initRect.set(initRectF);

        // Pushing after an undo discards the redo branch: with 3 entries and index 1, entry 2 is
        // removed before the append, leaving index at 2.
        if (snapshots.size() - 1 > index) {
            snapshots.subList(index + 1, snapshots.size()).clear();
        }
        snapshots.add(now);
        ++index;
        listener.onChange(UndoListener.ChangeType.ADD, now.cropRect, now.initRect);
    }

    /**
     * redo
     */
    public void redo() {
        if (index < snapshots.size() - 1) {
            ++index;
            Snapshot now = snapshots.get(index);
            listener.onChange(UndoListener.ChangeType.REDO, now.cropRect, now.initRect);
        }
    }

    /**
     * Resets without notifying the listener.
     */
    public void clear() {
        snapshots.clear();
        index = -1;
    }

    /**
     * undo
     */
    public void undo() {
        if (index > 0) {
            --index;
            Snapshot now = snapshots.get(index);
            listener.onChange(UndoListener.ChangeType.UNDO, now.cropRect, now.initRect);
        } else if (index == 0) {
            listener.onFinish();
        }
    }

    private static class Snapshot {
        final RectF cropRect = new RectF();
        final RectF initRect = new RectF();

        private Snapshot() {
            super();
        }
    }
}
