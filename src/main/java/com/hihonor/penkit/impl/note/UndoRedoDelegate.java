/*
 * Wraps an INoteUndoRedo as a note undo/redo command, forwarding undo and redo to it.
 */
package com.hihonor.penkit.impl.note;

import com.hihonor.featurelayer.sharedfeature.note.undo.INoteUndoRedo;

/**
 * Undo/redo command that forwards to an {@link INoteUndoRedo}.
 */
public class UndoRedoDelegate extends NoteUndoRedoCommand {
    private INoteUndoRedo undoRedo;

    public UndoRedoDelegate(INoteUndoRedo undoRedo) {
        // The command type is read from the wrapped object once, at construction.
        super(undoRedo.getType());
        this.undoRedo = undoRedo;
    }

    @Override
    public void redo() {
        undoRedo.redo();
    }

    @Override
    public void undo() {
        undoRedo.undo();
    }
}
