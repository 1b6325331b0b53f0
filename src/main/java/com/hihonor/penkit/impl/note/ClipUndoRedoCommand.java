/*
 * Adapts an image clip UndoStack to the note undo/redo command type, passing each undo or redo
 * straight to the stack it holds.
 */
package com.hihonor.penkit.impl.note;

import com.hihonor.penkit.impl.note.element.view.image.clip.UndoStack;

/**
 * Undo/redo command backed by an image clip {@link UndoStack}.
 */
public class ClipUndoRedoCommand extends NoteUndoRedoCommand {
    private final UndoStack clipHolder;

    public ClipUndoRedoCommand(UndoStack clipHolder, int type) {
        // The type goes to the base command as given, since the stack supplies none here.
        super(type);
        this.clipHolder = clipHolder;
    }

    @Override
    public void redo() {
        clipHolder.redo();
    }

    @Override
    public void undo() {
        clipHolder.undo();
    }
}
