package note.element.command;

import app.draw.Element;

import com.hihonor.penkit.impl.note.element.core.ElementManager;
import com.hihonor.penkit.impl.note.element.core.ElementStorage;

import sticker.model.StickerElement;

public class ElementReplaceCommand extends ElementCommand {

    private final StickerElement undoElement;
    private final StickerElement redoElement;
    private final ElementManager container;

    public ElementReplaceCommand(StickerElement undoElement, StickerElement redoElement, ElementManager container) {
        this.undoElement = undoElement;
        this.redoElement = redoElement;
        this.container = container;
    }

    @Override
    public void redo() {
        if (undoElement != null) {
            String uuid = undoElement.getUuid();
            Element element = container.findElement(uuid);
            container.removeElement(element);
        }
        if (redoElement != null) {
            Element element = ElementStorage.fromData(redoElement);
            if (undoElement != null) {
                element.setSelected(redoElement.isTop());
                element.setVisible(redoElement.isChanged());
            } else {
                element.setVisible(false);
            }
            container.addMovableElement(element);
        }
    }

    @Override
    public void undo() {
        if (redoElement != null) {
            String uuid = redoElement.getUuid();
            Element element = container.findElement(uuid);
            if (element != null) {
                redoElement.setChanged(element.isVisible());
                redoElement.setTop(element.isSelected());
            }
            container.removeElement(element);
        }
        if (undoElement != null) {
            Element element = ElementStorage.fromData(undoElement);
            element.setSelected(undoElement.isTop());
            element.setVisible(undoElement.isChanged());
            container.addMovableElement(element);
        }
    }
}
