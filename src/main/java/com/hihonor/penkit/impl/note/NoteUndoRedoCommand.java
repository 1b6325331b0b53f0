package com.hihonor.penkit.impl.note;

/**
 * Base class of note undo/redo commands, carrying the command type.
 */
public abstract class NoteUndoRedoCommand extends NoteTask {
    private final int type;

    public NoteUndoRedoCommand(int type) {
        this.type = type;
    }

    /**
     * Get type of undo and redo command
     *
     * @param type type offset, shifted into the undo/redo type range
     * @return undo and redo command type
     */
    public static int toUndoRedoType(int type) {
        type = type + 10000;
        if (type < 10000 || type > 20000) {
            throw new RuntimeException("Note undo redo type error");
        }
        return type;
    }

    /**
     * Get the type of this task
     *
     * @return int value
     */
    public int getType() {
        return type;
    }
}
