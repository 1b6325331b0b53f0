/*
 * Declares per-page queries over rows and words, each keyed by a page uuid string. The queries
 * return all rows, rows intersecting a rectangle, words inside an area, and bounding boxes
 * matching a keyword. Row-change listeners of type IPageRowChangedInterface are added and removed
 * here.
 */
package com.hihonor.featurelayer.sharedfeature.note.core;

import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.editor.IPageRowChangedInterface;
import com.hihonor.featurelayer.sharedfeature.note.params.HnBoundingBox;
import com.hihonor.featurelayer.sharedfeature.note.params.HnWord;
import com.hihonor.featurelayer.sharedfeature.note.params.Row;

import java.util.List;

public interface IPageRowManager {
    void addPageRowChangedListener(IPageRowChangedInterface iPageRowChangedInterface);

    List<Row> getAllRows(String pageUuid);

    List<HnBoundingBox> getHnWordsBoundingBox(String pageUuid, String keyword);

    List<HnWord> getHnWordsInArea(String pageUuid, RectF rectF);

    List<Row> getIntersectRows(String pageUuid, RectF rectF);

    void removePageRowChangedListener(IPageRowChangedInterface iPageRowChangedInterface);
}
