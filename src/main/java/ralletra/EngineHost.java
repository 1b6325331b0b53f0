package ralletra;

import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;

import engine.ElementEngine;

public interface EngineHost {
    void saveEntAndElementData(PageData pageData);

    void setElementEngine(ElementEngine elementEngine);

    void setPageDataManager(IPageDataManager iPageDataManager);

    void setPenEngine(PenEngine penEngine);
}
