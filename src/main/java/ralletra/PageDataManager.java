/*
 * Contract for the store behind a note's pages. It keeps page data in a concurrent map keyed by
 * page id and translates between ids and list positions. It tracks which pages changed and handles
 * page creation, import, deletion and switching, with results delivered to Consumer<Integer>
 * callbacks.
 */
package ralletra;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;

import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;
import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.featurelayer.sharedfeature.note.view.IForeGroundPictureListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import beltanix.CacheItem;
import beltanix.Point2;
import sticker.model.StickerHelper;

public interface PageDataManager {
    void addPage(PageParams pageParams);

    void slideAddPage();

    void clearCache();

    void clearStartPageContentRange();

    void clearStartPageThumbnail();

    CacheItem decodeImage(Uri uri);

    /**
     * Takes the ids to delete, a PageEventListener and a Consumer that receives an Integer result.
     */
    void deletePages(List<String> list, PageEventListener pageEventListener, Consumer<Integer> consumer);

    PageData getPage(String str);

    /**
     * Returned as a ConcurrentHashMap, so the map supports concurrent reads and updates from
     * several threads.
     */
    ConcurrentHashMap<String, PageData> getPageMap();

    int getPageHeight();

    int getPageWidth();

    String getEngineUuid();

    Handler getHandler();

    String getNoteId();

    /**
     * getPageAt and getPageIdAt go from position to page, and getPageIndex goes from id back to
     * position.
     */
    PageData getPageAt(int i);

    int getPageIndex(String str);

    String getPageIdAt(int i);

    Point getPageMinSize();

    Point getPageSize();

    /**
     * Together with setPageChangedState, setAllPagesChanged and isDataDirty, this forms the
     * changed-page bookkeeping that sits next to saveChangedPageData.
     */
    Set<String> getChangedPageIds();

    Rect getStartPageContentRange();

    Bitmap getStartPageThumbnail();

    String getStoragePath();

    void setElementLayerInfo(String pageId, StickerHelper elementLayerInfo);

    boolean hasPage(String str);

    /**
     * importPage receives an outside lock object, so the caller decides what data is guarded
     * during the import.
     */
    void importPage(PageParams pageParams, PageData pageData, Consumer<Integer> importListener, Object dataLock);

    void refreshPages();

    boolean isDataDirty();

    void releaseThreadResource();

    void setPageChangedState(String str, boolean z);

    void setAllPagesChanged(boolean z);

    void createPage(PageParams pageParams, Consumer<Integer> consumer);

    void saveChangedPageData(Point2 point2, Consumer<Integer> consumer);

    PageDataLoadHelper getLoadHelper();

    void setPageRefreshCallback(Runnable runnable);

    void setBackgroundContent(String str, String newName);

    void savePageData(Consumer<Integer> consumer);

    void putStrokeBuffer(String pageId, Object strokeBuffer);

    void updateStartPageThumbnail(String str, Object object);

    void setPageParams(PageParams pageParams);

    void setForeGroundPictureListener(IForeGroundPictureListener iForeGroundPictureListener);

    void setNoteEditor(INoteEditor iNoteEditor);

    void setPageDataManager(IPageDataManager iPageDataManager);

    void setPageDataSavedListener(ISaveStatusListener iSaveStatusListener);

    void setPageMark(String str, int i2);

    int size();

    /**
     * Names both the page being left and the page being entered.
     */
    void switchPage(String fromPageId, String toPageId);

    CacheItem toPageImage(Bitmap bitmap);

    void updateAllPage(PageParams pageParams);

    void updatePage(PageParams pageParams);
}
