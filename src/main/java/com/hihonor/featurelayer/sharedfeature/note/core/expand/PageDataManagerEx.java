/*
 * Extends the page data contract with a list-based save, which callers reach through a static
 * helper that accepts any IPageDataManager.
 */
package com.hihonor.featurelayer.sharedfeature.note.core.expand;

import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;

import java.util.List;

public abstract class PageDataManagerEx implements IPageDataManager {
    /**
     * The default returns false, so a subclass that does not override this reports the batch as
     * not saved.
     */
    public boolean savePageParams(List<PageParams> paramsList) {
        return false;
    }

    /**
     * Lets callers attempt a batch save without checking the type themselves: a manager that is
     * not a PageDataManagerEx, including null, yields false without any save.
     */
    public static boolean savePageParams(IPageDataManager iPageDataManager, List<PageParams> params) {
        if (iPageDataManager instanceof PageDataManagerEx) {
            return ((PageDataManagerEx) iPageDataManager).savePageParams(params);
        }
        return false;
    }
}
