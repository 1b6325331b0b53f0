/*
 * Passes page loading, load cancellation, engine wiring and release straight to a loader created
 * by the ClassManager singleton from the path given at construction. The proxy keeps no state
 * beyond that one delegate, so any call order the loader needs is the loader's own.
 */
package app.page;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;
import peldetix.ClassManager;
import ralletra.PageData;
import ralletra.PageDataLoadHelper;
import ralletra.PageLoadListener;
import ralletra.PenEngine;

public class PageDataLoaderProxy implements PageDataLoadHelper {
    private final PageDataLoadHelper loader;

    public PageDataLoaderProxy(String removedPath) {
        loader = ClassManager.getInstance().createPageDataLoadHelper(removedPath);
    }

    @Override
    public void release() {
        loader.release();
    }

    @Override
    public void requestLoad(PageData pd, PageLoadListener listener) {
        loader.requestLoad(pd, listener);
    }

    @Override
    public void cancelLoad(String pageId, PageLoadListener listener) {
        loader.cancelLoad(pageId, listener);
    }

    @Override
    public void setElementEngine(ElementEngine elementEngine) {
        loader.setElementEngine(elementEngine);
    }

    @Override
    public void setPenEngine(PenEngine penEngine) {
        loader.setPenEngine(penEngine);
    }
}
