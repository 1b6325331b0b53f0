package com.hihonor.penkit.impl.note.manager;

import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.editor.IPageRowChangedInterface;
import com.hihonor.featurelayer.sharedfeature.note.params.HnBoundingBox;
import com.hihonor.featurelayer.sharedfeature.note.params.HnWord;
import com.hihonor.featurelayer.sharedfeature.note.params.Row;

import java.util.List;

import ralletra.PageRowHandler;

/**
 * Implementation of PageRowHandler that does nothing.
 * This implementation provides empty stub methods
 * required by the interface but performs no actual operations.
 */
public class NoOpPageRowManager implements PageRowHandler {

    /**
     * Adds a listener for page row changes events.
     * This implementation does not store the listener and will never call it.
     *
     * @param changedInterface Interface to receive row change notifications
     */
    @Override
    public void addPageRowChangedListener(IPageRowChangedInterface changedInterface) {

    }

    /**
     * Releases the rows of the page.
     * This implementation does nothing when called.
     */
    @Override
    public void release() {

    }

    /**
     * Gets all rows in the note pad.
     * This implementation always returns null.
     *
     * @param notePadId Identifier for the note pad
     * @return null, as this implementation does not provide any row data
     */
    @Override
    public List<Row> getAllRows(String notePadId) {
        return null;
    }

    /**
     * Gets bounding boxes of words in the specified text.
     * This implementation always returns null.
     *
     * @param notePadId Identifier for the notePad
     * @param text Text content to analyze
     * @return null, as this implementation does not provide word bounding boxes
     */
    @Override
    public List<HnBoundingBox> getHnWordsBoundingBox(String notePadId, String text) {
        return null;
    }

    /**
     * Gets words within the specified rectangular area.
     * This implementation always returns null.
     *
     * @param notePadId Identifier for the notePad
     * @param rect The area to query for words
     * @return null, as this implementation does not provide words in any area
     */
    @Override
    public List<HnWord> getHnWordsInArea(String notePadId, RectF rect) {
        return null;
    }

    /**
     * Gets all rows that intersect with the specified area.
     * This implementation always returns null.
     *
     * @param notePadId Identifier for the notePad
     * @param rect The area to check for intersecting rows
     * @return null, as this implementation does not provide any row data
     */
    @Override
    public List<Row> getIntersectRows(String notePadId, RectF rect) {
        return null;
    }

    /**
     * Removes a row update listener.
     * This implementation does nothing as it does not store listeners.
     *
     * @param changedInterface Interface that was previously registered for updates
     */
    @Override
    public void removePageRowChangedListener(IPageRowChangedInterface changedInterface) {

    }
}
