/*
 * Undo/redo command that swaps one group of elements for another in an ElementManager. Each
 * StickerTemplate holds the StickerElement data for one group. Redo looks up each undoGroup
 * element by uuid and removes it, then rebuilds the redoGroup elements from their data and adds
 * them. Undo does the same with the two groups reversed. A null group is skipped, so one command
 * can express a pure add or a pure remove.
 */
package note.element.command;

import app.draw.Element;

import com.hihonor.penkit.impl.note.UndoRedoRecord;
import com.hihonor.penkit.impl.note.element.core.ElementManager;
import com.hihonor.penkit.impl.note.element.core.ElementStorage;

import sticker.model.StickerElement;
import sticker.model.StickerTemplate;

public class ElementGroupCommand extends ElementCommand implements UndoRedoRecord {

    private final StickerTemplate undoGroup;

    private final StickerTemplate redoGroup;

    private final ElementManager container;

    public ElementGroupCommand(StickerTemplate undoGroup, StickerTemplate redoGroup, ElementManager container) {
        this.undoGroup = undoGroup;
        this.redoGroup = redoGroup;
        this.container = container;
    }

    @Override
    public void redo() {
        if (undoGroup != null) {
            for (StickerElement stickerElement : undoGroup.getElements()) {
                String uuid = stickerElement.getUuid();
                Element element = container.findElement(uuid);
                container.removeElement(element);
            }
        }
        if (redoGroup != null) {
            for (StickerElement stickerElement : redoGroup.getElements()) {
                // A new Element is built from the stored data on every redo instead of reusing an
                // earlier object. A later undo finds it by the uuid in that same data.
                Element element = ElementStorage.fromData(stickerElement);
                container.addElement(element);
            }
        }
    }

    @Override
    public void undo() {
        if (redoGroup != null) {
            for (StickerElement stickerElement : redoGroup.getElements()) {
                String uuid = stickerElement.getUuid();
                Element element = container.findElement(uuid);
                container.removeElement(element);
            }
        }
        if (undoGroup != null) {
            for (StickerElement stickerElement : undoGroup.getElements()) {
                Element element = ElementStorage.fromData(stickerElement);
                container.addElement(element);
            }
        }
    }
}
