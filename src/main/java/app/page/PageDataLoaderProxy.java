package app.page;

import element.ElementEngine;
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
    public void loadPageData(PageData pd, PageLoadListener listener) {
        loader.loadPageData(pd, listener);
    }

    @Override
    public void loadEntData(String entPath, PageLoadListener listener) {
        loader.loadEntData(entPath, listener);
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
