/*
 * Keeps a note's pages in memory as a map from page id to PageData plus an ordered id list that
 * sets page order. Changed pages are written to the workspace through a PageDataSaveHelper, and
 * pages are read back through a PageDataLoaderProxy. Loading, saving, creating, pasting and
 * deleting run as tasks posted to one save thread, and most results reach callers through Consumer
 * listeners posted on the main looper. Each page's changed flag, the changedPageIds set and the
 * pendingSave flag record what still needs writing, and a full savePageData clears them on
 * success. Separate start-page state (a flag, a thumbnail bitmap and a content range) follows
 * whichever page is first in order, so its thumbnail can be rendered again when it is edited,
 * moved or replaced.
 */
package com.hihonor.penkit.impl.note.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;
import com.hihonor.featurelayer.sharedfeature.note.core.expand.PageDataManagerEx;
import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.expand.ISaveStatusListenerEx;
import com.hihonor.featurelayer.sharedfeature.note.params.NoteParams;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.featurelayer.sharedfeature.note.params.SaveResultParams;
import com.hihonor.featurelayer.sharedfeature.note.view.IForeGroundPictureListener;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.hnpaint.paint.GraffitiFileManager;
import com.hihonor.penkit.impl.note.element.core.ElementEngine;
import com.hihonor.penkit.impl.utils.FileUtil;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.ReporterTool;
import com.hihonor.penkit.impl.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import app.draw.Element;
import app.page.PageDataLoaderProxy;
import app.page.PageDataSaveHelper;
import app.page.ThumbnailRenderer;
import beltanix.CacheItem;
import beltanix.EntryData;
import beltanix.ElementData;
import beltanix.IdHolder;
import beltanix.NotePageData;
import beltanix.Point2;
import ralletra.PageData;
import ralletra.PageDataLoadHelper;
import ralletra.PageDataManager;
import ralletra.PageEventListener;
import sticker.model.SizeUnit;
import sticker.model.StickerHelper;

/**
 * Implements PageDataManager on top of the IPageDataManager held in pageDataManager, which is the
 * store it reads page ids and params from, sends batched PageParams to and deletes pages in.
 */
public class HnPageDataManager implements PageDataManager {

    private static final String TAG = "HnPageDataManager";

    private final Context context;
    // 每个页面的配置数据
    private final ConcurrentHashMap<String, PageData> pageDataMap = new ConcurrentHashMap<>();

    // 页面索引列表，描述页面先后顺序
    private final CopyOnWriteArrayList<String> pageIndex = new CopyOnWriteArrayList<>();
    private final String noteId;

    /**
     * Ids written by single-page saves (saveChangedPage, savePageDataInternal) since the last
     * successful full save. Those saves clear the page flag, so getChangedPageIds merges this set
     * back in to keep reporting them.
     */
    private final CopyOnWriteArraySet<String> changedPageIds = new CopyOnWriteArraySet<>();

    private final String engineUuid;

    /**
     * Base directory given to the saver and loader; toPageImage and decodeImage write their files
     * here too.
     */
    private final String workspacePath;
    private final PageDataSaveHelper pageSaver;
    private final PageDataLoaderProxy noteEngine;
    /**
     * savePageEntry sends the collected PageParams each time the list already holds this many. A
     * save of 250 changed pages therefore sends batches of 100 and 100, and the last 50 go from
     * the finally block in run.
     */
    private final int pageBatchSize = 100;

    /**
     * Default page geometry taken from the constructor's default PageParams; setPageParams
     * overwrites all three, and updatePageSize overwrites width and height unless the background
     * type is 4.
     */
    private int pageDirection;

    private int pageWidth;

    private int pageHeight;

    /**
     * Serial worker: every task posted through getHandler runs here one after another, in post
     * order.
     */
    private HandlerThread saveThread;
    private Handler saveHandler;
    /**
     * Main-looper handler that delivers most listener callbacks and the page refresh callback.
     */
    private Handler mainHandler;
    private ISaveStatusListener saveStatusListener;
    private IForeGroundPictureListener foregroundPictureListener;
    /**
     * Reported by isDataDirty; set on the save thread after deletes and cleared only by a
     * successful savePageData.
     */
    private boolean pendingSave;
    private Runnable pageRefreshCallback;
    private INoteEditor noteEditor;
    /**
     * Set when the first page in order is flagged changed, moved or removed;
     * renderStartPageThumbnail renders only while it is true and clears it afterwards.
     */
    private boolean startPageChanged;
    /**
     * Union of element frames on the start page, filled by renderStartPageThumbnail and passed out
     * in SaveResultParams; reset to a whole-page rectangle after each savePageData.
     */
    private Rect startPageContentRange = new Rect(0, 0, pageWidth, pageHeight);

    /**
     * Last rendered start-page bitmap; null until a render runs and again after each savePageData
     * has reported it.
     */
    private Bitmap startPageThumbnail;

    private IPageDataManager pageDataManager;
    /**
     * Filled from prepareAttachments while a page is pasted and read by pasteImage to find the old
     * uuid for an attachment uuid; applyPastedImages sets it back to null.
     */
    private Map<String, String> imageUuidMap;

    /**
     * Copies defaults and ids from params, wires the saver and loader with element and pen
     * engines, starts the save thread and posts refreshAllPages. The page map stays empty until
     * that first task runs on the save thread.
     */
    public HnPageDataManager(Context context, IPageDataManager pageDataManager, NoteParams params) {
        this.context = context;
        this.pageDataManager = pageDataManager;
        PageParams pageParams = params.getDefaultPage();
        pageWidth = pageParams.getWidth();
        pageHeight = pageParams.getHeight();
        pageDirection = pageParams.getDirection();
        noteId = params.getNoteId();
        engineUuid = params.getEngineUuid();
        workspacePath = params.getWorkSpasePath();
        // The saver needs the store and base directory before any save task can use it.
        pageSaver = new PageDataSaveHelper();
        pageSaver.setPageDataManager(this.pageDataManager);
        pageSaver.setBaseDir(workspacePath);
        noteEngine = new PageDataLoaderProxy(workspacePath);
        initPenEngines();
        initElementEngines();
        saveThread = new HandlerThread("Note_save_thread");
        saveThread.start();
        // HandlerThread.getLooper waits until the started thread has a looper and gives null only
        // if the thread is not alive; getHandler retries creating the handler in that case.
        if (saveThread.getLooper() != null) {
            saveHandler = new Handler(saveThread.getLooper());
        }
        if (Looper.getMainLooper() != null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        refreshPages();
    }

    /**
     * The saver and the loader each get their own ElementEngine instance rather than sharing one.
     */
    public void initElementEngines() {
        if (pageSaver != null) {
            pageSaver.setElementEngine(new ElementEngine(context));
        }
        if (noteEngine != null) {
            noteEngine.setElementEngine(new ElementEngine(context));
        }
    }

    /**
     * Same pattern as initElementEngines: saver and loader each get their own GraffitiFileManager
     * as pen engine.
     */
    public void initPenEngines() {
        if (pageSaver != null) {
            pageSaver.setPenEngine(new GraffitiFileManager(context));
        }
        if (noteEngine != null) {
            noteEngine.setPenEngine(new GraffitiFileManager(context));
        }
    }

    /**
     * Posting puts the flag change after any task already queued on the save thread, such as a
     * save that clears it.
     */
    public void postPendingSave(boolean changed) {
        saveHandler.post(() -> setPendingSave(changed));
    }

    public void setStartPageChanged(boolean changed) {
        this.startPageChanged = changed;
        Logger.i(TAG, "setStartPageChanged:" + changed);
    }

    public boolean isStartPageChanged() {
        return startPageChanged;
    }

    /**
     * Stores the layer for a known page even when it is null or empty. Only a non-empty layer
     * gives the page an element file id, and only if it has none yet, so an existing id stays the
     * same across edits.
     */
    @Override
    public void setElementLayerInfo(String pageId, StickerHelper info) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        PageData oldPageData = pageDataMap.get(pageId);
        if (oldPageData == null) {
            return;
        }
        oldPageData.setElementLayerInfo(info);
        if (info == null || info.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(oldPageData.getElementData().getName())) {
            String elementFileId = oldPageData.newRandomKey();
            oldPageData.setElementId(elementFileId);
        }
    }

    /**
     * Builds a NotePageData from the params, registers it, inserts its id after the page named by
     * getLastId, and marks it changed so the next save writes it.
     */
    @Override
    public void addPage(PageParams pageParams) {
        if (pageParams == null) {
            return;
        }
        EntryData entryData = new EntryData(pageParams.getEntFileId(), pageParams.getEntFilePath(), null);
        ElementData elementData = new ElementData(pageParams.getElementFileId(),
                pageParams.getElementFilePath(), null);
        IdHolder idHolder = new IdHolder(pageParams.getBackgroundContent());
        PageData pageData = new NotePageData(this.engineUuid, entryData, elementData, idHolder);
        pageData.setWidth(pageParams.getWidth());
        pageData.setHeight(pageParams.getHeight());
        pageData.setDirection(pageParams.getDirection());
        pageData.setPageId(pageParams.getId());
        pageData.setIsMark(pageParams.getIsMark());
        Logger.i(TAG, "addPage mPageDataMap add  pageId = " + pageParams.getId());
        this.pageDataMap.put(pageParams.getId(), pageData);
        // getLastId must be non-null. For an id not in the order, getPageIndex returns -1, so the
        // new id goes to position 0, the same as "start". With order [a,b] and last id a, the
        // result is [a,new,b].
        if (pageParams.getLastId().equals("start")) {
            pageIndex.add(0, pageParams.getId());
        } else {
            int pageInx = getPageIndex(pageParams.getLastId());
            pageIndex.add(pageInx + 1, pageParams.getId());
        }

        // The internal setter also flags the start page when the new page landed at position 0.
        if (!TextUtils.isEmpty(pageParams.getId())) {
            setPageChangedStateInternal(pageParams.getId(), true);
        }
    }

    @Override
    public boolean isDataDirty() {
        return this.pendingSave;
    }

    /**
     * Union of pages whose flag is still set and pages written by single-page saves, in a fresh
     * ArraySet on each call.
     */
    @Override
    public Set<String> getChangedPageIds() {
        Set<String> result = new ArraySet<>();
        pageDataMap.forEach((id, data) -> {
            if (data.isChanged()) {
                result.add(id);
            }
        });
        changedPageIds.forEach(result::add);
        return result;
    }

    /**
     * Adds the store's new page on the calling thread without saving it, unlike createPage; a null
     * page is ignored by addPage.
     */
    @Override
    public void slideAddPage() {
        Logger.i(TAG, "slideAddPage");
        addPage(pageDataManager.getNewPage());
    }

    @Override
    public void refreshPages() {
        getHandler().post(this::refreshAllPages);
    }

    @Override
    public void clearStartPageContentRange() {
        startPageContentRange = new Rect(0, 0, pageWidth, pageHeight);
    }

    @Override
    public void clearStartPageThumbnail() {
        startPageThumbnail = null;
    }

    @Override
    public void setPageRefreshCallback(Runnable task) {
        pageRefreshCallback = task;
    }

    /**
     * obj must be a StrokeBuffer, or the cast throws. The buffer is stored even when it has no
     * strokes, but only non-empty strokes give the page an entry file id, and only when it has
     * none yet.
     */
    @Override
    public void putStrokeBuffer(String pageId, Object obj) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        if (obj == null) {
            return;
        }
        PageData data = pageDataMap.get(pageId);
        StrokeBuffer graffitis = (StrokeBuffer) obj;
        if (data == null) {
            return;
        }
        data.setStrokeBuffer(obj);
        if (pageSaver.areStrokesEmpty(graffitis.strokes)) {
            Log.i(TAG, "updateEntData pathInfo is empty, pageId:" + pageId);
        } else {
            if (TextUtils.isEmpty(data.getEntData().getId())) {
                String entFileId = data.newRandomKey();
                data.setEntId(entFileId);
            }
        }
    }

    /**
     * Positions at or past the end give an empty id, which getPage turns into null.
     */
    @Override
    public String getPageIdAt(int position) {
        if (position >= pageIndex.size()) {
            return "";
        }
        return pageIndex.get(position);
    }

    /**
     * Drops pending main-thread callbacks and lets the save thread finish tasks already queued
     * before it quits (quitSafely); tasks posted later are not run. Then releases the loader.
     */
    @Override
    public void releaseThreadResource() {
        Logger.i(TAG, "releaseThreadResource.");
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (saveThread != null) {
            saveThread.quitSafely();
        }
        if (getLoadHelper() != null) {
            getLoadHelper().release();
        }
    }

    /**
     * Largest width and largest height are taken independently, so pages 800x600 and 600x900 give
     * 800x900; with no pages the result is (0,0).
     */
    @Override
    public Point getPageSize() {
        Point point = new Point();
        Collection<PageData> collections = pageDataMap.values();
        if (collections.isEmpty()) {
            return point;
        }
        for (PageData data : collections) {
            point.x = data.getWidth() > point.x ? data.getWidth() : point.x;
            point.y = data.getHeight() > point.y ? data.getHeight() : point.y;
        }
        return point;
    }

    @Override
    public PageData getPage(String pageId) {
        return pageDataMap.get(pageId);
    }

    /**
     * Returns the live map itself, so changes made through it are seen by every task here.
     */
    @Override
    public ConcurrentHashMap<String, PageData> getPageMap() {
        return pageDataMap;
    }

    /**
     * 图片编码
     *
     * @param image 待编码的图片
     * @return 编码后的文件
     **/
    @Override
    public CacheItem toPageImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        String attachmentPrefix = FileUtil.getUniqueAttachmentPrefix();
        String attachmentName = FileUtil.constructMathFileName(attachmentPrefix);
        File file = new File(workspacePath, attachmentName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        if (image != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality value 100.
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (IOException e) {
                Log.e(TAG, "saveImage failed");
            }
        }
        return new CacheItem(attachmentPrefix, attachmentName, workspacePath);
    }

    /**
     * Runs at once when called on the save thread, which it recognises by thread name; otherwise
     * it posts, so the flag change is ordered after tasks already queued there.
     */
    @Override
    public void setPageChangedState(String pageId, boolean changed) {
        Logger.i(TAG, "setPageChangedState pageId:" + pageId + "  state:" + changed);
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        String threadName = Thread.currentThread().getName();
        if (threadName.equals(saveThread.getName())) {
            setPageChangedStateInternal(pageId, changed);
        } else {
            getHandler().post(() -> postPageChangedState(pageId, changed));
        }
    }

    @Override
    public String getNoteId() {
        return noteId;
    }

    /**
     * Starts from Integer.MAX_VALUE so the first page lowers both values; width and height are
     * taken separately, and with no pages it returns (0,0) rather than MAX_VALUE.
     */
    @Override
    public Point getPageMinSize() {
        Point point = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
        Collection<PageData> collections = pageDataMap.values();
        if (collections.isEmpty()) {
            return new Point(0, 0);
        }
        for (PageData data : collections) {
            point.x = data.getWidth() < point.x ? data.getWidth() : point.x;
            point.y = data.getHeight() < point.y ? data.getHeight() : point.y;
        }
        return point;
    }

    @Override
    public Rect getStartPageContentRange() {
        return startPageContentRange;
    }

    @Override
    public Bitmap getStartPageThumbnail() {
        return startPageThumbnail;
    }

    @Override
    public String getEngineUuid() {
        return this.engineUuid;
    }

    /**
     * On the save thread, writes only the changed pages outside the visible positions x..y of the
     * page order. With a null range, or x greater than y, every changed page is written. The
     * listener gets the number written, on the main thread, or 0 if either position is past the
     * end.
     */
    @Override
    public void saveChangedPageData(Point2 range, Consumer<Integer> listener) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "saveChangedPageData");
                List<String> visibleItems = new ArrayList<>();
                // A snapshot of the order keeps position lookups and previous-page ids consistent
                // with one another while the live list may change.
                List<String> pageIndexCopy = new ArrayList<>(pageIndex);
                if (range != null) {
                    int firstVisibleItem = range.getX();
                    int lastVisibleItem = range.getY();
                    Logger.d(TAG, "saveChangedPageData: visible item position first = " + firstVisibleItem
                            + " last " + lastVisibleItem);

                    // 可见位置超出页面数量时直接返回0
                    int pageSize = pageIndexCopy.size();
                    // With 5 pages, range (3,5) stops here because 5 >= 5, and nothing is saved.
                    if (firstVisibleItem >= pageSize || lastVisibleItem >= pageSize) {
                        Logger.e(TAG, "error: Page number out of range");
                        if (listener != null) {
                            mainHandler.post(() -> listener.accept(0));
                        }
                        return;
                    }

                    // subList excludes its end index, hence the +1: range (1,2) over [a,b,c,d]
                    // makes b and c visible.
                    if (firstVisibleItem <= lastVisibleItem) {
                        visibleItems = pageIndexCopy.subList(firstVisibleItem, lastVisibleItem + 1);
                    }
                }
                Map<String, PageData> savePageList = new HashMap<>();
                for (Map.Entry<String, PageData> itemEntry : pageDataMap.entrySet()) {
                    String pageId = itemEntry.getKey();
                    PageData data = itemEntry.getValue();
                    // Copies are collected, so each write works on a snapshot of the page as it
                    // was at this point.
                    if (data.isChanged() && (visibleItems.isEmpty() || !visibleItems.contains(pageId))) {
                        //仅保存不在用户可见的页面
                        savePageList.put(pageId, data.copy());
                    }
                }
                savePageList.forEach((pageId, data) -> saveChangedPage(pageIndexCopy, pageId, data));
                if (listener != null) {
                    mainHandler.post(() -> listener.accept(savePageList.size()));
                }
            }

            // Writes one copy, then moves its new entry and element paths back onto the live page,
            // clears its flag and adds the id to changedPageIds so it is still reported until the
            // next full save. If the page was removed meanwhile, only the write happens.
            private void saveChangedPage(List<String> pageIndexCopy, String pageId, PageData pageData) {
                if (pageData == null) {
                    return;
                }
                // lastId is the previous page in the snapshot, or "start" for the first page.
                String lastId = getLastPageId(pageData.getPageId(), pageIndexCopy);
                pageSaver.saveChangedPageData(pageData, lastId);
                PageData oldData = pageDataMap.get(pageId);
                if (oldData != null) {
                    oldData.setEntPath(pageData.getEntPath());
                    oldData.setElementPath(pageData.getElementPath());
                    oldData.setChanged(false);
                    changedPageIds.add(pageId);
                }
            }
        });
    }

    /**
     * Posts the paste; the source is copied inside a block synchronized on dataLock, so the caller
     * must hold the same lock while it changes data.
     */
    @Override
    public void importPage(PageParams pageParams, PageData data, Consumer<Integer> listener, Object dataLock) {
        Logger.i(TAG, "pastePage");
        getHandler().post(() -> pastePageData(dataLock, data, pageParams, listener));
    }

    /**
     * Posts an addPage followed at once by a single-page save in the same task; the listener gets
     * 1 once written.
     */
    @Override
    public void createPage(PageParams pageParams, Consumer<Integer> listener) {
        getHandler().post(() -> addPageAndSave(pageParams, listener));
    }

    /**
     * -1 for an absent id; otherwise the last position of the id, which is its only one while ids
     * are unique.
     */
    @Override
    public int getPageIndex(String pageId) {
        if (!pageIndex.contains(pageId)) {
            return -1;
        }
        return pageIndex.lastIndexOf(pageId);
    }

    @Override
    public void deletePages(List<String> pageIds, PageEventListener pageListener, Consumer<Integer> listener) {
        getHandler().post(() -> deletePagesAndNotify(pageIds, pageListener, listener));
    }

    @Override
    public boolean hasPage(String pageId) {
        return pageDataMap.containsKey(pageId);
    }

    /**
     * Sets every page's flag and the start-page flag on the save thread, after tasks already
     * queued.
     */
    @Override
    public void setAllPagesChanged(boolean changed) {
        saveHandler.post(() -> applyChangedFlagToAll(changed));
    }

    /**
     * Posts the render, which does nothing unless startPageChanged is set when the task runs.
     */
    @Override
    public void updateStartPageThumbnail(String pageId, Object obj) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        getHandler().post(() -> renderStartPageThumbnail(pageId, obj));
    }

    /**
     * Full save on the save thread. It snapshots each changed page and the order, writes each
     * page's entry and element data and sends their PageParams to the store in batches. Only when
     * every batch succeeds does it copy the new paths back and clear flags, changedPageIds and
     * pendingSave. The status listener hears start and finish either way, and the thumbnail and
     * range are reset after reporting.
     */
    @Override
    public void savePageData(Consumer<Integer> listener) {
        getHandler().post(new Runnable() {
            // Any batch sent from savePageEntry that fails clears this; each call builds a new
            // Runnable, so every save starts with true.
            private boolean isBatchSaved = true;

            @Override
            public void run() {
                Logger.d(TAG, "savePageData: deepCopy start");
                Map<String, PageData> dataMap = new HashMap<>();
                pageDataMap.forEach((id, data) -> {
                    if (!data.isChanged()) {
                        return;
                    }
                    dataMap.put(id, data.copy());
                });
                List<String> index = new ArrayList<>(pageIndex);
                Logger.i(TAG, "savePageData: deepCopy end,dataMap size:" + dataMap.size() + " mPageIndex size: "
                        + index.size());
                Logger.i(TAG, "savePageData: penkit onStartSave");
                // saveStatusListener must be set before this task runs.
                saveStatusListener.onStartSave();
                List<PageParams> pageParamsList = new ArrayList<>();
                boolean isPageSaveSuccess = false;
                try {
                    // finally still sends the last partial batch if writing a page throws; the
                    // exception then leaves run, skipping the listener calls below.
                    dataMap.forEach((id, data) -> savePageEntry(index, pageParamsList, id, data));
                } finally {
                    Logger.i(TAG, "savePageData: pageParams size " + pageParamsList.size());
                    // Success needs the final batch and every earlier one: with 150 changed pages,
                    // the first 100 go from savePageEntry and the remaining 50 go here.
                    isPageSaveSuccess = PageDataManagerEx.savePageParams(pageDataManager, pageParamsList) && isBatchSaved;
                    pageParamsList.clear();
                    if (!isPageSaveSuccess) {
                        ReporterTool.reportHandWritingNoteSaveError(3);
                        Logger.e(TAG, "savePageData batch savePageParams error");
                    }
                }
                if (isPageSaveSuccess) {
                    dataMap.forEach(this::copyChangedDataBack);
                    changedPageIds.clear();
                    pendingSave = false;
                }
                if (listener != null) {
                    // Count of changed pages in the snapshot, or 0 on failure; this listener is
                    // called on the save thread, not posted to the main thread like the others.
                    listener.accept(isPageSaveSuccess ? dataMap.size() : 0);
                }
                // An ISaveStatusListenerEx also receives the start-page thumbnail, content range
                // and page count; a plain listener gets only the note id and the result.
                boolean isNewSave = ISaveStatusListenerEx.isSaveEx(saveStatusListener);
                Logger.i(TAG, "savePageData: penkit onFinishSave,isNewSave=" + isNewSave);
                if (isNewSave) {
                    SaveResultParams saveResultParams = new SaveResultParams(
                            noteId, startPageThumbnail, startPageContentRange, isPageSaveSuccess);
                    saveResultParams.setSavePageNum(dataMap.size());
                    ISaveStatusListenerEx saveStatusListenerEx = (ISaveStatusListenerEx) saveStatusListener;
                    saveStatusListenerEx.onFinishSave(saveResultParams);
                } else {
                    saveStatusListener.onFinishSave(noteId, isPageSaveSuccess);
                }

                // Reset after reporting, so the next save reports only a thumbnail rendered after
                // this one.
                startPageThumbnail = null;
                clearStartPageContentRange();
            }

            // Writes the page's files, then builds its params from the same copy. The batch check
            // runs before adding, so a list that reaches 100 is sent only when the next page
            // arrives or from the finally block in run.
            private void savePageEntry(List<String> index, List<PageParams> pageParamsList, String pageId, PageData data) {
                String lastId = getLastPageId(data.getPageId(), index);
                pageSaver.saveEntAndElementData(data);
                if (pageParamsList.size() >= pageBatchSize) {
                    isBatchSaved &= PageDataManagerEx.savePageParams(pageDataManager, pageParamsList);
                    pageParamsList.clear();
                }
                PageParams pageParams = pageSaver.getPageParams(data, lastId);
                if (pageParams != null) {
                    pageParamsList.add(pageParams);
                }
            }

            // Moves paths from the saved copy onto the live page and clears its flag; pages
            // removed during the save are skipped. Unlike savePageDataInternal, it keeps the live
            // stroke buffer.
            private void copyChangedDataBack(String pageId, PageData data) {
                PageData oldData = pageDataMap.get(pageId);
                if (oldData != null) {
                    oldData.setEntPath(data.getEntPath());
                    oldData.setElementPath(data.getElementPath());
                    oldData.setChanged(false);
                }
            }
        });

    }

    @Override
    public void setForeGroundPictureListener(IForeGroundPictureListener listener) {
        this.foregroundPictureListener = listener;
    }

    @Override
    public void setNoteEditor(INoteEditor editor) {
        this.noteEditor = editor;
    }

    /**
     * Replaces the store here and in the saver together, so both use the same one.
     */
    @Override
    public void setPageDataManager(IPageDataManager pageDataManager) {
        this.pageDataManager = pageDataManager;
        pageSaver.setPageDataManager(pageDataManager);
    }

    @Override
    public void setPageDataSavedListener(ISaveStatusListener saveStatusListener) {
        this.saveStatusListener = saveStatusListener;
    }

    /**
     * Unknown ids are logged and ignored, and setting the mark does not flag the page changed.
     */
    @Override
    public void setPageMark(String uuid, int index) {
        if (pageDataMap == null) {
            return;
        }
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        if (pageDataMap.get(uuid) == null) {
            Logger.e(TAG, "setPageMark pageDate is null! pageId = " + uuid);
            return;
        }
        pageDataMap.get(uuid).setIsMark(index);
    }

    /**
     * Changes only the defaults held here, not any existing page.
     */
    @Override
    public void setPageParams(PageParams pageParams) {
        this.pageWidth = pageParams.getWidth();
        this.pageHeight = pageParams.getHeight();
        this.pageDirection = pageParams.getDirection();
    }

    @Override
    public int size() {
        return pageDataMap.size();
    }

    @Override
    public String getStoragePath() {
        return workspacePath;
    }

    @Override
    public void clearCache() {
    }

    /**
     * Creates the save handler on demand if the constructor could not; still returns null while
     * the thread has no looper.
     */
    @Override
    public Handler getHandler() {
        if (saveHandler == null) {
            if (saveThread != null) {
                Looper looper = saveThread.getLooper();
                if (looper != null) {
                    saveHandler = new Handler(looper);
                }
            }
        }
        return saveHandler;
    }

    /**
     * Null for positions past the end, through the empty id from getPageIdAt.
     */
    @Override
    public PageData getPageAt(int position) {
        final String pageId = getPageIdAt(position);
        return getPage(pageId);
    }

    /**
     * Moves fromPageId into toPageId's position by adjacent swaps. It marks changed the moved page
     * and the pages whose predecessor changes, because each page is saved with the id of the page
     * before it. If the page now first is among them, the start page is flagged and its thumbnail
     * rendered again.
     */
    @Override
    public void switchPage(String fromPageId, String toPageId) {
        Logger.i(TAG, "switchPage fromPageId:" + fromPageId + " toPageId:" + toPageId);
        int fromPos = getPageIndex(fromPageId);
        int toPos = getPageIndex(toPageId);
        int indexSize = pageIndex.size();
        // Both ids must be in the order; getPageIndex gives -1 otherwise.
        if (fromPos < 0 || fromPos > indexSize || toPos < 0 || toPos > indexSize) {
            Logger.e(TAG, "switchPage: mPageIndex size = " + indexSize
                    + ", fromPos = " + fromPos + ", toPos = " + toPos);
            return;
        }

        final Set<String> lockPageIds = new ArraySet<>();

        setPageChangedState(fromPageId, true);
        lockPageIds.add(fromPageId);
        // Order [a,b,c,d], moving a to c's place: a, b (now first) and d are marked, and the swaps
        // give [b,c,a,d].
        if (fromPos < toPos) {
            // 由前往后拖拽
            if (fromPos < indexSize - 1) {
                // 起始位置不是最后一页
                final String fromNextId = pageIndex.get(fromPos + 1);
                setPageChangedState(fromNextId, true);
                lockPageIds.add(fromNextId);
            }
            if (toPos < indexSize - 1) {
                // 目标位置不是最后一页
                final String toNextId = pageIndex.get(toPos + 1);
                setPageChangedState(toNextId, true);
                lockPageIds.add(toNextId);
            }
            while (fromPos < toPos) {
                // 当前拖拽页向后交换
                Collections.swap(pageIndex, fromPos, fromPos + 1);
                fromPos++;
            }
        } else {
            // 由后往前拖拽
            if (toPos < indexSize - 1) {
                // 目标位置不是最后一页
                setPageChangedState(toPageId, true);
                lockPageIds.add(toPageId);
            }
            if (fromPos < indexSize - 1) {
                // 起始位置不是最后一页
                final String fromNextId = pageIndex.get(fromPos + 1);
                setPageChangedState(fromNextId, true);
                lockPageIds.add(fromNextId);
            }
            // Order [a,b,c,d], moving d to b's place: d and b are marked; d was last, so there is
            // no old follower to mark. The swaps give [a,d,b,c].
            while (fromPos > toPos) {
                // 当前拖拽页向前交换
                Collections.swap(pageIndex, fromPos, fromPos - 1);
                fromPos--;
            }
        }
        // markStartPageChanged is posted before the render, so it runs first on the save thread
        // and the render finds the flag set; the render uses the page's in-memory stroke buffer.
        final String firstPageId = pageIndex.get(0);
        if (lockPageIds.contains(firstPageId)) {
            // 如果顺序改变了首页，修改mStartPageChanged，并重新加载首页缩略图。
            final PageData startPageData = getPage(firstPageId);
            getHandler().post(this::markStartPageChanged);
            if (startPageData == null) {
                Log.e(TAG, "startPageData is null");
                return;
            }
            updateStartPageThumbnail(pageIndex.get(0), startPageData.getStrokeBuffer());
        }
    }

    /**
     * Does not flag the page changed.
     */
    @Override
    public void setBackgroundContent(String uuid, String newName) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        PageData data = pageDataMap.get(uuid);
        if (data != null) {
            data.setBackgroundContent(newName);
        }
    }

    @Override
    public PageDataLoadHelper getLoadHelper() {
        return noteEngine;
    }

    /**
     * 图片解码
     *
     * @param image 待解码的图片
     * @return 解码后的文件
     **/
    @Override
    public CacheItem decodeImage(Uri image) {
        String prefix = FileUtil.getUniqueAttachmentPrefix();
        return Utils.saveImage(FileUtil.constructImageFileName(prefix), prefix, image, workspacePath, context);
    }

    @Override
    public int getPageWidth() {
        return pageWidth;
    }

    /**
     * Applies size, direction and background to each loaded page in place; replace with the same
     * object only keeps the entry. Defaults follow pageParams unless its background type is 4, and
     * pages are not flagged changed.
     */
    @Override
    public void updateAllPage(PageParams pageParams) {
        for (String uuid : pageDataMap.keySet()) {
            PageData tmpPageData = pageDataMap.get(uuid);
            if (tmpPageData == null) {
                continue;
            }
            tmpPageData.setWidth(pageParams.getWidth());
            tmpPageData.setHeight(pageParams.getHeight());
            tmpPageData.setDirection(pageParams.getDirection());
            tmpPageData.setBackgroundContent(pageParams.getBackgroundContent());
            pageDataMap.replace(uuid, tmpPageData);
            updatePageSize(pageParams);
        }
    }

    /**
     * Same as updateAllPage for one page; unknown ids are ignored.
     */
    @Override
    public void updatePage(PageParams pageParams) {
        PageData tmpPageData = pageDataMap.get(pageParams.getId());
        if (tmpPageData == null) {
            return;
        }
        tmpPageData.setWidth(pageParams.getWidth());
        tmpPageData.setHeight(pageParams.getHeight());
        tmpPageData.setDirection(pageParams.getDirection());
        tmpPageData.setBackgroundContent(pageParams.getBackgroundContent());
        pageDataMap.replace(pageParams.getId(), tmpPageData);
        updatePageSize(pageParams);
    }

    @Override
    public int getPageHeight() {
        return pageHeight;
    }

    /**
     * Previous id in the given order. Both the first page and an id not in the list give "start",
     * which addPage treats as insert at the front.
     */
    public String getLastPageId(String pageId, List<String> index) {
        final int currentPageIndex = index.indexOf(pageId);
        if (currentPageIndex <= 0) {
            Log.e(TAG, "getLastPageId " + "index:" + currentPageIndex
                    + "currentPageId:" + pageId + " pageIndex:" + index.size());
            return "start";
        } else {
            return index.get(currentPageIndex - 1);
        }
    }

    /**
     * Runs on the save thread, so the new page is added and written in one task.
     */
    private void addPageAndSave(PageParams addParams, Consumer<Integer> listener) {
        addPage(addParams);
        savePageDataInternal(addParams.getId(), listener);
    }

    /**
     * Reads the position before each removal, so listeners get the page's position at that moment.
     * For [a,b,c], deleting a then c reports 0 then 1, since positions shift after each removal.
     * The final count is the number of ids given, whether or not they were present.
     */
    private void deletePagesAndNotify(List<String> pageIds, PageEventListener pageListener, Consumer<Integer> listener) {
        for (String pageId : pageIds) {
            int tempIndex = getPageIndex(pageId);
            deletePageInternal(pageId);
            if (pageListener != null) {
                mainHandler.post(() -> pageListener.onPageChanged(pageId, tempIndex));
            }
        }
        if (listener != null) {
            mainHandler.post(() -> listener.accept(pageIds.size()));
        }
    }

    /**
     * Under the caller's lock, copies the source, gives the new page its size, background and
     * direction, adds it, then gives it cloned strokes and a copied element layer.
     * prepareAttachments fills imageUuidMap first, and pasteImage reads it later as attachment
     * uuid to old uuid. After the lock, image files are copied and every changed page, the new one
     * included, is written.
     */
    private void pastePageData(Object dataLock, PageData data, PageParams pageParams, Consumer<Integer> listener) {
        synchronized (dataLock) {
            PageData copiedData = data.copy();
            pageParams.setWidth(copiedData.getWidth());
            pageParams.setHeight(copiedData.getHeight());
            pageParams.setBackgroundContent(copiedData.getBackgroundContent());
            pageParams.setDirection(copiedData.getDirection());
            addPage(pageParams);

            // 收集键值对
            StickerHelper elementInfo = copiedData.getElementLayerInfo();
            if (elementInfo != null) {
                imageUuidMap = elementInfo.prepareAttachments();
            }

            // putStrokeBuffer and setElementLayerInfo also give the new page entry and element
            // file ids when that content is non-empty.
            StrokeBuffer graffitis = (StrokeBuffer) copiedData.getStrokeBuffer();
            if (graffitis != null) {
                putStrokeBuffer(pageParams.getId(), graffitis.clone());
            }
            if (elementInfo != null) {
                setElementLayerInfo(pageParams.getId(), elementInfo.copy());
            }
        }
        applyPastedImages(pageParams.getId());
        saveChangedPageData(null, listener);
    }

    /**
     * Runs pasteImage for each attachment uuid and path of the page's element layer, then sets
     * imageUuidMap to null, so each map serves only one paste.
     */
    public void applyPastedImages(String id) {
        if (TextUtils.isEmpty(id)) {
            Log.e(TAG, "pasteImage : pageId == null");
            return;
        }
        final PageData data = pageDataMap.get(id);

        if (data == null) {
            Log.e(TAG, "pasteImage : pageData == null");
            return;
        }

        final StickerHelper info = data.getElementLayerInfo();
        if (info == null) {
            Log.e(TAG, "pasteImage : info == null");
            return;
        }

        info.collectAttachmentData().forEach((uuid, imagePath) -> {
            pasteImage(info, uuid, imagePath);
        });
        imageUuidMap = null;
    }

    /**
     * Builds the new path by replacing the old uuid with the new one in the path: with map new2 to
     * old1, dir/old1.png becomes dir/new2.png. It copies the file there and, once the copy exists,
     * points the element at the new file name. Any empty input, or a failed copy, stops it with a
     * log.
     */
    private void pasteImage(StickerHelper info, String uuid, String path) {
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(path) || (imageUuidMap == null || imageUuidMap.size() == 0)) {
            Log.e(TAG, "pasteImage : forEach == null");
            return;
        }
        String oldUuid = imageUuidMap.get(uuid);
        if (TextUtils.isEmpty(oldUuid)) {
            Log.e(TAG, "pasteImage : oldUuid == null");
            return;
        }
        String newPath = path.replace(oldUuid, uuid);
        if (TextUtils.isEmpty(newPath)) {
            Log.e(TAG, "pasteImage : newPath == null");
            return;
        }
        Utils.copyFile(path, newPath);
        // 复制保存文件
        File imageFile = new File(newPath);
        if (!imageFile.exists()) {
            Log.e(TAG, "pasteImage : file == null");
            return;
        }
        // 替换原图片元素key
        info.replaceAttachmentPrefix(uuid, imageFile.getName());
    }

    private void runPageRefreshCallback() {
        pageRefreshCallback.run();
    }

    /**
     * Between onStartInit and onFinishInit, replaces the order with the store's id list and
     * rebuilds every PageData from stored params, so in-memory strokes, layers and changed flags
     * are discarded. A null list leaves order and map untouched. The refresh callback then runs on
     * the main thread.
     */
    private void refreshAllPages() {
        pageDataManager.onStartInit();
        List<String> pageList = pageDataManager.getPageIdList();
        if (pageList != null) {
            int size = pageIndex.size();
            String oldFirstId = null;
            if (size != 0) {
                oldFirstId = pageIndex.get(0);
            }
            pageIndex.clear();
            pageIndex.addAll(pageList);
            String newFirstId = null;
            if (pageIndex.size() != 0) {
                newFirstId = pageIndex.get(0);
            }
            // oldFirstId is null on the first load, so the initial refresh does not flag the start
            // page.
            if (!TextUtils.isEmpty(oldFirstId) && !oldFirstId.equals(newFirstId)) {
                setStartPageChanged(true);
            }
            reloadAllPages(pageList);
            Log.i(TAG, "refreshAllPage mPageIndex size:" + pageIndex.size() + " mPageDataMap:" + size());
            if (mainHandler != null && pageRefreshCallback != null) {
                mainHandler.post(this::runPageRefreshCallback);
            }
        } else {
            Log.e(TAG, "refreshAllPage pageList is null");
        }
        pageDataManager.onFinishInit();
    }

    /**
     * Renders the page's elements into a width x height ARGB_4444 bitmap with an ElementEngine
     * sized in pixels from the page's dp size. It uses the in-memory layer when present and
     * otherwise loads the element file. Then it hands bitmap, page, strokes and range to
     * ThumbnailRenderer.getThumbnail and stores the results as start-page state.
     */
    private void renderStartPageThumbnail(String pageId, Object obj) {
        Log.i(TAG, "updateStartPageThumbnail start");
        if (!isStartPageChanged()) {
            Log.e(TAG, "updateStartPageThumbnail, isStartPageChanged is false return");
            return;
        }
        PageData pageData = getPage(pageId);
        if (pageData == null) {
            Log.e(TAG, "updateStartPageThumbnail, pageDate is null return");
            return;
        }
        long start = System.currentTimeMillis();
        int width = pageData.getWidth();
        int height = pageData.getHeight();
        // Starts inverted (left and top at MAX_VALUE, right and bottom at 0), so the first frame
        // sets every edge; frames (10,20,50,60) and (30,5,80,40) give (10,5,80,60). With no
        // elements it stays inverted.
        Rect contentRange = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        Bitmap pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        RectF srcRect = new RectF(0, 0, width, height);
        String placeName = pageData.getElementPath();
        ElementEngine elementEngine = new ElementEngine(context);
        elementEngine.getBounds().setSize(Utils.dipToPx(context, width),
                Utils.dipToPx(context, height));
        elementEngine.getBounds().setVisibleSize(Utils.dipToPx(context, width),
                Utils.dipToPx(context, height));
        try {
            StickerHelper elementLayerInfo = pageData.getElementLayerInfo();

            if (elementLayerInfo != null) {
                elementEngine.replaceAllElement(elementLayerInfo);
            } else {
                elementEngine.loadPage(placeName, workspacePath);
            }
            elementEngine.render(pageBitmap, null, null);

            // 计算所有元素的外接区域
            for (Element element : elementEngine.getElementManager().getAllElements()) {
                RectF rectF = element.getFrame().getRectF(SizeUnit.DP);
                contentRange.left = (int) Math.min(contentRange.left, rectF.left);
                contentRange.top = (int) Math.min(contentRange.top, rectF.top);
                contentRange.right = (int) Math.max(contentRange.right, rectF.right);
                contentRange.bottom = (int) Math.max(contentRange.bottom, rectF.bottom);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getThumbnail failed");
        }

        StrokeBuffer pageAttr = (StrokeBuffer) obj;

        ThumbnailRenderer.getThumbnail(context, pageBitmap, srcRect, pageData,
                pageAttr != null ? pageAttr.strokes : null, getLoadHelper(), contentRange);
        Log.i(TAG, "updateStartPageThumbnail, getThumbnail cost " + (System.currentTimeMillis() - start) + " ms");
        startPageThumbnail = pageBitmap;
        startPageContentRange = contentRange;
        // A new change to the first page is needed before the next render does anything.
        setStartPageChanged(false);
    }

    private void markStartPageChanged() {
        setStartPageChanged(true);
    }

    private void postPageChangedState(String pageId, boolean changed) {
        setPageChangedStateInternal(pageId, changed);
    }

    private void setPendingSave(boolean changed) {
        this.pendingSave = changed;
    }

    /**
     * Only setting true on position 0 flags the start page; false never clears that flag.
     */
    private void setPageChangedStateInternal(String pageId, boolean state) {
        PageData pageData = pageDataMap.get(pageId);
        if (pageData != null) {
            pageData.setChanged(state);
        }
        int index = getPageIndex(pageId);
        Logger.i(TAG, "setPageChangedStateInternal pageId:" + pageId + " state:" + state + " pos:" + index);
        if (state && index == 0) {
            setStartPageChanged(true);
        }
    }

    /**
     * Saves one page from a copy on the calling thread and drops the live stroke buffer after
     * writing. The listener gets 1, or 0 if the page is not flagged changed; an unknown id gives
     * no callback.
     */
    private void savePageDataInternal(String pageId, Consumer<Integer> listener) {
        Logger.i(TAG, "savePageDataInternal pageId:" + pageId);
        if (pageDataMap.get(pageId) != null) {
            PageData pageData = pageDataMap.get(pageId).copy();
            if (!pageData.isChanged()) {
                if (listener != null) {
                    mainHandler.post(() -> listener.accept(0));
                }
                Logger.e(TAG, "savePageDataInternal page not change, pageId:" + pageId);
                return;
            }
            List<String> pageIndexCopy = new ArrayList<>(pageIndex);
            String lastId = getLastPageId(pageData.getPageId(), pageIndexCopy);
            pageSaver.saveChangedPageData(pageData, lastId);
            PageData oldData = pageDataMap.get(pageId);
            if (oldData != null) {
                oldData.setEntPath(pageData.getEntPath());
                oldData.setStrokeBuffer(null);
                oldData.setElementPath(pageData.getElementPath());
                oldData.setChanged(false);
            }
            changedPageIds.add(pageId);
            if (listener != null) {
                mainHandler.post(() -> listener.accept(1));
            }
        }
    }

    /**
     * loadPageParamsByUuid must return params for every listed id; the map is emptied first, so
     * only listed pages remain.
     */
    private void reloadAllPages(List<String> pageInfoList) {
        if (pageDataMap != null) {
            pageDataMap.clear();
        }
        if (pageInfoList == null || pageInfoList.size() <= 0) {
            return;
        }
        for (String id : pageInfoList) {
            PageParams params = pageDataManager.loadPageParamsByUuid(id);
            EntryData eData = new EntryData(params.getEntFileId(), params.getEntFilePath(), null);
            ElementData elementData = new ElementData(params.getElementFileId(),
                    params.getElementFilePath(), null);
            IdHolder holder = new IdHolder(params.getBackgroundContent());
            PageData pageData = new NotePageData(this.engineUuid, eData, elementData, holder);
            pageData.setWidth(params.getWidth());
            pageData.setHeight(params.getHeight());
            pageData.setDirection(params.getDirection());
            pageData.setPageId(id);
            pageData.setIsMark(params.getIsMark());
            if (pageDataMap == null) {
                Logger.e(TAG, "mPageDataMap ==null");
                return;
            }
            pageDataMap.put(id, pageData);
        }
    }

    /**
     * Only pages present in the map are removed from the store, and removing the first id in order
     * flags the start page. pendingSave is set on every call, even for unknown ids.
     */
    private void deletePageInternal(String pageId) {
        Logger.i(TAG, "deletePageF mPageDataMap remove pageId = " + pageId);
        if (pageDataMap.containsKey(pageId)) {
            pageDataMap.remove(pageId);
            pageDataManager.deletePageByUuid(pageId);
        }
        if (pageIndex.contains(pageId)) {
            if (pageIndex.indexOf(pageId) == 0) {
                setStartPageChanged(true);
            }
            pageIndex.remove(pageId);
        }
        postPendingSave(true);
    }

    /**
     * The type is the one character after the first ':' in the background content, which must be
     * non-null. For "x:4" the defaults stay the same, and with no ':' too. For "x:2", or a
     * trailing ':' that gives an empty type, width and height follow pageParams.
     */
    private void updatePageSize(PageParams pageParams) {
        final int separator = pageParams.getBackgroundContent().indexOf(":");
        if (separator == -1) {
            return;
        }

        // 背景类型为4时不更新页面尺寸
        final String backgroundType = pageParams.getBackgroundContent().substring(separator + 1,
                Math.min(separator + 2, pageParams.getBackgroundContent().length()));
        if ("4".equals(backgroundType)) {
            return;
        }

        pageWidth = pageParams.getWidth();
        pageHeight = pageParams.getHeight();
    }

    /**
     * Unlike setPageChangedStateInternal, false here also clears the start-page flag.
     */
    private void applyChangedFlagToAll(boolean changed) {
        pageDataMap.forEach((id, pageData) -> applyChangedFlag(changed, id, pageData));
        setStartPageChanged(changed);
    }

    private static void applyChangedFlag(boolean changed, String id, PageData pageData) {
        if (pageData != null) {
            pageData.setChanged(changed);
        }
    }
}
