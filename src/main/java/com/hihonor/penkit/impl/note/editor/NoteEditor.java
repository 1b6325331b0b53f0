/*
 * Routes note-wide editing requests to the page adapter, to the layers of each page and to the
 * page data manager, and hands out sub-editors for elements, tools, lasso and pages. Inserting
 * content (images, math, drafts, text) first resolves a page layer, either by id or as the current
 * page. It then stores the source file as a cache item through the data manager and adds the
 * element to that layer's edit-mode or element layer. Add, paste and switch refresh the adapter's
 * page list before handing off to the data manager, and its completion callbacks report timing and
 * update the recycler view. Copy and paste share one snapshot page guarded by a lock, and
 * setPageViewAdapter and setNoteView must run first because many methods use the adapter and view
 * without null checks.
 */
package com.hihonor.penkit.impl.note.editor;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import app.draw.DraftElement;
import app.draw.Element;
import app.draw.ImageElement;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;

import com.hihonor.featurelayer.sharedfeature.note.editor.IElementEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.ILassoEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.IPageEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.IPagePasteListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISaveStatusListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.ISlideToAddListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.IToolBoxEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnCanvasTouchListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnCanvasTouchMathListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnDraftListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnImageDragListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnImageEditListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnMathEditListener;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.penkit.impl.aiadapter.AiIoOperatorImpl;
import com.hihonor.penkit.impl.aiadapter.AiImageOperatorImpl;
import com.hihonor.penkit.impl.note.NotePageView;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;
import com.hihonor.penkit.impl.note.element.core.ElementManager;
import com.hihonor.penkit.impl.note.element.layer.DraftManager;
import com.hihonor.penkit.impl.note.manager.ElementEditManager;
import com.hihonor.penkit.impl.note.manager.WeakListenerRegistry;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipConverter;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipboardManager;
import com.hihonor.penkit.impl.note.select.SelectSnapshot;
import com.hihonor.penkit.impl.note.select.SelectionClip;
import com.hihonor.penkit.impl.note.view.HnPageView;
import com.hihonor.penkit.impl.shader.ColorPicker;
import com.hihonor.penkit.impl.utils.DisplayUtils;
import com.hihonor.penkit.impl.utils.ImageUtil;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.ReporterTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import beltanix.CacheItem;
import beltanix.ElementData;
import beltanix.EntDataProxy;
import beltanix.IdHolder;
import beltanix.PageDataProxy;

import ralletra.LayerProvider;
import ralletra.PageDataManager;
import ralletra.PageData;
import ralletra.PageEventListener;

public class NoteEditor implements INoteEditor {
    /**
     * Fallback page size returned by getPageMinSize only when no page data manager is present,
     * with width and height given by the two constants here.
     */
    private static final int DEFAULT_CANVAS_HEIGHT = 1322;

    private static final int DEFAULT_CANVAS_WIDTH = 932;

    private static final String TAG = "NoteEditor";

    /**
     * Created once in the constructor and never replaced. setPageViewAdapter passes it to the
     * adapter, and the image and math insert paths feed it bitmaps and cache items after adding an
     * element.
     */
    private final ElementEditorImpl elementEditor;

    /**
     * Guards the copy snapshot in copyPage, and the same object is handed to importPage so pasting
     * can coordinate with copying.
     */
    private final Object lock = new Object();

    private Context context;

    /**
     * Keys every global registry used here (edit state, zoom, listener registry, drafts), so
     * several editors for different notes stay separate.
     */
    private String noteId;

    private PageDataManager pageDataManager;

    private PageViewAdapterWrapper pageAdapter;

    private NotePageView noteView;

    private ToolBoxEditor toolBoxEditor;

    private LassoEditor lassoEditor;

    private DelegatingPageEditor pageEditor;

    /**
     * Snapshot of the last copied page; it is null until copyPage runs and is dropped again if its
     * source page is deleted, which makes pastePage a no-op.
     */
    private PageData pasteData;

    public NoteEditor(final Context context, final String noteId, final PageDataManager pageDataManager) {
        this.noteId = noteId;
        this.pageDataManager = pageDataManager;
        elementEditor = new ElementEditorImpl(noteId);
        pageEditor = new DelegatingPageEditor(context, this.pageDataManager);
        toolBoxEditor = new ToolBoxEditor(noteId);
        this.context = context;
        lassoEditor = new LassoEditor(noteId);
    }

    /**
     * Clamps the reported result to at least 1, so a result of 0 or -1 is reported as 1. It then
     * finishes any running item animations before announcing the insertion, and looks the new
     * page's index up by id because the page is only placed once creation completes.
     */
    private void onAddPageDone(long startTime, PageParams data, Integer res) {
        ReporterTool.reportHandWriteSaveEvent(context, 8, startTime,
            res < 1 ? 1 : res);
        pageAdapter.setAnimateOnBind(true);
        RecyclerView recyclerView = noteView.getPageRecyclerView();
        if (recyclerView != null) {
            recyclerView.getItemAnimator().endAnimations();
        }
        pageAdapter.notifyPageInserted(pageDataManager.getPageIndex(data.getId()));
        pageAdapter.setPageIndex(pageDataManager.getPageIndex(data.getId()));
        if (noteView != null) {
            noteView.jumpToPage(pageDataManager.getPageIndex(data.getId()), null);
        }
    }

    /**
     * Runs when an import finishes: it refreshes all pages, because pasting can shift positions,
     * and scrolls to the pasted page. It then tells the listener, and finally clears the adapter's
     * slide-to-add listener.
     */
    private void onPastePageDone(long startTime, PageParams data, IPagePasteListener pasteListener,
        final Integer res) {
        ReporterTool.reportHandWriteSaveEvent(context, 6, startTime, res);
        pageAdapter.notifyPagesChanged();
        if (noteView != null) {
            noteView.jumpToPage(pageDataManager.getPageIndex(data.getId()), null);
        }
        if (pasteListener != null) {
            pasteListener.onFinishPaste();
        }
        pageAdapter.clearSlideToAddListener();
    }

    /**
     * Callback body for refreshElement, run once for each element engine that the weak registry
     * reaches for this note.
     */
    private static void refreshElementTask(final String id, final ElementEngine elementEngine) {
        elementEngine.refreshElement(id);
    }

    /**
     * Refreshes only the span between the two old positions; moving from index 5 to index 2 gives
     * startIndex 2 and a count of 5 - 2 + 1 = 4, so positions 2 to 5 rebind. The view then follows
     * the moved source page to its new index.
     */
    private void onSwitchPageDone(long startTime, final int startPos, final int endPos, final String id,
        final Integer res) {
        ReporterTool.reportHandWriteSaveEvent(context, 9, startTime, res);
        int startIndex = Math.min(startPos, endPos);
        int endIndex = Math.max(startPos, endPos);
        pageAdapter.notifyPageRangeChanged(startIndex, endIndex - startIndex + 1);
        if (noteView != null) {
            noteView.jumpToPage(pageDataManager.getPageIndex(id), null);
        }
    }

    private void removePageListeners() {
        pageAdapter.clearDraftListener();
    }

    private void removeCanvasListeners() {
        pageAdapter.clearMathEditListener();
    }

    private void removeMathListeners() {
        pageAdapter.clearSlideToAddListener();
    }

    /**
     * Clears the canvas-touch listener on the adapter and on the edit-mode layer of every layer it
     * currently lists, mirroring setOnCanvasTouchListener.
     */
    private void removeElementListeners() {
        List<LayerProvider> allLayers;
        allLayers = pageAdapter.getLayers();
        pageAdapter.clearCanvasTouchListener();
        for (LayerProvider layer : allLayers) {
            layer.getEditModeLayer().clearCanvasTouchListener();
        }
    }

    /**
     * Builds an empty page proxy tied to this note, with null element data and id holder. copyPage
     * fills in its page id, stroke buffer, element layer, size, direction and background.
     */
    private void createPasteData() {
        EntDataProxy entDataProxy = new EntDataProxy();
        ElementData elementData = new ElementData(null, null, null);
        IdHolder holder = new IdHolder(null);
        pasteData = new PageDataProxy(noteId, entDataProxy, elementData, holder);
    }

    /**
     * Clears the canvas-touch math listener on the adapter and the math listener on every layer's
     * edit-mode layer, mirroring setOnCanvasTouchMathListener.
     */
    private void removeEditListeners() {
        List<LayerProvider> allLayers = pageAdapter.getLayers();
        pageAdapter.clearCanvasTouchMathListener();
        for (LayerProvider layer : allLayers) {
            layer.getEditModeLayer().clearMathListener();
        }
    }

    private void removeSaveListener() {
        pageAdapter.clearImageEditListener();
    }

    @Override
    public void addCopyDataToClip(byte[] bytes) {
        NoteClipboardManager.getInstance().setHandwritingClip(bytes);
    }

    /**
     * Returns an empty string when either path is empty or the current page has no layer;
     * otherwise it returns whatever id the float element manager assigns to the new draft.
     */
    @Override
    public String addDragDraft(String path, String reflowPath) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(reflowPath)) {
            return "";
        }
        String pageId = pageAdapter.getCurrentPageId();
        LayerProvider layer = pageAdapter.getLayer(pageId);
        if (layer == null) {
            return "";
        }
        // Both files are wrapped as cache items in the note's storage directory, and the draft
        // path comes before the reflow path in the list.
        CacheItem dragPath = new CacheItem(path, "", pageDataManager.getStoragePath());
        CacheItem dragReflow = new CacheItem(reflowPath, "", pageDataManager.getStoragePath());
        List<CacheItem> paths = new ArrayList<>();
        paths.add(dragPath);
        paths.add(dragReflow);
        return layer.getElementLayer().getFloatElementManager().addDraftElement(paths);
    }

    @Override
    public void addDragEditText(String text, float x, float y, String pageId) {
        if (text == null) {
            return;
        }
        LayerProvider layer = pageAdapter.getLayer(pageId);
        if (layer == null) {
            return;
        }
        layer.getEditModeLayer().addTextElement(text, x, y);
    }

    /**
     * The caller's bitmap is recycled once a layer is found, whatever happens next. The image
     * actually shown is decoded again from the cached copy of the URI, so failed caching or
     * decoding reports an error and adds nothing.
     */
    @Override
    public void addDragImage(Uri defaultUri, float x, float y, Bitmap bitmap, String pageId) {
        if (defaultUri == null) {
            ReporterTool.reportInputElementsError(4, null);
            return;
        }
        LayerProvider layer = pageAdapter.getLayer(pageId);
        if (layer == null) {
            return;
        }
        CacheItem imageUri = pageDataManager.decodeImage(defaultUri);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        Bitmap newBitmap = imageUri == null ? null : BitmapFactory.decodeFile(imageUri.resolvePath());
        if (newBitmap == null || newBitmap.isRecycled()) {
            ReporterTool.reportInputElementsError(3, null);
        } else {
            // The image is added first, then the element editor is given the bitmap and its cache
            // item, and finally the placeholder stub shown by showImageStub is removed.
            layer.getEditModeLayer().addImageElement(x, y, newBitmap);
            elementEditor.updateElementBitmap(newBitmap, imageUri);
            layer.getEditModeLayer().removeImageStub();
        }
    }

    /**
     * Checks the bitmap before anything else, then writes it as a page image; a missing layer or a
     * failed image write ends the call silently.
     */
    @Override
    public void addDragMath(Bitmap bitmap, String jiixPath, String jsonPath, String pageUuid, float x, float y) {
        if (bitmap == null || bitmap.isRecycled()) {
            ReporterTool.reportInputElementsError(3, null);
            return;
        }
        LayerProvider layer = pageAdapter.getLayer(pageUuid);
        CacheItem imagePath = pageDataManager.toPageImage(bitmap);
        if (layer == null || imagePath == null) {
            return;
        }
        // The recognition result files are stored in the same directory as the rendered math
        // image, and the list order (image, then result) is the same one replaceEditMath builds.
        CacheItem jiix = new CacheItem(jiixPath, jsonPath, imagePath.getDirectory());
        List<CacheItem> paths = new ArrayList<>();
        paths.add(imagePath);
        paths.add(jiix);
        layer.getEditModeLayer().addMathElement(x, y, bitmap);
        elementEditor.updateInkPoints(bitmap, paths);
        layer.getEditModeLayer().removeMathStub();
    }

    /**
     * A position of -1 on either axis means no position was given. The image is then centred on
     * the visible part of the current page, in unzoomed page coordinates, and offset by the
     * running deviation.
     */
    @Override
    public void addImage(Uri imageUri, float x, float y) {
        if (imageUri == null) {
            Log.e(TAG, " addImage:imageUri == null");
            ReporterTool.reportInputElementsError(4, null);
            return;
        }
        LayerProvider layer = pageAdapter.getCurrentLayer();
        if (layer == null) {
            Log.e(TAG, " addImage:bindingViewHolder == null");
            return;
        }
        HnPageView hnPageView = layer.getPageView();
        int scroll = hnPageView.getImagesFormBar();

        // Shift each successively added image so they don't overlap exactly
        int deviation = DisplayUtils.dpToPixel(scroll * 8 * 2.58F, hnPageView.getContext());
        if (x == -1 || y == -1) {
            Rect pageRect = new Rect();
            hnPageView.getLocalVisibleRect(pageRect);
            float scaleValue = ZoomLayoutRegistry.getInstance().getZoom(noteId);
            // Divides by zoom to convert view pixels to page units: a visible centre of (400, 600)
            // at zoom 2 gives (200, 300) before the offset is added.
            x = (int) (pageRect.centerX() / scaleValue) + deviation;
            y = (int) (pageRect.centerY() / scaleValue) + deviation;
        }

        Bitmap bitmap = ImageUtil.getResizeImageBytes(context, imageUri);
        if (bitmap == null || bitmap.isRecycled()) {
            ReporterTool.reportInputElementsError(3, null);
            return;
        }
        layer.getEditModeLayer().addImageElement(x, y, bitmap);

        CacheItem imagePath = pageDataManager.decodeImage(imageUri);
        elementEditor.updateElementBitmap(bitmap, imagePath);

        // The counter in the page view cycles through 0 to 8: when it has reached 8, the next
        // image stores 9 and is immediately reset to 0, so the tenth image sits at the centre
        // again.
        hnPageView.setImagesFormBar(scroll + 1);
        if (scroll + 1 >= 9) {
            hnPageView.setImagesFormBar(0);
        }
    }

    /**
     * Unlike addImage, this builds the image element directly and registers it with the note
     * element manager instead of going through the edit-mode insert path. It returns early without
     * recycling the bitmap if the layer, the element or the cached image is missing.
     */
    @Override
    public void addImageElement(Uri defaultUri, float x, float y, Bitmap bitmap, String pageId) {
        if (defaultUri == null || bitmap == null) {
            return;
        }
        LayerProvider layer = pageAdapter.getLayer(pageId);
        if (layer == null) {
            return;
        }
        ImageElement imageElement = layer.getEditModeLayer().createImageElement(x, y, bitmap);
        if (imageElement == null) {
            return;
        }
        CacheItem imageItem = pageDataManager.decodeImage(defaultUri);
        if (imageItem == null) {
            return;
        }
        List<CacheItem> hits = new ArrayList<>();
        hits.add(imageItem);
        // The element carries exactly one attachment, the cached copy of the source image, and
        // gets a fresh random UUID as its identity.
        imageElement.setAttachments(hits);
        imageElement.setUuid(UUID.randomUUID().toString());
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        layer.getElementLayer().getElementEngine().getNoteElementManager().addElement(imageElement);
    }

    /**
     * Decodes straight from the URI's file path rather than from the cached copy, and reports a
     * missing layer the same way as a missing URI.
     */
    @Deprecated
    @Override
    public void addImageToPage(Uri uri, String pageUuid, float x, float y) {
        LayerProvider layer = pageAdapter.getLayer(pageUuid);
        if (layer == null || uri == null) {
            ReporterTool.reportInputElementsError(4, null);
            return;
        }
        String path = uri.getPath();
        Bitmap newBitmap = BitmapFactory.decodeFile(path);
        if (newBitmap == null || newBitmap.isRecycled()) {
            ReporterTool.reportInputElementsError(3, null);
            return;
        }
        layer.getEditModeLayer().addImageElement(x, y, newBitmap);
        CacheItem imagePath = pageDataManager.decodeImage(uri);
        elementEditor.updateElementBitmap(newBitmap, imagePath);
    }

    /**
     * Editing is stopped and the adapter's page list refreshed before the null check, so these
     * steps run even when the call then returns early.
     */
    @Override
    public void addPage(PageParams data) {
        long startTime = System.currentTimeMillis();
        ElementEditManager.getInstance().stopEditing(noteId);
        pageAdapter.updatePageDataList();
        if (pageDataManager == null || data == null) {
            Logger.e(TAG, "mPageDataManager or params is null");
            return;
        }
        // Creation is asynchronous, and the start time is captured first so the completion
        // callback can report how long the whole operation took.
        pageDataManager.createPage(data, res -> onAddPageDone(startTime, data, res));
    }

    @Override
    public boolean checkColorPickerAvailable(Context context) {
        return ColorPicker.isColorPickerSupported(context);
    }

    @Override
    public void clearStartPageContentRange() {
        if (pageDataManager != null) {
            pageDataManager.clearStartPageContentRange();
        }
    }

    @Override
    public void clearStartPageThumbnail() {
        if (pageDataManager != null) {
            pageDataManager.clearStartPageThumbnail();
        }
    }

    /**
     * The draft id is not used: the draft value stored for the whole note is cleared and draft
     * listeners are notified.
     */
    @Override
    public void closeDraft(String draftId) {
        DraftManager.putDraftValue(noteId, "");
        DraftManager.notifyDraftChanged(noteId);
    }

    /**
     * Holds the lock for the whole copy. Any previous snapshot drops its stroke buffer, and a
     * fresh empty snapshot is created before the page is checked, so a copy of an unknown page
     * leaves an empty snapshot with no page id.
     */
    @Override
    public void copyPage(String pageId) {
        synchronized (lock) {
            if (pasteData != null) {
                pasteData.setStrokeBuffer(null);
                pasteData = null;
            }
            createPasteData();
            ElementEditManager.getInstance().stopEditing(noteId);
            if (pageDataManager.hasPage(pageId)) {
                PageData pageData = pageAdapter.getPage(pageId);
                if (pageData == null) {
                    Logger.e(TAG, "copyPage data is null");
                    return;
                }
                pasteData.setPageId(pageId);
                // The stroke buffer object is handed to the snapshot by reference, and the source
                // page then drops its own reference. The element layer info, by contrast, goes
                // through copy().
                Object pathInfo = pageData.getStrokeBuffer();
                if (pathInfo != null) {
                    pasteData.setStrokeBuffer(pathInfo);
                } else {
                    Logger.e(TAG, "copyPage pathInfo : is null");
                }
                if (pageData.getElementLayerInfo() != null) {
                    pasteData.setElementLayerInfo(pageData.getElementLayerInfo().copy());
                }
                pasteData.setHeight(pageData.getHeight());
                pasteData.setDirection(pageData.getDirection());
                pasteData.setWidth(pageData.getWidth());
                pasteData.setBackgroundContent(pageData.getBackgroundContent());
                pageData.setStrokeBuffer(null);
            }
        }
    }

    /**
     * Start time is taken first so the completion report covers the whole deletion, and a null or
     * empty list returns before anything is touched.
     */
    @Override
    public void deletePageByUuid(List<String> pageIdList) {
        long startTime = System.currentTimeMillis();
        if (pageIdList == null || pageIdList.size() == 0) {
            Log.e(TAG, " deletePageByUuid: pageIdList is null or size is 0, pageIdList = " + pageIdList);
            return;
        }
        // If the copied page is being deleted, the snapshot is discarded, so later paste calls
        // return without doing anything.
        if (pasteData != null && pageIdList.contains(pasteData.getPageId())) {
            pasteData = null;
        }
        pageDataManager.deletePages(pageIdList, new PageEventListener() {
            @Override
            public void onPageChanged(String id, int order) {
                pageAdapter.removePage(id);
                pageAdapter.notifyPageRemoved(order);
                pageAdapter.setPageIndex(order);
                pageAdapter.removePageUndoTasks(id);
            }
        }, new Consumer<Integer>() {
            @Override
            public void accept(Integer res) {
                ReporterTool.reportHandWriteSaveEvent(context, 8, startTime, res);
                LinearLayoutManager layoutManager = noteView.getLayoutManager();
                // After deletion, the list may end before the last visible position. For example,
                // deleting 2 of 5 pages leaves 3, so a last visible position of 4 scrolls to
                // position 2.
                if (layoutManager != null && layoutManager.findLastVisibleItemPosition() >= pageDataManager.size()) {
                    layoutManager.scrollToPosition(pageDataManager.size() - 1);
                }
                pageAdapter.notifyPagesChanged();
            }
        });
    }

    @Override
    public void finishSave() {
    }

    @Override
    public Set<String> getChangedPages() {
        Log.d(TAG, "getChangedPages:" + " 120801102 version");
        if (pageDataManager != null) {
            return pageDataManager.getChangedPageIds();
        }
        return new ArraySet<>();
    }

    @Override
    public String getCurrentPageUuid() {
        return pageAdapter.getCurrentPageId();
    }

    /**
     * Looks only at the current page; an empty id or a missing layer yields an empty Rect instead
     * of null.
     */
    @Override
    public Rect getDraftRange(String draftId) {
        if (TextUtils.isEmpty(draftId)) {
            return new Rect();
        }
        String pageId = pageAdapter.getCurrentPageId();
        LayerProvider layer = pageAdapter.getLayer(pageId);
        if (layer == null) {
            return new Rect();
        }
        return layer.getElementLayer().getElementBounds(draftId);
    }

    /**
     * Returns -1 when no page is being edited or its layer is not bound; otherwise it returns the
     * edit-mode layer's image height.
     */
    @Override
    public float getEditViewContentHeight() {
        float height;
        String pageUuid = ElementEditManager.getInstance().getEditingPageId(noteId);
        LayerProvider layerProvider = pageAdapter.getLayer(pageUuid);
        if (layerProvider == null) {
            return -1;
        }
        height = layerProvider.getEditModeLayer().getImageHeight();
        Log.i(TAG, " getEditViewContentHeight " + height);
        return height;
    }

    /**
     * Same lookup as getEditViewContentHeight, returning the image width or -1.
     */
    @Override
    public float getEditViewContentWidth() {
        float width;
        String pageUuid = ElementEditManager.getInstance().getEditingPageId(noteId);
        LayerProvider layerProvider = pageAdapter.getLayer(pageUuid);
        if (layerProvider == null) {
            return -1;
        }
        width = layerProvider.getEditModeLayer().getImageWidth();
        Log.i(TAG, " getEditViewContentWidth " + width);
        return width;
    }

    @Override
    public IElementEditor getElementEditor() {
        return elementEditor;
    }

    @Override
    public ILassoEditor getLassoEditor() {
        return lassoEditor;
    }

    /**
     * Accepts two clip payloads: raw handwriting bytes are returned as they are, and a selection
     * clip yields its handwriting snapshot's data. Any other payload, or a selection without
     * handwriting, gives null.
     */
    @Override
    public byte[] getNoteDataFromClip() {
        ClipData clipData = NoteClipboardManager.getInstance().getClip();
        if (clipData == null) {
            return null;
        }
        Object obj = NoteClipConverter.fromClipData(clipData);
        if (obj instanceof byte[]) {
            return (byte[]) obj;
        }
        if (obj instanceof SelectionClip) {
            SelectionClip selectionClip = (SelectionClip) obj;
            SelectSnapshot handWriting = selectionClip.getHandWritingDataBean();
            if (handWriting == null) {
                Log.e(TAG, "getNoteDataFromClip, writingDataBean is null!");
                return null;
            }
            return handWriting.getData();
        }
        return null;
    }

    @Override
    public IPageEditor getPageEditor() {
        return pageEditor;
    }

    @Override
    public Point getPageMinSize() {
        if (pageDataManager != null) {
            return pageDataManager.getPageMinSize();
        }
        return new Point(DEFAULT_CANVAS_WIDTH, DEFAULT_CANVAS_HEIGHT);
    }

    @Override
    public Rect getStartPageContentRange() {
        if (pageDataManager != null) {
            return pageDataManager.getStartPageContentRange();
        }
        return null;
    }

    @Override
    public Bitmap getStartPageThumbnail() {
        if (pageDataManager != null) {
            return pageDataManager.getStartPageThumbnail();
        }
        return null;
    }

    /**
     * Renders into the caller's bitmap and then drops the page's stroke buffer. An unknown page
     * returns the caller's bitmap unchanged, whereas getThumbnailWithoutSearch returns null in
     * that case.
     */
    @Override
    public Bitmap getThumbnail(String pageId, RectF inRectF, Bitmap bitmap) {
        PageData currentPageData = pageAdapter.getPage(pageId);
        if (currentPageData == null) {
            return bitmap;
        }
        pageEditor.renderPage(currentPageData, inRectF, bitmap);
        currentPageData.setStrokeBuffer(null);
        return bitmap;
    }

    @Override
    public Bitmap getThumbnailWithoutSearch(String pageId, RectF inRectF, Bitmap bitmap) {
        PageData currentPageData = pageAdapter.getPage(pageId);
        if (currentPageData == null) {
            Log.e(TAG, "currentPageData is null");
            return null;
        }
        pageEditor.renderThumbnail(currentPageData, inRectF, bitmap);
        currentPageData.setStrokeBuffer(null);
        return bitmap;
    }

    @Override
    public IToolBoxEditor getToolBoxEditor() {
        return toolBoxEditor;
    }

    /**
     * Counts as changed when the data is dirty, when any page is currently being edited, or when
     * at least one page id is recorded as changed.
     */
    @Override
    public boolean isChanged() {
        if (pageDataManager != null) {
            String currentId = ElementEditManager.getInstance().getEditingPageId(noteId);
            return pageDataManager.isDataDirty() || !TextUtils.isEmpty(currentId) || pageDataManager.getChangedPageIds().size() > 0;
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isPageChanged(String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            return false;
        }
        if (pageDataManager != null) {
            return pageDataManager.getChangedPageIds().contains(pageId);
        }
        return false;
    }

    @Override
    public boolean isPageLoadFinished(String vID) {
        if (pageAdapter != null) {
            return pageAdapter.isPageLoadFinished(vID);
        }
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        pageDataManager.refreshPages();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return pageAdapter.onKeyDown(keyCode, event);
    }

    /**
     * Unlike pastePageOnAsync, this returns silently when there is nothing to paste and passes no
     * listener.
     */
    @Override
    public void pastePage(PageParams data) {
        if (pasteData == null || data == null) {
            return;
        }
        pastePageOnAsync(data, null);
    }

    /**
     * On the failure path the listener still receives onFinishPaste, so a caller waiting for
     * completion is released either way.
     */
    @Override
    public void pastePageOnAsync(PageParams data, IPagePasteListener pasteListener) {
        if (pasteData != null && data != null) {
            long startTime = System.currentTimeMillis();
            pageAdapter.updatePageDataList();
            pageDataManager.importPage(data, pasteData,
                res -> onPastePageDone(startTime, data, pasteListener, res), lock);
            return;
        }
        Logger.e(TAG, "pastePageOnAsync : mCopyPage or params is null");
        if (pasteListener != null) {
            pasteListener.onFinishPaste();
        }
    }

    /**
     * The runnable runs on the data manager's handler; it is dropped without notice if the manager
     * or the handler is missing.
     */
    @Override
    public void postSaveRunnable(Runnable runnable) {
        if (pageDataManager != null) {
            Handler handler = pageDataManager.getHandler();
            if (handler != null) {
                handler.post(runnable);
            }
        }
    }

    /**
     * Binds the processors to whichever page is current at call time, and does nothing before an
     * adapter is set.
     */
    public void registerRecognizeCallback(AiIoOperatorImpl aiIoOperator, AiImageOperatorImpl operator) {
        if (pageAdapter != null) {
            String pageId = pageAdapter.getCurrentPageId();
            elementEditor.setInkProcessors(aiIoOperator, operator, pageId);
        }
    }

    @Override
    public void refreshElement(String id) {
        WeakListenerRegistry.getInstance().notifyListeners(noteId, elementEngine -> refreshElementTask(id, elementEngine));
    }

    @Override
    public void removeImgeStub() {
        List<LayerProvider> allLayers = pageAdapter.getLayers();
        for (LayerProvider layer : allLayers) {
            layer.getEditModeLayer().removeImageStub();
        }
    }

    /**
     * The helpers clear the canvas-touch listener on the adapter and layers, the math-touch
     * listener on the adapter and layers, then the adapter's image-edit, draft, math-edit and
     * slide-to-add listeners. After that the text style listener and tool box listener are removed
     * and the lasso editor is released.
     */
    @Override
    public void removeListener() {
        removeElementListeners();
        removeEditListeners();
        removeSaveListener();
        removePageListeners();
        removeCanvasListeners();
        removeMathListeners();
        elementEditor.getTextEditor().removeTextStyleListener();
        toolBoxEditor.removeToolBoxListener();
        lassoEditor.release();
    }

    @Override
    public void removeMathStub() {
        List<LayerProvider> allLayers = pageAdapter.getLayers();
        for (LayerProvider layer : allLayers) {
            layer.getEditModeLayer().removeMathStub();
        }
    }

    /**
     * When caching or decoding fails, a null bitmap and item are passed through to the element
     * editor with the new position.
     */
    @Override
    public void replaceEditImage(Uri defaultUri, float x, float y) {
        CacheItem imageUri = pageDataManager.decodeImage(defaultUri);
        Bitmap bitmap = imageUri == null ? null : BitmapFactory.decodeFile(imageUri.resolvePath());
        elementEditor.updateImageRegion(bitmap, imageUri, x, y);
    }

    /**
     * Wraps the new math image and its recognition files in the same layout as addDragMath; a
     * failed image write ends the call.
     */
    @Override
    public void replaceEditMath(Bitmap bitmap, String jiixPath, String jsonPath, float x, float y) {
        CacheItem image = pageDataManager.toPageImage(bitmap);
        if (image == null) {
            return;
        }
        CacheItem jiix = new CacheItem(jiixPath, jsonPath, image.getDirectory());
        List<CacheItem> paths = new ArrayList<>();
        paths.add(image);
        paths.add(jiix);
        elementEditor.updateMathInk(bitmap, paths, x, y);
    }

    /**
     * A manual save reads the editing page id before calling stopEditing and marks that page as
     * changed. Autosave leaves the current edit open. Either way the adapter's list and layers are
     * flushed before the data manager saves, and the method returns true once saving has been
     * requested.
     */
    @Override
    public boolean save(boolean isAutoSave) {
        Logger.i(TAG, "save" + " isAutoSave:" + isAutoSave);
        if (!isAutoSave) {
            String editingPageId = ElementEditManager.getInstance().getEditingPageId(noteId);
            if (!TextUtils.isEmpty(editingPageId)) {
                pageDataManager.setPageChangedState(editingPageId, true);
            }
            ElementEditManager.getInstance().stopEditing(noteId);
        }
        pageAdapter.updatePageDataList();
        pageAdapter.flushLayers();
        pageDataManager.savePageData(null);
        return true;
    }

    @Override
    public void setCurrentPageByUuid(String id) {
    }

    /**
     * Checks that the current page has a layer, then asks every element engine of this note to
     * find the id. Only a draft element is toggled and its manager notified; any other element is
     * ignored.
     */
    @Override
    public void setDraftVisible(final String draftId, final boolean isVisible) {
        if (TextUtils.isEmpty(draftId)) {
            return;
        }
        String pageId = pageAdapter.getCurrentPageId();
        LayerProvider layer = pageAdapter.getLayer(pageId);
        if (layer == null) {
            return;
        }
        WeakListenerRegistry.getInstance().notifyListeners(noteId, new WeakListenerRegistry.ListenerAction() {
            @Override
            public void performTask(ElementEngine elementEngine) {
                ElementManager elementManager = elementEngine.getElementManager();
                Element element = elementManager.findElement(draftId);
                if (element instanceof DraftElement) {
                    ((DraftElement) element).setEnabled(isVisible);
                    elementManager.notifyChanged();
                }
            }
        });
    }

    @Override
    public void setDragListener(OnImageDragListener listener) {
        pageAdapter.setDragListener(listener);
    }

    public void setNoteView(NotePageView view) {
        this.noteView = view;
    }

    /**
     * The adapter keeps the listener, and each layer it currently lists also gets it on its
     * edit-mode layer; the other listener setters follow the same pattern.
     */
    @Override
    public void setOnCanvasTouchListener(OnCanvasTouchListener listener) {
        List<LayerProvider> allLayers = pageAdapter.getLayers();
        pageAdapter.setOnCanvasTouchListener(listener);
        for (LayerProvider layer : allLayers) {
            layer.getEditModeLayer().setOnCanvasTouchListener(listener);
        }
    }

    @Override
    public void setOnCanvasTouchMathListener(OnCanvasTouchMathListener listener) {
        List<LayerProvider> allLayers = pageAdapter.getLayers();
        pageAdapter.setOnCanvasTouchMathListener(listener);
        for (LayerProvider layer : allLayers) {
            layer.getEditModeLayer().setOnCanvasTouchMathListener(listener);
        }
    }

    /**
     * Draft listeners go to each layer's draft manager, reached through the float element manager,
     * while image and math listeners go to the element engine.
     */
    @Override
    public void setOnDraftEditListener(final OnDraftListener listener) {
        List<LayerProvider> allLayers = pageAdapter.getLayers();
        pageAdapter.setDraftListener(listener);
        for (LayerProvider layer : allLayers) {
            layer.getElementLayer().getFloatElementManager().getDraftManager().setDraftListener(listener);
        }
    }

    @Override
    public void setOnImageEditListener(final OnImageEditListener listener) {
        List<LayerProvider> allLayers = pageAdapter.getLayers();
        pageAdapter.setOnImageEditListener(listener);
        for (LayerProvider layer : allLayers) {
            layer.getElementLayer().getElementEngine().setOnImageEditListener(listener);
        }
    }

    @Override
    public void setOnMathEditListener(final OnMathEditListener listener) {
        List<LayerProvider> allLayers = pageAdapter.getLayers();
        pageAdapter.setOnMathEditListener(listener);
        for (LayerProvider layer : allLayers) {
            layer.getElementLayer().getElementEngine().setOnMathEditListener(listener);
        }
    }

    /**
     * Must be called before most other methods: it stores the adapter, passes the element editor
     * to it and gives the page editor the same adapter.
     */
    public void setPageViewAdapter(PageViewAdapterWrapper adapter) {
        this.pageAdapter = adapter;
        pageAdapter.setElementEditor(elementEditor);
        pageEditor.setPageAdapter(adapter);
    }

    @Override
    public void setPredictEnable(boolean enable) {
        if (pageAdapter != null) {
            pageAdapter.setPredictEnable(enable);
        }
    }

    @Override
    public void setSaveStatusListener(ISaveStatusListener l) {
        pageDataManager.setPageDataSavedListener(l);
    }

    @Override
    public void setSelectPage(int pagePos) {
        if (pageAdapter != null) {
            pageAdapter.setLayer(pagePos);
        }
    }

    @Override
    public void setSlideToAddListener(ISlideToAddListener listener) {
        pageAdapter.setSlideToAddListener(listener);
    }

    @Override
    public void showColorPicker(Handler handler, boolean isBackgroundPicker, int type) {
        ColorPicker.showColorPicker(handler, isBackgroundPicker, type, noteView.getActivity());
    }

    /**
     * Returns four values: the centre of the visible page area in unzoomed page units, then the
     * centre of the page view on screen. A visible centre of (400, 600) at zoom 2 gives (200,
     * 300). With no current layer all four stay 0, and with no page view both rects are empty.
     */
    @Override
    public int[] showImageStub() {
        int[] position = new int[4];
        Rect pageRect = new Rect();
        Rect screenRect = new Rect();
        LayerProvider currentLayer = pageAdapter.getCurrentLayer();
        if (currentLayer != null) {
            View hnPageView = currentLayer.getPageView();
            if (hnPageView != null) {
                hnPageView.getLocalVisibleRect(pageRect);
                hnPageView.getGlobalVisibleRect(screenRect);
            }
            float scaleValue = ZoomLayoutRegistry.getInstance().getZoom(noteId);
            position[0] = (int) (pageRect.centerX() / scaleValue);
            position[1] = (int) (pageRect.centerY() / scaleValue);
            position[2] = screenRect.centerX();
            position[3] = screenRect.centerY();
            currentLayer.getEditModeLayer().showImageStub(position[0], position[1]);
        }
        return position;
    }

    /**
     * Fills the same four-value layout as showImageStub: indices 0 and 1 come from the local
     * visible rect divided by zoom, indices 2 and 3 from the global visible rect, and the stub is
     * placed at the first pair.
     */
    @Override
    public int[] showMathStub() {
        int[] position = new int[4];
        LayerProvider currentLayer = pageAdapter.getCurrentLayer();
        if (currentLayer != null) {
            View provider = currentLayer.getPageView();
            Rect screenRect = new Rect();
            Rect pageRect = new Rect();
            if (provider != null) {
                provider.getLocalVisibleRect(screenRect);
                provider.getGlobalVisibleRect(pageRect);
            }
            float scaleValue = ZoomLayoutRegistry.getInstance().getZoom(noteId);
            position[0] = (int) (screenRect.centerX() / scaleValue);
            position[1] = (int) (screenRect.centerY() / scaleValue);
            position[2] = pageRect.centerX();
            position[3] = pageRect.centerY();
            currentLayer.getEditModeLayer().showMathStub(position[0], position[1]);
        }
        return position;
    }

    @Override
    public void startAllRecognizeTaskImmediately(String pageId) {
        if (pageAdapter != null) {
            pageAdapter.startAllRecognizeTaskImmediately(pageId);
        }
    }

    @Override
    public void startPartRecognizeTaskImmediately(String pageId) {
        if (pageAdapter != null) {
            pageAdapter.startPartRecognizeTaskImmediately(pageId);
        }
    }

    /**
     * Both indices are read before the data manager moves the page, so the later refresh covers
     * every position the move could shift. The changed pages are then saved, and the refresh and
     * scroll happen in that save's callback.
     */
    @Override
    public void switchPage(String srcPageId, String destPageId) {
        long startTime = System.currentTimeMillis();
        if (pageDataManager == null) {
            Logger.e(TAG, "switchPage: mPageDataManager == null");
            return;
        }
        ElementEditManager.getInstance().stopEditing(noteId);
        pageAdapter.updatePageDataList();
        int startPos = pageDataManager.getPageIndex(srcPageId);
        int endPos = pageDataManager.getPageIndex(destPageId);
        pageDataManager.switchPage(srcPageId, destPageId);
        pageDataManager.saveChangedPageData(null, res -> onSwitchPageDone(startTime, startPos, endPos, srcPageId, res));
    }
}
