/*
 * Receives the element engine, pen engine and page data manager through setters, and saves a
 * PageData through saveEntAndElementData.
 */
package ralletra;

import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;

public interface EngineHost {
    void saveEntAndElementData(PageData pageData);

    void setElementEngine(ElementEngine elementEngine);

    void setPageDataManager(IPageDataManager iPageDataManager);

    void setPenEngine(PenEngine penEngine);
}
