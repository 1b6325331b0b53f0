/*
 * Page AI I/O operator that can additionally be given the page view adapter wrapper to work on.
 */
package ralletra;

import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiIoOperator;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;

public interface AiPageOperator extends IAiIoOperator {
    void setPageViewAdapter(PageViewAdapterWrapper pageViewAdapterWrapper);
}
