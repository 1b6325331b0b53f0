/*
 * Swaps one stored sticker element for another in an ElementManager as an undoable step: redo
 * removes the live element with undoElement's uuid and adds one built from redoElement, and undo
 * does the reverse. Either side may be null, which makes the command a pure add or a pure removal.
 */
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
            // The element is found by uuid rather than by passing undoElement itself, because
            // removeElement takes the container's Element.
            Element element = container.findElement(uuid);
            container.removeElement(element);
        }
        if (redoElement != null) {
            Element element = ElementStorage.fromData(redoElement);
            if (undoElement != null) {
                // On a replacement, the top and changed flags stored in redoElement are applied;
                // undo may have refreshed them.
                element.setTop(redoElement.isTop());
                element.setChanged(redoElement.isChanged());
            } else {
                // On a pure add, the new element starts as unchanged and keeps whatever top flag
                // fromData gave it.
                element.setChanged(false);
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
                // Records the live element's flags before removal, so the next redo rebuilds it in
                // this state.
                redoElement.setChanged(element.isChanged());
                redoElement.setTop(element.isTop());
            }
            container.removeElement(element);
        }
        if (undoElement != null) {
            Element element = ElementStorage.fromData(undoElement);
            element.setTop(undoElement.isTop());
            element.setChanged(undoElement.isChanged());
            container.addMovableElement(element);
        }
    }
}
