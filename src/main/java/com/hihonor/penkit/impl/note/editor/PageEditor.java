/*
 * Renders pages held by a PageDataManager into bitmaps supplied by the caller, and answers
 * per-page queries. Each render draws two layers. First, one shared ElementEngine is sized to the
 * page and loaded with its elements, from in-memory sticker data or from storage, and draws them.
 * Second, handwriting strokes are loaded from the page's ent path once, cached on the PageData as
 * a StrokeBuffer, and drawn by an off-screen HnNoteWritingViewPhone sized to the bitmap.
 * renderPage also draws search-highlight rectangles when a search manager is set. clearPage and
 * getImageCount use the adapter, so setPageAdapter must be called before them.
 */
package com.hihonor.penkit.impl.note.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;

import sticker.model.StickerHelper;

import com.hihonor.featurelayer.sharedfeature.note.core.ISearchManager;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.hnpaint.paint.GraffitiFileManager;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;
import com.hihonor.penkit.impl.note.element.layer.ElementLayer;
import com.hihonor.penkit.impl.note.view.HnNoteWritingViewPhone;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.SearchLogUtils;
import com.hihonor.penkit.impl.utils.Utils;

import com.hihonor.penkit.impl.note.element.core.ElementType;

import java.util.ArrayList;
import java.util.List;

import ralletra.LayerProvider;
import ralletra.PageData;
import ralletra.PageDataManager;
import ralletra.PageRenderer;

/**
 * Editer for page
 */
public class PageEditor implements PageRenderer {

    private static final String TAG = "static";

    /**
     * Source of truth for page existence, page data and storage path; final and set once in the
     * constructor.
     */
    private final PageDataManager dataManager;
    private Context context;
    private GraffitiFileManager handWritingRenderer;
    /**
     * One engine reused for every render, which is why each render resets its bounds and reloads
     * all elements before drawing.
     */
    private ElementEngine pageElementDrawer;
    /**
     * Optional; when null, renders skip search data and highlights.
     */
    private ISearchManager searchManager;
    /**
     * Set only through setPageAdapter and used for clearing pages and counting live images.
     */
    private PageViewAdapterWrapper pageAdapter;

    public PageEditor(Context context, PageDataManager dataManager) {
        this.dataManager = dataManager;
        this.context = context;

        this.pageElementDrawer = new ElementEngine(context);
        this.handWritingRenderer = new GraffitiFileManager(this.context);
    }


    /**
     * Clear the PageData
     * @oaram pageId The pageID
     */
    @Override
    public void clearPage(String pageId) {
        // Ids unknown to the data manager are ignored and the adapter is not called.
        if (dataManager.hasPage(pageId)) {
            pageAdapter.clearPage(pageId);
        }
    }

    @Override
    public Bitmap renderPage(PageData page, RectF rect, Bitmap bitmap) {
        // A null page returns the caller's bitmap unchanged with nothing drawn.
        if (page == null) {
            return bitmap;
        }

        if (pageElementDrawer != null) {

            // The element layer is drawn only for pages the manager still knows; the handwriting
            // layer below is drawn either way.
            if (dataManager.hasPage(page.getPageId())) {

                float pageWidth = page.getWidth();
                float pageHeight = page.getHeight();

                // Both full and visible engine size are set to the page's dp size converted to
                // pixels, so the whole page is drawn.
                pageElementDrawer.getBounds().setSize(
                    Utils.dipToPx(context, pageWidth), Utils.dipToPx(context, pageHeight));
                pageElementDrawer.getBounds().setVisibleSize(
                    Utils.dipToPx(context, pageWidth), Utils.dipToPx(context, pageHeight));

                try {
                    StickerHelper element = page.getElementLayerInfo();
                    if (element != null) {
                        // In-memory element data takes precedence; the element file under the
                        // storage path is read only when it is absent.
                        pageElementDrawer.replaceAllElement(element);
                    } else {
                        pageElementDrawer.loadPage(page.getElementPath(), dataManager.getStoragePath());
                    }

                    if (searchManager != null) {
                        SearchLogUtils.debug(TAG, "get thumb img,text and pic");
                        // The page's search texts and picture ids are passed to the render call;
                        // without a search manager both arguments are null.
                        pageElementDrawer.render(bitmap, searchManager.getTextsForSearch(page.
                                    getPageId()),
                            searchManager.getPicIdsForSearch(page.getPageId()));
                    } else {
                        pageElementDrawer.render(bitmap, null, null);
                    }
                } catch (Exception e) {
                    // Any failure while loading or drawing elements is logged and swallowed, so
                    // the handwriting layer is still drawn onto the bitmap.
                    Logger.e(TAG, "getThumbnail failed");
                }
            }
        }

        StrokeBuffer mHandWriteBuffer = (StrokeBuffer) page.getStrokeBuffer();
        // Strokes are read from disk only when the page has no buffer, or a buffer without
        // strokes; the new buffer is stored on the page, so later renders reuse it.
        if (mHandWriteBuffer == null || mHandWriteBuffer.strokes == null) { // Firstly load handwriting data.
            String filePath = page.getEntPath();
            if ((handWritingRenderer != null)) {
                ArrayList strokes = (ArrayList) handWritingRenderer.loadStrokes(filePath);
                StrokeBuffer mBuffer = new StrokeBuffer();
                mBuffer.strokes = strokes;
                page.setStrokeBuffer(mBuffer);
            }
        }
        // A new view is built for every call and never attached to a window; it exists only to
        // draw strokes into the bitmap.
        HnNoteWritingViewPhone writingViewInThumbnail = new HnNoteWritingViewPhone(context);
        writingViewInThumbnail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        writingViewInThumbnail.setBackground(null);
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        // Exact specs force the view to the bitmap size; for example, a 300x400 bitmap gives a
        // view measured and laid out as (0, 0, 300, 400).
        int widthSpec = View.MeasureSpec.makeMeasureSpec(x, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(y, View.MeasureSpec.EXACTLY);
        writingViewInThumbnail.measure(widthSpec, heightSpec);
        writingViewInThumbnail.layout(0, 0, x, y);
        writingViewInThumbnail.release();
        writingViewInThumbnail.updateScrollLayout(0, y, false, x);
        // Reads the buffer back from the page, so strokes loaded just above are used.
        writingViewInThumbnail.loadBlob((StrokeBuffer) page.getStrokeBuffer());
        writingViewInThumbnail.drawBitmapScaled(bitmap, rect);

        if (searchManager != null) {
            SearchLogUtils.debug(TAG, "get thumb img,hand writing " + rect);
            // Handwriting search rectangles are drawn over the finished bitmap, scaled by a factor
            // derived from the bitmap width.
            List<RectF> volc = searchManager.getHandWritingRectListForSearch(page.getPageId());
            Canvas canvas = new Canvas(bitmap);
            float rateWidth = Utils.getHandWritingScale(bitmap.getWidth());
            Utils.drawRectToCanvas(context, canvas, volc, rateWidth);
        } else {
            SearchLogUtils.info(TAG, "mSearchManager is null");
        }
        return bitmap;
    }

    /**
     * get the each imageview count in Page
     *
     * @param pageId pageId
     * @return imageView count
     */
    @Override
    public int getImageCount(String pageId) {
        // An empty or null id counts as zero images.
        if (TextUtils.isEmpty(pageId)) {
            return 0;
        }

        // A live layer from the adapter takes precedence; if it exists but has no element layer,
        // the result is 0 without checking stored data.
        LayerProvider layerProvider = pageAdapter.getLayer(pageId);
        if (layerProvider != null) {
            ElementLayer imageElementLayer = layerProvider.getElementLayer();
            if (imageElementLayer != null) {
                return imageElementLayer.countElements(ElementType.IMAGE_VIEW);
            }

            return 0;
        }

        // With no live layer, the count comes from the stored page's sticker data, and a missing
        // page or missing sticker data gives 0.
        PageData pageData = dataManager.getPage(pageId);

        if (pageData == null) {
            return 0;
        }

        StickerHelper stickerHelper = pageData.getElementLayerInfo();

        if (stickerHelper == null) {
            return 0;
        }

        return stickerHelper.countType(2);
    }

    @Override
    public Bitmap getThumbnail(String pageId, RectF rect, Bitmap bitmap) {
        // An unknown id leaves data null, so renderPage returns the bitmap untouched.
        PageData data = null;
        if (dataManager.hasPage(pageId)) {
            data = dataManager.getPage(pageId);
        }
        return renderPage(data, rect, bitmap);
    }

    @Override
    public Bitmap renderThumbnail(PageData page, RectF rect, Bitmap bitmap) {
        // Runs the same element and handwriting steps as renderPage, but passes no search data and
        // draws no highlight rectangles.
        if (page == null) {
            return bitmap;
        }

        if (pageElementDrawer != null) {

            if (dataManager.hasPage(page.getPageId())) {
                float pageWidth = page.getWidth();
                float pageHeight = page.getHeight();

                pageElementDrawer.getBounds().setSize(
                    Utils.dipToPx(context, pageWidth), Utils.dipToPx(context, pageHeight));
                pageElementDrawer.getBounds().setVisibleSize(
                    Utils.dipToPx(context, pageWidth), Utils.dipToPx(context, pageHeight));

                try {
                    StickerHelper element = page.getElementLayerInfo();
                    if (element != null) {
                        pageElementDrawer.replaceAllElement(element);
                    } else {
                        pageElementDrawer.loadPage(page.getElementPath(), dataManager.getStoragePath());
                    }
                    pageElementDrawer.render(bitmap, null, null);
                } catch (Exception e) {
                    Logger.e(TAG, "getThumbnail failed");
                }
            }
        }

        StrokeBuffer mHandWriteBuffer = (StrokeBuffer) page.getStrokeBuffer();
        if (mHandWriteBuffer == null || mHandWriteBuffer.strokes == null) { // Firstly load handwriting data.
            String filePath = page.getEntPath();
            if ((handWritingRenderer != null)) {
                ArrayList strokes = (ArrayList) handWritingRenderer.loadStrokes(filePath);
                StrokeBuffer mBuffer = new StrokeBuffer();
                mBuffer.strokes = strokes;
                page.setStrokeBuffer(mBuffer);
            }
        }
        HnNoteWritingViewPhone writingViewInThumbnail = new HnNoteWritingViewPhone(context);
        writingViewInThumbnail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        writingViewInThumbnail.setBackground(null);
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(x, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(y, View.MeasureSpec.EXACTLY);
        writingViewInThumbnail.measure(widthSpec, heightSpec);
        writingViewInThumbnail.layout(0, 0, x, y);
        writingViewInThumbnail.release();
        writingViewInThumbnail.updateScrollLayout(0, y, false, x);
        writingViewInThumbnail.loadBlob((StrokeBuffer) page.getStrokeBuffer());
        writingViewInThumbnail.drawBitmapScaled(bitmap, rect);
        return bitmap;
    }

    @Override
    public boolean isChanged(String pageId) {
        // Always reports unchanged, whatever the id.
        return false;
    }

    @Override
    public boolean isEmpty(String pageId) {
        // A page counts as empty when it is unknown, has no PageData, or its ent path is null or
        // empty; element content is not considered.
        if (!dataManager.hasPage(pageId)) {
            return true;
        }

        PageData page = dataManager.getPage(pageId);

        if (page == null) {
            Log.e(TAG, "mDataManager.getPageDataByPageId(pageId) is null");
            return true;
        }
        if (page.getEntPath() != null) {
            return page.getEntPath().isEmpty();
        } else {
            return true;
        }
    }

    @Override
    public void setPageAdapter(PageViewAdapterWrapper pageAdapter) {
        this.pageAdapter = pageAdapter;
    }

    @Override
    public void setPageMark(String pageId, int page) {
        // Page marks are stored in the data manager.
        if (dataManager != null) {
            dataManager.setPageMark(pageId, page);
        }
    }

    @Override
    public void setSearchManager(ISearchManager mSearchManager) {
        this.searchManager = mSearchManager;
    }
}
