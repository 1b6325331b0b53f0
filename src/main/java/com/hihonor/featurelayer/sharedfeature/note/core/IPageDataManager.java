/*
 * Declares page storage operations: creating a new page, saving PageParams, loading them by uuid,
 * listing page ids, and deleting a page or only its element data. It also declares start and
 * finish hooks around initialization.
 */
package com.hihonor.featurelayer.sharedfeature.note.core;

import android.graphics.Point;

import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;

import java.util.List;

public interface IPageDataManager {
    boolean deleteElementDataByPageId(String pageId);

    boolean deletePageByUuid(String uuid);

    /**
     * Deprecated; the page list and per-uuid loading cover page lookup without a size point.
     */
    @Deprecated
    Point getMaxPage();

    PageParams getNewPage();

    List<String> getPageIdList();

    PageParams loadPageParamsByUuid(String uuid);

    void onFinishInit();

    void onStartInit();

    boolean savePageParams(PageParams pageParams);
}
