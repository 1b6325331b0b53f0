/*
 * Undo/redo command that switches a DragImageView between two ImageElement values the caller
 * records: undo applies the before element and redo the after one.
 */
package note.command;

import com.hihonor.penkit.impl.note.element.view.image.DragImageView;

import app.draw.ImageElement;

public class DragImageCommand extends NoteCommand {

    private final DragImageView imageView;

    private ImageElement beforeImage;
    private ImageElement afterImage;

    public DragImageCommand(DragImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Until this is called afterImage is null, and redo hands that null to the view.
     */
    public void recordAfter(ImageElement afterImage) {
        this.afterImage = afterImage;
    }

    public void recordBefore(ImageElement beforeImage) {
        this.beforeImage = beforeImage;
    }

    @Override
    public void redo() {
        imageView.setImageElement(afterImage);
    }

    @Override
    public void undo() {
        imageView.setImageElement(beforeImage);
    }
}
