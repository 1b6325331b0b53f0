/*
 * Undo command for a DragView whose visibility changed. Redo does nothing; undo calls markRemoved
 * when the stored flag is true and removeFromParent when it is false.
 */
package note.command;

import com.hihonor.penkit.impl.note.element.view.DragView;

public class DragVisibilityCommand extends NoteCommand {

    private final DragView dragView;

    private final boolean visible;

    public DragVisibilityCommand(DragView dragView, boolean visible) {
        this.dragView = dragView;
        this.visible = visible;
    }

    @Override
    public void redo() {
    }

    @Override
    public void undo() {
        if (visible) {
            dragView.markRemoved();
        } else {
            dragView.removeFromParent();
        }
    }
}
