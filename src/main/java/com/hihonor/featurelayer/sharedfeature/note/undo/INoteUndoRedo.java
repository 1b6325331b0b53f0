/*
 * Contract for a note action that reports a type and can be undone or redone.
 */
package com.hihonor.featurelayer.sharedfeature.note.undo;

public interface INoteUndoRedo {

    int getType();

    void redo();

    void undo();
}
