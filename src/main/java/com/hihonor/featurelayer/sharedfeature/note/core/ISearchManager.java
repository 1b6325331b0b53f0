/*
 * Declares four per-page lookups, keyed by page uuid, that supply search material: handwriting
 * rectangles, PDF rectangles, picture ids and texts.
 */
package com.hihonor.featurelayer.sharedfeature.note.core;

import android.graphics.RectF;

import java.util.List;

public interface ISearchManager {
    List<RectF> getHandWritingRectListForSearch(String pageUuid);

    List<RectF> getPdfRectListForSearch(String pageUuid);

    List<String> getPicIdsForSearch(String pageUuid);

    List<String> getTextsForSearch(String pageUuid);
}
