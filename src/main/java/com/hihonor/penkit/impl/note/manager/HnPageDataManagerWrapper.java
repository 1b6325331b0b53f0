/*
 * Implements PageDataManager by forwarding every call, unchanged, to a second PageDataManager that
 * ClassManager builds once in the constructor from the Context, IPageDataManager and NoteParams.
 * The wrapper keeps no state besides that delegate reference. Return values, listeners, callbacks
 * and thrown exceptions all pass straight through. Any ordering rule between calls, such as when
 * the editor or listeners must be set, is whatever the delegate requires. Callers can hold the
 * wrapper type while ClassManager chooses the concrete page data manager.
 */
package com.hihonor.penkit.impl.note.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;

import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;
import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.featurelayer.sharedfeature.note.params.NoteParams;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.featurelayer.sharedfeature.note.view.IForeGroundPictureListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import peldetix.ClassManager;
import beltanix.CacheItem;
import beltanix.Point2;

import ralletra.PageData;
import ralletra.PageDataLoadHelper;
import ralletra.PageDataManager;
import ralletra.PageEventListener;

import sticker.model.StickerHelper;

/**
 * HnPageDataManager的包装类，用于桥接ClassManager和HnPageDataManager
 */
public class HnPageDataManagerWrapper implements PageDataManager {
    /**
     * Delegate that receives every call; it is final and set only in the constructor, so one
     * wrapper talks to the same instance for its whole life.
     */
    private final PageDataManager pageDataManager;

    /**
     * Creates the delegate at once through the ClassManager singleton and passes the three
     * arguments on unchanged; anything createHnPageDataManager throws propagates out of this
     * constructor.
     */
    public HnPageDataManagerWrapper(Context context, IPageDataManager iPageDataManager, NoteParams noteParams) {
        pageDataManager = ClassManager.getInstance().createHnPageDataManager(context, iPageDataManager, noteParams);
    }

    @Override
    public void setElementLayerInfo(String u, StickerHelper attachHelper) {
        pageDataManager.setElementLayerInfo(u, attachHelper);
    }

    @Override
    public void addPage(PageParams pageParams) {
        pageDataManager.addPage(pageParams);
    }

    @Override
    public boolean isDataDirty() {
        return pageDataManager.isDataDirty();
    }

    /**
     * Returns the delegate's set object itself, with no copy made here, so whether it is live or a
     * snapshot is up to the delegate.
     */
    @Override
    public Set<String> getChangedPageIds() {
        return pageDataManager.getChangedPageIds();
    }

    @Override
    public void slideAddPage() {
        pageDataManager.slideAddPage();
    }

    @Override
    public void refreshPages() {
        pageDataManager.refreshPages();
    }

    @Override
    public void clearStartPageContentRange() {
        pageDataManager.clearStartPageContentRange();
    }

    @Override
    public void clearStartPageThumbnail() {
        pageDataManager.clearStartPageThumbnail();
    }

    @Override
    public void setPageRefreshCallback(Runnable task) {
        pageDataManager.setPageRefreshCallback(task);
    }

    @Override
    public void putStrokeBuffer(String attr, Object cropSplitRange) {
        pageDataManager.putStrokeBuffer(attr, cropSplitRange);
    }

    /**
     * Index i is passed on without any bounds check here; how an out-of-range value such as size()
     * is handled is left to the delegate.
     */
    @Override
    public String getPageIdAt(int i) {
        return pageDataManager.getPageIdAt(i);
    }

    /**
     * Only forwards; the wrapper owns no threads itself, so whatever gets released lives in the
     * delegate.
     */
    @Override
    public void releaseThreadResource() {
        pageDataManager.releaseThreadResource();
    }

    @Override
    public Point getPageSize() {
        return pageDataManager.getPageSize();
    }

    @Override
    public PageData getPage(String s) {
        return pageDataManager.getPage(s);
    }

    /**
     * Hands out the delegate's ConcurrentHashMap keyed by page id without copying it, so changes
     * made through it reach the delegate only if the delegate returned its own backing map.
     */
    @Override
    public ConcurrentHashMap<String, PageData> getPageMap() {
        return pageDataManager.getPageMap();
    }

    @Override
    public CacheItem toPageImage(Bitmap bitmap) {
        return pageDataManager.toPageImage(bitmap);
    }

    @Override
    public void setPageChangedState(String pageId, boolean applyToAll) {
        pageDataManager.setPageChangedState(pageId, applyToAll);
    }

    @Override
    public String getNoteId() {
        return pageDataManager.getNoteId();
    }

    @Override
    public Point getPageMinSize() {
        return pageDataManager.getPageMinSize();
    }

    @Override
    public Rect getStartPageContentRange() {
        return pageDataManager.getStartPageContentRange();
    }

    @Override
    public Bitmap getStartPageThumbnail() {
        return pageDataManager.getStartPageThumbnail();
    }

    @Override
    public String getEngineUuid() {
        return pageDataManager.getEngineUuid();
    }

    /**
     * The consumer is handed to the delegate rather than invoked here, so the delegate decides
     * when it fires, on which thread and with what integer status; savePageData, createPage,
     * importPage and deletePages pass their consumers on the same way.
     */
    @Override
    public void saveChangedPageData(Point2 pageSize, Consumer<Integer> consumer) {
        pageDataManager.saveChangedPageData(pageSize, consumer);
    }

    /**
     * The trailing Object o is forwarded untyped and never inspected by the wrapper.
     */
    @Override
    public void importPage(PageParams pageParams, PageData data, Consumer<Integer> consumer, Object o) {
        pageDataManager.importPage(pageParams, data, consumer, o);

    }

    @Override
    public void createPage(PageParams pageParams, Consumer<Integer> consumer) {
        pageDataManager.createPage(pageParams, consumer);
    }

    @Override
    public int getPageIndex(String s) {
        return pageDataManager.getPageIndex(s);
    }

    @Override
    public void deletePages(List<String> deletingIds, PageEventListener pageListener, Consumer<Integer> succeeded) {
        pageDataManager.deletePages(deletingIds, pageListener, succeeded);
    }

    @Override
    public boolean hasPage(String s) {
        return pageDataManager.hasPage(s);
    }

    @Override
    public void setAllPagesChanged(boolean noteParams) {
        pageDataManager.setAllPagesChanged(noteParams);
    }

    @Override
    public void updateStartPageThumbnail(String s, Object o) {
        pageDataManager.updateStartPageThumbnail(s, o);
    }

    @Override
    public void savePageData(Consumer<Integer> saveStatus) {
        pageDataManager.savePageData(saveStatus);

    }

    @Override
    public void setForeGroundPictureListener(IForeGroundPictureListener listener) {
        pageDataManager.setForeGroundPictureListener(listener);
    }

    @Override
    public void setNoteEditor(INoteEditor noteEditor) {
        pageDataManager.setNoteEditor(noteEditor);

    }

    /**
     * Gives the delegate a further IPageDataManager, on top of the one it received at
     * construction; the wrapper keeps neither.
     */
    @Override
    public void setPageDataManager(IPageDataManager iPageDataManager) {
        pageDataManager.setPageDataManager(iPageDataManager);
    }

    @Override
    public void setPageDataSavedListener(ISaveStatusListener disposed) {
        pageDataManager.setPageDataSavedListener(disposed);
    }

    @Override
    public void setPageMark(String s, int mark) {
        pageDataManager.setPageMark(s, mark);
    }

    /**
     * Reports the delegate's page count, which callers can pair with getPageAt(i) and
     * getPageIdAt(i) for index-based access.
     */
    @Override
    public int size() {
        return pageDataManager.size();
    }

    @Override
    public String getStoragePath() {
        return pageDataManager.getStoragePath();
    }

    @Override
    public void clearCache() {
        pageDataManager.clearCache();
    }

    /**
     * Returns the delegate's Handler; work posted to it runs on that Handler's Looper thread, not
     * on the caller's.
     */
    @Override
    public Handler getHandler() {
        return pageDataManager.getHandler();
    }

    @Override
    public PageData getPageAt(int i) {
        return pageDataManager.getPageAt(i);
    }

    @Override
    public void switchPage(String s, String currentPageId) {
        pageDataManager.switchPage(s, currentPageId);
    }

    @Override
    public void setPageParams(PageParams pageParams) {
        pageDataManager.setPageParams(pageParams);
    }

    @Override
    public void updatePage(PageParams pageParams) {
        pageDataManager.updatePage(pageParams);
    }

    @Override
    public void updateAllPage(PageParams pageParams) {
        pageDataManager.updateAllPage(pageParams);
    }

    @Override
    public PageDataLoadHelper getLoadHelper() {
        return pageDataManager.getLoadHelper();
    }

    @Override
    public CacheItem decodeImage(Uri mNotesImage) {
        return pageDataManager.decodeImage(mNotesImage);
    }

    @Override
    public int getPageWidth() {
        return pageDataManager.getPageWidth();
    }

    @Override
    public void setBackgroundContent(String pageIndexes, String s) {
        pageDataManager.setBackgroundContent(pageIndexes, s);

    }

    @Override
    public int getPageHeight() {
        return pageDataManager.getPageHeight();
    }

}
