/*
 * No-op row manager: clearing page row data for any note id does nothing and touches no state.
 */
package app.page;

import com.hihonor.featurelayer.sharedfeature.note.utils.IPageRowManagerHelper;

/**
 * 页面行管理空实现
 *
 */
public class EmptyPageRowManagerHelper implements IPageRowManagerHelper {
    @Override
    public void clearPageRowData(String noteId) {
    }
}
