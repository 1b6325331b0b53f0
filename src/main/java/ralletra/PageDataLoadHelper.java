/*
 * Contract for requesting and cancelling page-data loads with a listener, releasing resources, and
 * supplying the element and pen engines.
 */
package ralletra;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;

public interface PageDataLoadHelper {
    void requestLoad(PageData pageData, PageLoadListener listener);

    void cancelLoad(String pageId, PageLoadListener listener);

    void release();

    void setElementEngine(ElementEngine elementEngine);

    void setPenEngine(PenEngine penEngine);
}
