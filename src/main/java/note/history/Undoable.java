/*
 * Contract for actions that undo can reverse and redo can apply again.
 */
package note.history;

/**
 *  撤销，重做
 *
 *
 */

public interface Undoable {
    void undo();

    void redo();

}
