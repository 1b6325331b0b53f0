/*
 * Presents a single NoteEditorView that forwards every call to a delegate built once in the
 * constructor by ClassManager.createHnPageViewAdapter. Besides the editor view methods, it
 * implements the ZoomLayout zoom and scroll listeners, the element and paint params observers and
 * the undo/redo action listener, so code holding only this wrapper can register it for those
 * callbacks; each callback is passed on unchanged. The wrapper holds no state of its own beyond
 * the delegate: arguments and return values pass through as they are, and any call order the
 * delegate needs applies equally to callers of the wrapper.
 */
package com.hihonor.penkit.impl.note.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.note.aiadapter.OnHandWritingViewListener;
import com.hihonor.featurelayer.sharedfeature.note.core.ICallBackManager;
import com.hihonor.featurelayer.sharedfeature.note.core.ISearchManager;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISlideToAddListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnCanvasTouchListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnCanvasTouchMathListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnDraftListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnImageDragListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnImageEditListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnMathEditListener;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumReadingDirection;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumTurnPageMode;
import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.IBackgroundAdapter;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.IForegroundAdapter;
import com.hihonor.featurelayer.sharedfeature.stylus.view.IPenColor;
import com.hihonor.penkit.impl.note.ScrollPageCallback;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.layer.NoteLayerMode;
import com.hihonor.penkit.impl.note.editor.ElementEditorImpl;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

import java.util.List;
import java.util.function.Consumer;

import com.hihonor.penkit.impl.note.observer.ElementParamsObserver;
import com.hihonor.penkit.impl.note.observer.PaintParamsObserver;

import app.page.PenEnginePoolHelper;

import peldetix.ClassManager;
import beltanix.Point2;

import ralletra.LayerProvider;
import ralletra.NoteCanvas;
import ralletra.NoteEditorView;
import ralletra.PageData;
import ralletra.PageDataManager;

public class PageViewAdapterWrapper implements NoteEditorView, ZoomLayout.ZoomListener,
        ZoomLayout.ScrollListener, ElementParamsObserver, PaintParamsObserver, UndoRedoManager.UndoRedoActionListener {
    /**
     * Receives every call. It is final and assigned only in the constructor, so one wrapper always
     * talks to the same adapter instance.
     */
    private final NoteEditorView pageViewAdapter;

    /**
     * Passes all arguments to the factory and stores none of them itself; afterwards the context,
     * note id, managers and zoom layout are reachable only through the delegate.
     */
    public PageViewAdapterWrapper(Context context, String noteId, PageDataManager pageDataManager,
                                  UndoRedoManager undoRedoManager, PenEnginePoolHelper penEnginePoolHelper, ZoomLayout zoomLayout) {
        pageViewAdapter = ClassManager.getInstance().createHnPageViewAdapter(context, noteId,
                pageDataManager, undoRedoManager, penEnginePoolHelper, zoomLayout);
    }

    @Override
    public void refreshPageNumbers() {
        pageViewAdapter.refreshPageNumbers();
    }

    @Override
    public void enableMarkStraight(boolean enable) {
        pageViewAdapter.enableMarkStraight(enable);
    }

    /**
     * Undo/redo action callback. The command type is handed to the delegate unchanged, with no
     * filtering by type in the wrapper.
     */
    @Override
    public void onUndoRedo(int type) {
        pageViewAdapter.onUndoRedo(type);
    }

    @Override
    public void addHandWritingViewListener(OnHandWritingViewListener listener) {
        pageViewAdapter.addHandWritingViewListener(listener);
    }

    /**
     * Called by PhonePageChangeOperator on the main thread after the zoom layout is resized
     * following a save.
     */
    @Override
    public void notifyPagesChanged() {
        pageViewAdapter.notifyPagesChanged();
    }

    @Override
    public boolean isScrolling() {
        return pageViewAdapter.isScrolling();
    }

    /**
     * Returns the delegate's result for the id as is; no lookup or caching happens in the wrapper.
     */
    @Override
    public PageData getPage(String pageId) {
        return pageViewAdapter.getPage(pageId);
    }

    /**
     * positionStart and itemCount are forwarded without any bounds check in the wrapper.
     */
    @Override
    public void notifyPageRangeChanged(int positionStart, int itemCount) {
        pageViewAdapter.notifyPageRangeChanged(positionStart, itemCount);
    }

    @Override
    public void clearPage(String pageId) {
        pageViewAdapter.clearPage(pageId);
    }

    @Override
    public void reset() {
        pageViewAdapter.reset();
    }

    @Override
    public void clearDraftListener() {
        pageViewAdapter.clearDraftListener();
    }

    @Override
    public void removePageUndoTasks(String pageId) {
        pageViewAdapter.removePageUndoTasks(pageId);
    }

    /**
     * The wrapper itself is not a RecyclerView.Adapter, so the object returned here is what a
     * RecyclerView can take.
     */
    @Override
    public RecyclerView.Adapter getListAdapter() {
        return pageViewAdapter.getListAdapter();
    }

    @Override
    public void clearCanvasTouchListener() {
        pageViewAdapter.clearCanvasTouchListener();
    }

    /**
     * isFooterReady and isFooterShown are separate delegate queries; the wrapper does not derive
     * one from the other.
     */
    @Override
    public boolean isFooterReady() {
        return pageViewAdapter.isFooterReady();
    }

    /**
     * Used by PhonePageChangeOperator after page params are updated, followed by flushLayers and
     * then the asynchronous save.
     */
    @Override
    public void updatePageDataList() {
        pageViewAdapter.updatePageDataList();
    }

    @Override
    public void setPageVisible(String pageId, boolean visible) {
        pageViewAdapter.setPageVisible(pageId, visible);
    }

    @Override
    public String getCurrentPageId() {
        return pageViewAdapter.getCurrentPageId();
    }

    @Override
    public boolean isFooterShown() {
        return pageViewAdapter.isFooterShown();
    }

    /**
     * The consumer is handed to the delegate as is; the wrapper neither calls it nor waits for it.
     */
    @Override
    public void saveChangedPageData(Point2 prevPoint2, Consumer<Integer> consumer) {
        pageViewAdapter.saveChangedPageData(prevPoint2, consumer);
    }

    @Override
    public void setLayer(int layer) {
        pageViewAdapter.setLayer(layer);
    }

    /**
     * Despite its name, the listener is a RecyclerView.AdapterDataObserver, forwarded unchanged.
     */
    @Override
    public void setScrollListener(RecyclerView.AdapterDataObserver thisListener) {
        pageViewAdapter.setScrollListener(thisListener);
    }

    @Override
    public List<LayerProvider> getLayers() {
        return pageViewAdapter.getLayers();
    }

    @Override
    public LayerProvider getCurrentLayer() {
        return pageViewAdapter.getCurrentLayer();
    }

    @Override
    public boolean isPageLoadFinished(String pageId) {
        return pageViewAdapter.isPageLoadFinished(pageId);
    }

    @Override
    public void clearCanvasTouchMathListener() {
        pageViewAdapter.clearCanvasTouchMathListener();
    }

    @Override
    public void addPageView(boolean isAdd, View view) {
        pageViewAdapter.addPageView(isAdd, view);
    }

    /**
     * The key handling result comes straight from the delegate, so whether the event counts as
     * consumed is decided there.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return pageViewAdapter.onKeyDown(keyCode, event);
    }

    /**
     * onScale and onScaleEnd forward the scale value unchanged, while onScaleStart carries no
     * argument.
     */
    @Override
    public void onScale(float scale) {
        pageViewAdapter.onScale(scale);
    }

    @Override
    public void onScaleEnd(float scale) {
        pageViewAdapter.onScaleEnd(scale);
    }

    @Override
    public void onScaleStart() {
        pageViewAdapter.onScaleStart();
    }

    /**
     * ZoomLayout.ScrollListener callbacks are relayed one to one. The wrapper keeps no scroll
     * state, so isScrolling also answers from the delegate.
     */
    @Override
    public void onScroll() {
        pageViewAdapter.onScroll();
    }

    @Override
    public void onScrollEnd() {
        pageViewAdapter.onScrollEnd();
    }

    @Override
    public void onScrollStart() {
        pageViewAdapter.onScrollStart();
    }

    @Override
    public NoteCanvas getCanvas(String pageId) {
        return pageViewAdapter.getCanvas(pageId);
    }

    @Override
    public void setAnimateOnBind(boolean touchEnable) {
        pageViewAdapter.setAnimateOnBind(touchEnable);
    }

    @Override
    public void notifyPageInserted(int position) {
        pageViewAdapter.notifyPageInserted(position);
    }

    @Override
    public void clearMathEditListener() {
        pageViewAdapter.clearMathEditListener();
    }

    /**
     * release and releaseEngine are separate calls on the delegate. The wrapper does not call one
     * from the other, and it keeps the delegate reference after either.
     */
    @Override
    public void release() {
        pageViewAdapter.release();
    }

    @Override
    public void releaseEngine() {
        pageViewAdapter.releaseEngine();
    }

    @Override
    public void removeHandWritingViewListener(OnHandWritingViewListener listener) {
        pageViewAdapter.removeHandWritingViewListener(listener);
    }

    /**
     * The index is forwarded without a range check in the wrapper.
     */
    @Override
    public int getPageOffset(int index) {
        return pageViewAdapter.getPageOffset(index);
    }

    @Override
    public void setBackgroundAdapter(IBackgroundAdapter backgroundAdapter) {
        pageViewAdapter.setBackgroundAdapter(backgroundAdapter);
    }

    @Override
    public void setCallBackManager(ICallBackManager callBackManager) {
        pageViewAdapter.setCallBackManager(callBackManager);
    }

    /**
     * Replaces the data manager on the delegate only; getDataManager also reads it from the
     * delegate, so the two stay in step.
     */
    @Override
    public void setDataManager(PageDataManager dataManager) {
        pageViewAdapter.setDataManager(dataManager);
    }

    @Override
    public void setDeleteAndFillState(boolean canDeleteLayer, boolean canFillByMagicPen) {
        pageViewAdapter.setDeleteAndFillState(canDeleteLayer, canFillByMagicPen);
    }

    @Override
    public void setDraftListener(OnDraftListener draftListener) {
        pageViewAdapter.setDraftListener(draftListener);
    }

    @Override
    public void setDragListener(OnImageDragListener listener) {
        pageViewAdapter.setDragListener(listener);
    }

    @Override
    public void setElementEditor(ElementEditorImpl elementEditor) {
        pageViewAdapter.setElementEditor(elementEditor);
    }

    @Override
    public void setEnumNoteMode(EnumNoteMode enumNoteMode) {
        pageViewAdapter.setEnumNoteMode(enumNoteMode);
    }

    @Override
    public void setEnumTurnPageMode(EnumTurnPageMode enumTurnPageMode) {
        pageViewAdapter.setEnumTurnPageMode(enumTurnPageMode);
    }

    @Override
    public void setReadingDirection(EnumReadingDirection readingDirection) {
        pageViewAdapter.setReadingDirection(readingDirection);
    }

    @Override
    public void setEraseMarkOnly(boolean eraseMarkOnly) {
        pageViewAdapter.setEraseMarkOnly(eraseMarkOnly);
    }

    @Override
    public void setForegroundAdapter(IForegroundAdapter foregroundAdapter) {
        pageViewAdapter.setForegroundAdapter(foregroundAdapter);
    }

    @Override
    public void setOnCanvasTouchListener(OnCanvasTouchListener listener) {
        pageViewAdapter.setOnCanvasTouchListener(listener);
    }

    @Override
    public void setOnCanvasTouchMathListener(OnCanvasTouchMathListener listener) {
        pageViewAdapter.setOnCanvasTouchMathListener(listener);
    }

    @Override
    public void setOnImageEditListener(OnImageEditListener listener) {
        pageViewAdapter.setOnImageEditListener(listener);
    }

    @Override
    public void setOnMathEditListener(OnMathEditListener listener) {
        pageViewAdapter.setOnMathEditListener(listener);
    }

    @Override
    public void setPenColorImpl(IPenColor penColorImpl) {
        pageViewAdapter.setPenColorImpl(penColorImpl);
    }

    @Override
    public void setPredictEnable(boolean predictEnable) {
        pageViewAdapter.setPredictEnable(predictEnable);
    }

    /**
     * The sensitivity value passes through with no range check in the wrapper.
     */
    @Override
    public void setPressureSensitivity(float pressureSensitivity) {
        pageViewAdapter.setPressureSensitivity(pressureSensitivity);
    }

    @Override
    public void setQuery(String query) {
        pageViewAdapter.setQuery(query);
    }

    @Override
    public void setRecognizeShapeEnable(boolean recognizeShapeEnable) {
        pageViewAdapter.setRecognizeShapeEnable(recognizeShapeEnable);
    }

    /**
     * ScrollPageCallback declares no methods, so nothing can be called on the callback through
     * that type.
     */
    @Override
    public void setScrollPageCallback(ScrollPageCallback scrollPageCallback) {
        pageViewAdapter.setScrollPageCallback(scrollPageCallback);
    }

    @Override
    public void setSearchManager(ISearchManager searchManager) {
        pageViewAdapter.setSearchManager(searchManager);
    }

    @Override
    public void setSlideToAddListener(ISlideToAddListener slideToAddListener) {
        pageViewAdapter.setSlideToAddListener(slideToAddListener);
    }

    @Override
    public void showSearchResult() {
        pageViewAdapter.showSearchResult();
    }

    /**
     * Full and partial recognition differ only in which delegate method is called; both take the
     * same page id.
     */
    @Override
    public void startAllRecognizeTaskImmediately(String pageId) {
        pageViewAdapter.startAllRecognizeTaskImmediately(pageId);
    }

    @Override
    public void startPartRecognizeTaskImmediately(String pageId) {
        pageViewAdapter.startPartRecognizeTaskImmediately(pageId);
    }

    /**
     * Called by PhonePageChangeOperator right after updatePageDataList when page params change.
     */
    @Override
    public void flushLayers() {
        pageViewAdapter.flushLayers();
    }

    @Override
    public LayerProvider getLayer(String name) {
        return pageViewAdapter.getLayer(name);
    }

    @Override
    public void notifyPageRemoved(int position) {
        pageViewAdapter.notifyPageRemoved(position);
    }

    @Override
    public PageDataManager getDataManager() {
        return pageViewAdapter.getDataManager();
    }

    @Override
    public void clearImageEditListener() {
        pageViewAdapter.clearImageEditListener();
    }

    @Override
    public void flushInput() {
        pageViewAdapter.flushInput();
    }

    @Override
    public void setPageIndex(int index) {
        pageViewAdapter.setPageIndex(index);
    }

    /**
     * The page count comes from the delegate rather than from a PageDataManager, since the wrapper
     * holds none.
     */
    @Override
    public int getPageCount() {
        return pageViewAdapter.getPageCount();
    }

    @Override
    public void removePage(String pageId) {
        pageViewAdapter.removePage(pageId);
    }

    @Override
    public void clearSlideToAddListener() {
        pageViewAdapter.clearSlideToAddListener();
    }

    /**
     * Updates from both ElementParamsObserver and PaintParamsObserver end here and are relayed to
     * the delegate with the object received.
     */
    @Override
    public void upDataElementParams(NoteLayerMode params) {
        pageViewAdapter.upDataElementParams(params);
    }

    @Override
    public void upDataPaintParams(PaintParams paintParams) {
        pageViewAdapter.upDataPaintParams(paintParams);
    }

    @Override
    public void resetZoom() {
        pageViewAdapter.resetZoom();
    }

    /**
     * The visibility answer comes from the delegate; the wrapper tracks no page positions.
     */
    @Override
    public boolean isPageOnScreen(String pageId) {
        return pageViewAdapter.isPageOnScreen(pageId);
    }
}
