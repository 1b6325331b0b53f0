/*
 * Declares per-page actions and queries keyed by page id: clearing, image count, thumbnail into an
 * output bitmap, changed and empty checks, and marking with int options. It also attaches an
 * ISearchManager.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.hihonor.featurelayer.sharedfeature.note.core.ISearchManager;

public interface IPageEditor {
    void clearPage(String pageUuid);

    int getImageCount(String pageUuid);

    Bitmap getThumbnail(String pageUuid, RectF rectF, Bitmap bitmap);

    boolean isChanged(String pageUuid);

    boolean isEmpty(String pageUuid);

    void setPageMark(String pageId, int options);

    void setSearchManager(ISearchManager searchManager);
}
