/*
 * Holds the ids of the currently selected elements and an edit mode. A selection is made by a
 * lasso path or by pasting, and actions such as delete, recolour and copy pass the ids to the
 * note-level operator, while data and hit counts are read from the element manager. Mode 3
 * brackets an edit: setMode(3) snapshots the selected elements, and finishEdit restores that
 * snapshot and resets the mode. Pasting image or math elements is capped against the number of
 * images in the current view.
 */
package com.hihonor.penkit.impl.note.element.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Editable;
import android.widget.Toast;

import app.draw.Element;
import app.draw.TextElement;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.utils.TextStyleUtil;
import com.hihonor.penkit.impl.utils.Utils;

import sticker.model.StickerElement;
import sticker.model.StickerTemplate;

import java.util.ArrayList;
import java.util.List;

public class ElementSelection {
    /**
     * Returned when the selected text elements disagree on colour or none are selected.
     */
    private static final int MIXED_COLOR = Color.BLACK;
    private final List<String> elementIds = new ArrayList<>();
    private final Context context;
    private final NoteElementManager operator;
    private final ElementManager manager;
    private final ElementBounds bounds;
    /**
     * Only mode 3 has an effect here: it triggers the snapshot and the later restore. Other values
     * are just stored, and 0 is the idle state.
     */
    private int mode = 0;
    private StickerTemplate pendingData;
    private int toolType;

    public ElementSelection(Context context, NoteElementManager operator, ElementManager manager, ElementBounds bounds) {
        this.context = context;
        this.operator = operator;
        this.manager = manager;
        this.bounds = bounds;
    }

    /**
     * Counts image elements in the manager's visible cache and allows the addition while the total
     * stays at or below 50. For example, 48 plus 2 passes, while 48 plus 3 shows a toast and
     * returns false.
     */
    private boolean canAddImages(int plus) {
        int imageCount = manager.countMatching(ElementType.IMAGE_VIEW);
        if (imageCount + plus <= 50) {
            return true;
        } else {
            Toast.makeText(getContext(), R.string.Toast_EditNote_ImageMaximum, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Ids that no longer resolve to an element are skipped.
     */
    public List<StickerElement> collectData() {
        List<StickerElement> stickerElements = new ArrayList<>();
        for (String elementId : elementIds) {
            StickerElement stickerElement = manager.getData(elementId);
            if (stickerElement != null) {
                stickerElements.add(stickerElement);
            }
        }
        return stickerElements;
    }

    public void pasteElements(float centerX, float centerY, StickerTemplate stickerTemplate) {
        int countToAdd = 0;
        for (StickerElement stickerElement : stickerTemplate.getElements()) {
            // image (2) and math (3) elements both count against the image limit
            if (stickerElement.getType() == 2 || stickerElement.getType() == 3) {
                countToAdd++;
            }
        }

        // If the limit would be exceeded, nothing is pasted and the current selection is kept.
        // Otherwise the selection becomes exactly the pasted ids.
        if (!canAddImages(countToAdd)) {
            return;
        }

        List<String> ids = operator.pasteElements(centerX, centerY, stickerTemplate);
        elementIds.clear();
        elementIds.addAll(ids);
    }

    /**
     * Takes the colour of the first selected text element and returns MIXED_COLOR as soon as
     * another text element differs. Non-text ids are ignored. A selection of all-black text yields
     * the same value as a mixed one.
     */
    public int getCommonColor() {
        boolean colorSet = false;
        int commonColor = MIXED_COLOR;
        for (String elementId : elementIds) {
            Element element = manager.findElement(elementId);
            if (!(element instanceof TextElement)) {
                continue;
            }

            TextElement textElement = (TextElement) element;
            Editable editable = Editable.Factory.getInstance().newEditable(textElement.getText());
            if (!colorSet) {
                colorSet = true;
                commonColor = TextStyleUtil.getColor(editable);
            } else if (commonColor != TextStyleUtil.getColor(editable)) {
                return MIXED_COLOR;
            }
        }
        return commonColor;
    }

    public boolean hasTextElements() {
        for (String elementId : elementIds) {
            if (manager.findElement(elementId) instanceof TextElement) {
                return true;
            }
        }
        return false;
    }

    public boolean hasElements() {
        return !elementIds.isEmpty();
    }

    public void clearElementIds() {
        elementIds.clear();
    }

    public String addTextElement(RectF bounds, String text, float textSize, int color) {
        return operator.addTextElement(bounds, text, textSize, color);
    }

    public StickerTemplate deleteElements() {
        return operator.deleteElements(elementIds);
    }

    /**
     * Returns the full width, not the visible width.
     */
    public int getCanvasWidth() {
        return bounds.getWidth();
    }

    /**
     * Each selected id adds its stored data, and an id that no longer resolves adds a null entry.
     * When image or math elements are present, the cache directory's image cache is cleared once
     * and each is copied using its index among those elements. For example, a selection of [text,
     * image, math] copies the image as 0 and the math element as 1. Returns null only when nothing
     * is selected.
     */
    public StickerTemplate buildNoteData() {
        List<StickerElement> stickerElements = new ArrayList<>();
        List<StickerElement> imageElements = new ArrayList<>();
        for (String elementId : elementIds) {
            StickerElement stickerElement = manager.getData(elementId);
            stickerElements.add(stickerElement);
            if (stickerElement != null
                    && (stickerElement.getType() == 2
                    || stickerElement.getType() == 3)) {
                imageElements.add(stickerElement);
            }
        }

        if (!imageElements.isEmpty()) {
            Utils.clearImageCache(context.getCacheDir());
            for (int i = 0; i < imageElements.size(); i++) {
                if (imageElements.get(i).getType() == 2) {
                    Utils.copyToImageCache(imageElements.get(i), context.getCacheDir(), i);
                } else if (imageElements.get(i).getType() == 3) {
                    Utils.copyToMathCache(imageElements.get(i), context.getCacheDir(), i);
                }
            }
        }
        return stickerElements.isEmpty() ? null : new StickerTemplate(stickerElements);
    }

    /**
     * In mode 3, the snapshot taken by setMode is restored onto the selected ids. The mode and the
     * snapshot are then reset in every case.
     */
    public void finishEdit() {
        if (mode == 3) {
            operator.restoreElements(pendingData, elementIds);
        }
        mode = 0;
        pendingData = null;
    }

    public void deleteElementsRecorded() {
        operator.deleteElementsRecorded(elementIds);
    }

    /**
     * This value is passed to selectByPath as the element type mask (bits 2, 4 and 0x10).
     */
    public void setToolType(int toolType) {
        this.toolType = toolType;
    }

    public Context getContext() {
        return context;
    }

    public void recolor(int newColor) {
        operator.applyTextColor(elementIds, newColor);
    }

    /**
     * The selection is cleared first, so a lasso that hits nothing leaves it empty and returns
     * false.
     */
    public boolean selectByPath(Path path) {
        elementIds.clear();
        List<String> ids = manager.findIdsInPath(context, path, toolType);
        if (ids.isEmpty()) {
            return false;
        }

        elementIds.addAll(ids);
        return true;
    }

    /**
     * Mode 3 copies the selection as the restore snapshot and returns true when that copy is null
     * or empty, meaning there is nothing to edit. Every other mode returns false.
     */
    public boolean setMode(int newMode) {
        mode = newMode;
        if (newMode == 3) {
            pendingData = operator.copyElements(elementIds);
            return pendingData == null || pendingData.getElements().isEmpty();
        }
        return false;
    }
}
