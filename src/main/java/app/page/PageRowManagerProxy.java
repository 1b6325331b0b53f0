/*
 * Forwards clearing of page row data to a helper created once by the ClassManager singleton.
 */
package app.page;

import com.hihonor.featurelayer.sharedfeature.note.utils.IPageRowManagerHelper;
import peldetix.ClassManager;

/**
 * 页面行管理类
 *
 */
public class PageRowManagerProxy implements IPageRowManagerHelper {
    private final IPageRowManagerHelper pageRowHelper;

    public PageRowManagerProxy() {
        pageRowHelper = ClassManager.getInstance().createPageRowHelperHelper();
    }

    @Override
    public void clearPageRowData(String key) {
        // When no helper was created, clearing is silently skipped instead of throwing.
        if (pageRowHelper == null) {
            return;
        }
        pageRowHelper.clearPageRowData(key);
    }
}
