/*
 * Undo/redo command for a DragMathView holding a before and an after MathElement recorded by the
 * caller; undo and redo pass the matching one to the view's setImageElement.
 */
package note.command;

import app.draw.MathElement;

import com.hihonor.penkit.impl.note.element.view.math.DragMathView;

public class DragMathCommand extends NoteCommand {

    private final DragMathView mathView;

    private MathElement beforeMath;
    private MathElement afterMath;

    public DragMathCommand(DragMathView mathView) {
        this.mathView = mathView;
    }

    /**
     * A snapshot not yet recorded stays null.
     */
    public void recordAfter(MathElement afterMath) {
        this.afterMath = afterMath;
    }

    public void recordBefore(MathElement beforeMath) {
        this.beforeMath = beforeMath;
    }

    @Override
    public void redo() {
        mathView.setImageElement(afterMath);
    }

    @Override
    public void undo() {
        mathView.setImageElement(beforeMath);
    }
}
