/*
 * Undo/redo command that moves a DragView between two ElementPosition values fixed at
 * construction. Undo sets the before position and redo the after one, so both can repeat in any
 * order.
 */
package note.command;

import com.hihonor.penkit.impl.note.element.view.DragView;

import sticker.model.ElementPosition;

public class DragPositionCommand extends NoteCommand {

    private final DragView dragView;

    private final ElementPosition beforePosition;

    private final ElementPosition afterPosition;

    public DragPositionCommand(
            DragView dragView, ElementPosition beforePosition, ElementPosition afterPosition) {

        this.dragView = dragView;
        this.beforePosition = beforePosition;
        this.afterPosition = afterPosition;
    }

    @Override
    public void redo() {
        dragView.setPosition(afterPosition);
    }

    @Override
    public void undo() {
        dragView.setPosition(beforePosition);
    }
}
