package com.hihonor.penkit.impl.hnpaint.handwriting;

import veldalor.EntryList;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is stroke segment class
 *
 */

public class StrokeSegment {
    public int index = -1;
    public boolean paint = true;			// strokes segment writing or erasing mode, true is writing ,false is erasing
    public Set<StrokeSegment> neighbors = new HashSet<StrokeSegment>();	// Segmented strokes pairing record
    public boolean erased = false;		// whether the strokes of the Segmentation is erased
    private EntryList path = null;		// points of the segment's path

    public StrokeSegment(boolean paintOrErase, java.util.Set<StrokeSegment> inNeighbors, boolean inErased, EntryList originalPath)
    {
        paint = paintOrErase;
        if(inNeighbors != null)
            neighbors = inNeighbors;
        erased = inErased;
        path = originalPath;
    }

    /**
     * Get path
     * @return path, or null in erasing mode
     */
    public EntryList getPath() {
        if(!paint) return null;
        return path;
    }

    /**
     * is Drawable
     * @return boolean
     */
    public boolean isDrawable() {
        if(paint && !erased && path != null)
            return true;
        else
            return false;
    }

    public void setIndex(int i) {
        index = i;
    }

    @Override
    public String toString() {
        String tmp = "path.size: ";
        if(path != null)
        {
            if(path.entries != null)
                tmp += path.entries.size();
        }
        tmp += " --paintOrErase: "+ paint +" --mErased: "+ erased;
        return tmp;
    }
}
