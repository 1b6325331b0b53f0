package com.hihonor.penkit.impl.note.manager;

import android.content.Context;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.editor.IPageRowChangedInterface;
import com.hihonor.featurelayer.sharedfeature.note.params.HnBoundingBox;
import com.hihonor.featurelayer.sharedfeature.note.params.HnWord;
import com.hihonor.featurelayer.sharedfeature.note.params.Row;

import java.util.List;

import peldetix.ClassManager;
import ralletra.PageRowHandler;

/**
 * Wrapper class for a page row manager.
 * This class delegates all method calls to the underlying page row manager instance
 * and does nothing when no such instance is available.
 */
public class PageRowManagerWrapper implements PageRowHandler {
    private final PageRowHandler delegate;

    /**
     * Constructs a new PageRowManagerWrapper that uses an underlying page row manager instance.
     * 
     * @param context The Android context passed on to the created manager
     */
    public PageRowManagerWrapper(Context context) {
        delegate = ClassManager.getInstance().createHnPageRowManager(context);
    }

    /**
     * Registers a listener for page row changed events.
     * 
     * @param pageRowChangedInterface The interface that will receive callbacks when rows change
     */
    @Override
    public void addPageRowChangedListener(IPageRowChangedInterface pageRowChangedInterface) {
        if (delegate == null) {
            return;
        }
        delegate.addPageRowChangedListener(pageRowChangedInterface);
    }

    /**
     * Passes the release on to the underlying manager.
     */
    @Override
    public void release() {
        if (delegate == null) {
            return;
        }
        delegate.release();
    }

    /**
     * Gets all rows associated with a specific pad ID.
     * 
     * @param padId The identifier of the pad
     * @return List of Row objects in the pad, or null if no manager is available
     */
    @Override
    public List<Row> getAllRows(String padId) {
        if (delegate == null) {
            return null;
        }
        return delegate.getAllRows(padId);
    }

    /**
     * Gets bounding boxes for specific words within the content.
     * 
     * @param padId The identifier of the pad
     * @param delText The text to get bounding boxes for
     * @return List of HnBoundingBox objects, or null if no manager is available
     */
    @Override
    public List<HnBoundingBox> getHnWordsBoundingBox(String padId, String delText) {
        if (delegate == null) {
            return null;
        }
        return delegate.getHnWordsBoundingBox(padId, delText);
    }

    /**
     * Gets words that intersect with a specified area.
     * 
     * @param padId The identifier of the pad
     * @param rectF The area to check for word intersections
     * @return List of HnWord objects, or null if no manager is available
     */
    @Override
    public List<HnWord> getHnWordsInArea(String padId, RectF rectF) {
        if (delegate == null) {
            return null;
        }
        return delegate.getHnWordsInArea(padId,rectF);
    }

    /**
     * Gets rows that intersect with a specified area.
     * 
     * @param padId The identifier of the pad
     * @param rectF The area to check for row intersections
     * @return List of Row objects, or null if no manager is available
     */
    @Override
    public List<Row> getIntersectRows(String padId, RectF rectF) {
        if (delegate == null) {
            return null;
        }
        return delegate.getIntersectRows(padId, rectF);
    }

    /**
     * Removes a previously registered page row changed listener.
     * 
     * @param iPageRowChangedInterface The interface to remove from the listener list
     */
    @Override
    public void removePageRowChangedListener(IPageRowChangedInterface iPageRowChangedInterface) {
        if (delegate == null) {
            return;
        }
        delegate.removePageRowChangedListener(iPageRowChangedInterface);
    }
}
