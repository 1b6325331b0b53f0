/*
 * Reacts to page parameter changes, applied either to every page or to one page, by updating the
 * page data, refreshing the page adapter and saving asynchronously, then resizing and recentring
 * the zoomed view. Both entry points run the same steps in order: check the pages exist, update
 * the PageDataManager, compute the padded maximum page size in pixels, mark pages changed, stop
 * element editing for the note, refresh the adapter list and layers, then save. The save callback
 * reports timing, posts the size change to the main thread and may centre the current page,
 * depending on the ZoomLayout turn-page mode and the page count.
 */
package com.hihonor.penkit.impl.note;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumTurnPageMode;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.featurelayer.sharedfeature.note.view.PictureCallbackListener;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;
import com.hihonor.penkit.impl.note.manager.ElementEditManager;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.ReporterTool;
import com.hihonor.penkit.impl.utils.Utils;

import ralletra.PageDataManager;
import ralletra.PageParamsListener;

public class PhonePageChangeOperator implements PageParamsListener {
    private final PageDataManager dataManager;
    private final PageViewAdapterWrapper adapter;
    private final NotePageView pageView;
    /**
     * Taken from the page view in the constructor. It stays null when the page view has no view
     * yet, and is then passed as is to dipToPx and the reporter.
     */
    private Context context;
    private PictureCallbackListener pictureCallbackListener;
    private INoteEditor iNoteEditor;
    public PhonePageChangeOperator(PageDataManager dataManager,
                                   PageViewAdapterWrapper adapter, NotePageView pageView,
                                   PictureCallbackListener pictureCallbackListener, INoteEditor iNoteEditor) {
        this.dataManager = dataManager;
        this.adapter = adapter;
        this.pageView = pageView;
        this.pictureCallbackListener = pictureCallbackListener;
        this.iNoteEditor = iNoteEditor;
        if(pageView.getView()!= null){
            context = pageView.getView().getContext();
        }
    }

    /**
     * Applies params to all pages. If any id in the page map has no page from getPage, the method
     * returns before changing anything, so a partly available note is left as it was.
     */
    @Override
    public void changeGlobalParams(PageParams params) {
        Logger.i("PageChangeOperatorPhone", "changeGlobalParams");
        long startTime = System.currentTimeMillis();
        for (String pageId : dataManager.getPageMap().keySet()) {
            if (dataManager.getPage(pageId) == null) {
                return;
            }
        }
        dataManager.updateAllPage(params);
        Point pageSize = dataManager.getPageSize();
        // The size is padded before the dp-to-px conversion: a 600x800 dp page becomes 640x840 dp,
        // which is then converted to pixels at the context density.
        addPadding(pageSize);
        int maxWidth = Utils.dipToPx(context, pageSize.x);
        int maxHeight = Utils.dipToPx(context, pageSize.y);
        // Flags every page as changed, unlike changePageParams, which flags only the page named in
        // params.
        dataManager.setAllPagesChanged(true);
        ElementEditManager.getInstance().stopEditing(dataManager.getNoteId());
        adapter.updatePageDataList();
        adapter.flushLayers();
        // maxWidth and maxHeight are computed before the save and captured by the callback, so the
        // size applied afterwards is the one derived right after the update.
        dataManager.savePageData(result -> {
            onGlobalSaved(startTime, maxWidth, maxHeight, result);
        });
    }


    /**
     * Follows the same flow as changeGlobalParams for the single page named by params.getId(). It
     * returns without changes when the data manager has no page for that id.
     */
    @Override
    public void changePageParams(PageParams params) {
        Logger.i("PageChangeOperatorPhone", "changePageParams");
        long startTime = System.currentTimeMillis();
        if (dataManager.getPage(params.getId()) == null) {
            return;
        }
        dataManager.updatePage(params);
        Point pageSize = dataManager.getPageSize();
        addPadding(pageSize);
        int maxWidth = Utils.dipToPx(context, pageSize.x);
        int maxHeight = Utils.dipToPx(context, pageSize.y);

        dataManager.setPageChangedState(params.getId(), true);
        ElementEditManager.getInstance().stopEditing(dataManager.getNoteId());
        adapter.updatePageDataList();
        adapter.flushLayers();
        dataManager.savePageData(result -> {
            onPageParamsSaved(startTime, maxWidth, maxHeight, result);
        });
    }

    /**
     * Save callback that reports the time elapsed since startTime together with the save result,
     * then schedules the max-size update.
     */
    private void onGlobalSaved(long startTime, int maxWidth, int maxHeight, Integer result) {
        ReporterTool.reportHandWriteSaveEvent(context, 10, startTime, result);
        postApplyMaxPageSize(maxWidth, maxHeight);
        ZoomLayout zoomLayout = pageView.getZoomLayout();
        // Centres the current page in both paged turn modes, and in the continuous modes only when
        // the note has exactly one page. A null zoom layout skips centring.
        if (zoomLayout != null
                && (zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.TURN_HORIZONTALLY
                || zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.TURN_VERTICALLY
                || (zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY && dataManager.size() == 1)
                || (zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY && dataManager.size() == 1))) {
            pageView.centerCurrentPage();
        }
    }

    /**
     * Same reporting, posting and centring rules as onGlobalSaved, reached from changePageParams.
     */
    private void onPageParamsSaved(long startTime, int maxWidth, int maxHeight, Integer result) {
        ReporterTool.reportHandWriteSaveEvent(context, 10, startTime, result);
        postApplyMaxPageSize(maxWidth, maxHeight);
        ZoomLayout zoomLayout = pageView.getZoomLayout();
        if (zoomLayout != null
                && (zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.TURN_HORIZONTALLY
                || zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.TURN_VERTICALLY
                || (zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY && dataManager.size() == 1)
                || (zoomLayout.getEnumTurnPageMode() == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY && dataManager.size() == 1))) {
            pageView.centerCurrentPage();
        }
    }

    /**
     * Runs on the main thread via postApplyMaxPageSize. It caps the zoom layout at the padded
     * pixel size, zooms out to the minimum scale and then notifies the adapter that the pages
     * changed.
     */
    private void applyMaxPageSize(int maxWidth, int maxHeight) {
        ZoomLayout zoomLayout = pageView.getZoomLayout();
        zoomLayout.setMaxPageSize(new Point(maxWidth, maxHeight));
        zoomLayout.zoomToMinScale();
        adapter.notifyPagesChanged();
    }

    /**
     * Adds 40 dp to the width and height of the given point in place; for example, 600x800 becomes
     * 640x840.
     */
    private void addPadding(Point pageSize) {
        pageSize.x += 40;
        pageSize.y += 40;
    }

    /**
     * Uses a Handler on the main looper, so the zoom layout and adapter are updated on the UI
     * thread whatever thread the save callback runs on.
     */
    private void postApplyMaxPageSize(int maxWidth, int maxHeight) {
        new Handler(Looper.getMainLooper()).post(() -> applyMaxPageSize(maxWidth, maxHeight));
    }
}
