/*
 * Page row manager extended with a release call.
 */
package ralletra;

import com.hihonor.featurelayer.sharedfeature.note.core.IPageRowManager;

public interface PageRowHandler extends IPageRowManager {
    void release();
}
