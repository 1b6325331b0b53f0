/*
 * Binds the pages of one note into a RecyclerView, giving each page a holder that stacks element,
 * handwriting, top element, edit mode, selection, laser and optional background layers inside a
 * page view, plus one trailing footer item used to slide in a new page. Bound page holders are
 * kept in a map keyed by page id, and tool, scroll, scale, search and note mode changes are
 * broadcast over that map. Page content is written back to the PageDataManager when a holder is
 * recycled, saved or queried. A page whose stroke buffer or element info is not yet in memory is
 * loaded asynchronously, and the page view's tag holds the pending PageLoadListener until the data
 * arrives. The adapter registers itself with ToolBoxParamsManager in its constructor and
 * unregisters when it is detached from the RecyclerView.
 */
package com.hihonor.penkit.impl.note.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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
import com.hihonor.featurelayer.sharedfeature.note.params.LaserMode;
import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;
import com.hihonor.featurelayer.sharedfeature.note.view.HnBackgroundView;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.ExIBackgroundAdapter;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.IBackgroundAdapter;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.IForegroundAdapter;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.OnScaleListener;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.OnScrollListener;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.featurelayer.sharedfeature.stylus.view.IPenColor;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.editor.ElementEditorImpl;
import com.hihonor.penkit.impl.note.element.layer.EditModeLayer;
import com.hihonor.penkit.impl.note.element.layer.ElementLayer;
import com.hihonor.penkit.impl.note.element.layer.NoteLayerMode;
import com.hihonor.penkit.impl.note.element.layer.TopElementLayer;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.impl.note.ScrollPageCallback;
import com.hihonor.penkit.impl.note.select.SelectLayer;
import com.hihonor.penkit.impl.note.view.FooterView;
import com.hihonor.penkit.impl.note.view.HnNoteWritingViewPhone;
import com.hihonor.penkit.impl.note.view.HnPageView;
import com.hihonor.penkit.impl.note.view.HorizontalFooterView;
import com.hihonor.penkit.impl.note.view.LaserViewPhone;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.SearchLogUtils;
import com.hihonor.penkit.impl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import sticker.model.StickerHelper;

import com.hihonor.penkit.impl.note.observer.ElementParamsObserver;
import com.hihonor.penkit.impl.note.observer.PaintParamsObserver;

import beltanix.Point2;

import ralletra.LayerProvider;
import ralletra.NoteCanvas;
import ralletra.NoteEditorView;
import ralletra.PageData;
import ralletra.PageDataLoadHelper;
import ralletra.PageDataManager;
import ralletra.PageLoadListener;

import app.page.PenEnginePoolHelper;

/**
 * Serves both as the RecyclerView adapter and as the NoteEditorView handed to the rest of the
 * editor. Most public methods either forward to pageDataManager or fan out over the holders map.
 */
public class NotePageAdapter extends RecyclerView.Adapter<NotePageAdapter.PageHolder> implements ZoomLayout.ZoomListener, ZoomLayout.ScrollListener, ElementParamsObserver, PaintParamsObserver,
        UndoRedoManager.UndoRedoActionListener, NoteEditorView {

    private static final String TAG = "import";

    private final Context context;

    private final String noteId;

    /**
     * Only page-type holders are put here, keyed by the page id they were last bound to; footer
     * holders are reached through currentHolder instead. Entries are added in onBindViewHolder and
     * removed in onViewRecycled or removePage, so the map lists the pages that currently own a
     * view.
     */
    private final Map<String, PageHolder> holders;

    /**
     * When true, the trailing footer item is laid out at page size and visible; when false, it is
     * shrunk to zero size and GONE. Changed by addPageView and reset.
     */
    protected boolean footerShown = false;
    /**
     * Set through setAnimateOnBind. While true, binding a page slides it in unless the footer is
     * shown, and the start of that animation clears the flag again.
     */
    protected boolean animateOnBind = false;
    private EnumNoteMode noteMode = EnumNoteMode.EDIT_ALL;
    private EnumTurnPageMode turnPageMode = EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY;
    private EnumReadingDirection readingDirection = EnumReadingDirection.TOP_TO_BOTTOM;
    protected NoteLayerMode layerMode = NoteLayerMode.DEFAULT;
    /**
     * Last zoom factor received from ZoomLayout. Pages bound later read it, so they appear at the
     * current zoom rather than at 1.
     */
    private float scale = 1f;
    /**
     * Page index requested through setLayer. While it is not -1, it overrides the visibility-based
     * choice in getCurrentPageId.
     */
    private int pendingPageIndex = -1;
    /**
     * Last non-laser pen parameters. onBindViewHolder reads them for every page without a null
     * check, so upDataPaintParams must deliver pen parameters before the first page is bound.
     */
    private PaintParams paintParams;
    /**
     * Laser parameters are kept apart from paintParams, so a laser update does not replace the pen
     * settings applied to handwriting.
     */
    private PaintParams laserParams;
    private ISearchManager searchManager;
    private String query;
    private ZoomLayout zoomLayout;
    /**
     * Holder of the trailing footer item, set each time a footer is bound. resetZoom,
     * isFooterReady, addPageView and reset act on it and do nothing while it is null.
     */
    private PageHolder currentHolder;
    private RecyclerView recyclerView;
    private String currentPageId;

    private int bindPosition;

    /**
     * MSG_CHECK_ZOOM is the handler message that re-runs flushInput, and CHECK_DELAY_MILLIS spaces
     * those retries. lastVisibleRect holds the RecyclerView's visible rect from the previous
     * stability check.
     */
    private final int MSG_CHECK_ZOOM = 1000;
    private final int CHECK_DELAY_MILLIS = 100;
    private Rect lastVisibleRect = new Rect();

    private IBackgroundAdapter backgroundAdapter;
    private IForegroundAdapter foregroundAdapter;
    private ICallBackManager callBackManager;
    private UndoRedoManager undoRedoTask;
    private IPenColor penColor;
    private ISlideToAddListener slideToAddListener;

    private OnCanvasTouchListener canvasTouchListener;
    private OnCanvasTouchMathListener canvasTouchMathListener;
    private OnDraftListener draftListener;
    private OnMathEditListener mathEditListener;
    private OnImageEditListener imageEditListener;
    private OnImageDragListener dragListener;
    private ElementEditorImpl elementEditor;
    private PageDataManager pageDataManager;

    /**
     * True between onScrollStart and onScrollEnd; exposed through isScrolling.
     */
    private boolean scrolling = false;

    /**
     * Registers this adapter for both element and paint parameter updates of the note, and makes
     * it the undo/redo action listener. The two parameter observers are removed again in
     * onDetachedFromRecyclerView.
     */
    public NotePageAdapter(Context context, String noteId, PageDataManager pagesManager, UndoRedoManager undoRedoTask, PenEnginePoolHelper penEnginePoolHelper, ZoomLayout zoomLayout) {
        this.holders = new HashMap<>();
        this.context = context;
        this.pageDataManager = pagesManager;
        this.noteId = noteId;
        this.zoomLayout = zoomLayout;
        ToolBoxParamsManager.getInstance().addElementParamsObserver(noteId, this);
        ToolBoxParamsManager.getInstance().addPaintParamsObserver(noteId, this);
        this.undoRedoTask = undoRedoTask;
        undoRedoTask.setUndoRedoActionListener(this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that isViewportStable can read the scroll state and visible rect; until the
        // adapter is attached, every stability check fails.
        this.recyclerView = recyclerView;
    }

    /**
     * Slides a freshly bound item in from its full width in the horizontal turn modes, and from
     * its full height in the others, over 500 ms. For a view 1080 px wide in TURN_HORIZONTALLY,
     * translationX runs from 1080 to 0.
     */
    private void animateSlideIn(View view) {
        final ObjectAnimator anim;
        if (turnPageMode == EnumTurnPageMode.TURN_HORIZONTALLY || turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY) {
            anim = ObjectAnimator.ofFloat(view, "translationX", view.getWidth(), 0);
        } else {
            anim = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        }
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Once this animation has started, later binds no longer animate.
                animateOnBind = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Rebinds every item after the slide has finished.
                notifyPagesChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.setInterpolator(AnimationUtils.loadInterpolator(view.getContext(), 34078893));
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Builds each item as a LinearLayout holding a FrameLayout with the page background, which
     * holds an HnPageView. The PageHolder constructor finds the page view as the first child of
     * the first child, so the page frame must be added before the holder is created; footer views
     * are inserted at index 0 only after that lookup. Type 2 stacks children vertically, type 3
     * horizontally, and type 1 keeps LinearLayout's default horizontal orientation.
     */
    @Override
    public PageHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LinearLayout itemContainer = new LinearLayout(viewGroup.getContext());
        LinearLayout.LayoutParams outLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemContainer.setGravity(Gravity.CENTER);
        if (type == 2) {
            itemContainer.setOrientation(LinearLayout.VERTICAL);
        } else if (type == 3) {
            itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        }
        itemContainer.setLayoutParams(outLayoutParams);

        final FrameLayout pageViewContainer = new FrameLayout(viewGroup.getContext());
        pageViewContainer.setBackgroundResource(R.drawable.bg_page);
        // Puts a 1 dp margin on every side of the page frame.
        final int spacing = Utils.dipToPx(context, 1);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.setMargins(spacing, spacing, spacing, spacing);
        pageViewContainer.setLayoutParams(containerLayoutParams);
        itemContainer.addView(pageViewContainer);

        final HnPageView page = new HnPageView(viewGroup.getContext(), noteId);
        page.setEnumNoteMode(noteMode);
        page.setCallBackManager(callBackManager);
        // The page view is first sized from the manager's default page size; onBindViewHolder
        // later applies the bound page's own size through setLayoutSize.
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(pageDataManager.getPageWidth(), pageDataManager.getPageHeight());
        page.setLayoutParams(lParam);
        pageViewContainer.addView(page);

        final PageHolder holder = new PageHolder(itemContainer, noteId, type);
        holder.editModeLayer.setLayerMode(layerMode);
        // Each holder gets its own background view holder when a background adapter is present.
        // Without one, backgroundViewHolder stays null and every background step is skipped.
        if (backgroundAdapter != null) {
            holder.setBackgroundViewHolder(backgroundAdapter.onCreateViewHolder(page));
        }
        return holder;
    }

    /**
     * Returns true only for a non-empty id whose index in the manager is 0, that is, the first
     * page. onViewRecycled uses it to decide whether to refresh the start page thumbnail.
     */
    private boolean hasPageData(final String pageId) {
        return pageDataManager != null && !TextUtils.isEmpty(pageId) && pageDataManager.getPageIndex(pageId) == 0;
    }

    /**
     * The apply helpers below match the BiConsumer shape that holders.forEach needs. Each scroll
     * or scale event therefore reaches the page view, writing view and laser view of every bound
     * page, and the scale variants also reach the edit mode layer.
     */
    private static void applyScrollStart(final String pageId, PageHolder holder) {
        holder.pageView.onScrollStart();
        holder.writingView.onScrollStart();
        holder.laserView.onScrollStart();
    }

    private static void applyScroll(String pageId, PageHolder holder) {
        holder.pageView.onScroll();
        holder.writingView.onScroll();
        holder.laserView.onScroll();
    }

    private static void applyScrollEnd(String pageId, PageHolder holder) {
        holder.pageView.onScrollEnd();
        holder.writingView.onScrollEnd();
        holder.laserView.onScrollEnd();
    }

    private static void applyScale(float scale, String pageId, PageHolder holder) {
        holder.pageView.onScale(scale);
        holder.writingView.onScale(scale);
        holder.editModeLayer.onScale(scale);
        holder.laserView.onScale(scale);
    }

    private static void applyScaleStart(final String pageId, PageHolder holder) {
        holder.pageView.onScaleStart();
        holder.writingView.onScaleStart();
        holder.editModeLayer.onScaleStart();
        holder.laserView.onScaleStart();
    }

    private static void applyScaleEnd(float scale, String pageId, PageHolder holder) {
        holder.pageView.onScaleEnd(scale);
        holder.writingView.onScaleEnd(scale);
        holder.editModeLayer.onScaleEnd(scale);
        holder.laserView.onScaleEnd(scale);
    }

    /**
     * Writes the holder's live state into pageDataManager: its strokes, its element layer info
     * and, when a background adapter is set, the path returned by update. A holder whose page view
     * tag is still a PageLoadListener is logged and skipped, because its views do not yet show the
     * loaded page.
     */
    private void loadPageDataIfNeeded(final String pageId, PageHolder holder) {
        if (holder.pageView.getTag() instanceof PageLoadListener) {
            Log.i(TAG, "updatePageDataList: Skip loading page, pageId: " + pageId);
            return;
        }
        final Object savedInfoData = holder.saveHandwriting();
        pageDataManager.putStrokeBuffer(pageId, (StrokeBuffer) savedInfoData);
        pageDataManager.setElementLayerInfo(pageId, holder.elementLayer.getElementLayerInfo());
        if (backgroundAdapter != null) {
            final String pdfPath = backgroundAdapter.update(pageId);
            pageDataManager.setBackgroundContent(pageId, pdfPath);
        }
    }

    /**
     * Passes needInvalidate = true, so the element, top element and writing layers redraw and the
     * background refreshes as well.
     */
    private void showSearchResultForPage(final String pageId, PageHolder holder) {
        applySearchResult(pageId, holder, true, false);
    }

    private static void applyLayerMode(NoteLayerMode mode, String pageId, PageHolder holder) {
        holder.editModeLayer.setLayerMode(mode);
    }

    /**
     * Pen type, stroke, color index and action come from params, while the color comes from the
     * paintParams field. upDataPaintParams assigns that field to the same object just before it
     * broadcasts, so both sources agree on that path. The pen action, lasso type and lasso mode
     * also go to the page view and its select layer.
     */
    private void applyPaintParams(PaintParams params, String pageId, PageHolder holder) {
        holder.writingView.setPaintParams(
                params.getPenType(), params.getStroke(), paintParams.getColor(), params.getColorIndex(), params.getPenAction());
        holder.pageView.setToolAction(params.getPenAction());
        holder.pageView.setLassoType(params.getLassoType());
        holder.pageView.getSelectLayer().setLassoType(params.getLassoType());
        holder.pageView.getSelectLayer().setLassoMode(params.getLassoMode());
    }

    /**
     * Runs when the async load requested for a bound holder delivers its data. It first stores the
     * loaded strokes and element info in the manager, then clears the tag so the page counts as
     * loaded for getPage, isPageLoadFinished and recycling. Strokes are loaded into the view only
     * when the buffer holds at least one stroke, and element info only when it is non-null. Search
     * highlights are then applied without invalidating, while the background is still refreshed.
     */
    private void bindLoadedPage(final String pageId, PageHolder holder, PageData pageData) {
        pageDataManager.putStrokeBuffer(pageId, (StrokeBuffer) pageData.getStrokeBuffer());
        pageDataManager.setElementLayerInfo(pageId, pageData.getElementLayerInfo());
        holder.pageView.setTag(null);
        if (pageData.getStrokeBuffer() != null && ((StrokeBuffer) pageData.getStrokeBuffer()).strokes.size() > 0) {
            holder.loadHandwriting(pageData.getStrokeBuffer());
        }
        if (pageData.getElementLayerInfo() != null) {
            holder.elementLayer.replaceByLayerInfo(pageData.getElementLayerInfo());
        }
        applySearchResult(pageId, holder, false, true);
    }

    /**
     * Finger input is enabled in every note mode except EDIT_BY_PEN.
     */
    private void applyNoteMode(String pageId, PageHolder holder) {
        holder.pageView.setEnumNoteMode(noteMode);
        holder.writingView.setSupportFinger(noteMode != EnumNoteMode.EDIT_BY_PEN);
    }

    private void bindDragListener(String pageId, PageHolder holder) {
        setDragListenerToPageView(holder);
    }

    /**
     * Sends this page's search hits to each layer: matched text and picture ids to the element
     * layer, handwriting rects to the writing view, and PDF rects to the background view.
     * needInvalidate redraws the element, top element and writing layers, and the background
     * refreshes when either flag is set. For example, bindLoadedPage passes (false, true), so only
     * the background refreshes. Nothing happens while no search manager is set.
     */
    private void applySearchResult(final String pageId, final PageHolder holder, boolean needInvalidate, boolean needRefreshBackground) {
        if (searchManager == null) {
            Log.i(TAG, "show search result error");
            return;
        }
        SearchLogUtils.info(TAG, "page id is:" + pageId);
        if (holder.elementLayer != null) {
            holder.elementLayer.setIgnoredIds(
                    searchManager.getTextsForSearch(pageId), searchManager.getPicIdsForSearch(pageId));
            if (needInvalidate) {
                holder.elementLayer.invalidate();
                holder.topElementLayer.invalidate();
            }
        }
        if (holder.writingView != null) {
            holder.writingView.setSearchRect(searchManager.getHandWritingRectListForSearch(pageId));
            if (needInvalidate) {
                holder.writingView.invalidate();
            }
        }
        if (holder.backgroundViewHolder != null) {
            HnBackgroundView hnBackgroundView = holder.backgroundViewHolder.getHnBackgroundView();
            if (hnBackgroundView != null) {
                hnBackgroundView.setSearchRectAndRefresh(searchManager.getPdfRectListForSearch(pageId), needInvalidate || needRefreshBackground);
            }
        }
    }

    /**
     * Shows or hides the laser view of every bound page according to layerMode.
     */
    private void refreshAllLaserVisibility() {
        if (holders != null) {
            holders.forEach(this::refreshLaserVisibility);
        }
    }

    private void refreshLaserVisibility(final String pageId, PageHolder holder) {
        updateLaserVisibility(holder);
    }

    /**
     * Does nothing while no drag listener is set, so a page bound before setDragListener receives
     * one only when setDragListener broadcasts over the bound holders. Drag events are reported
     * with the page id the holder carries at the moment of the event, because the lambda reads
     * that id through the holder.
     */
    private void setDragListenerToPageView(final PageHolder holder) {
        if (dragListener == null) {
            return;
        }
        holder.pageView.setOnDragListener((view, dragEvent) -> onPageDrag(holder, view, dragEvent));
    }

    private boolean onPageDrag(PageHolder holder, View view, DragEvent dragEvent) {
        return dragListener.onDrag(holder.getPageId(), dragEvent);
    }

    /**
     * In LASER layer mode the laser view is only made visible; in any other mode it is cleared
     * first and then set GONE.
     */
    private void updateLaserVisibility(final PageHolder holder) {
        if (holder != null) {
            if (layerMode == NoteLayerMode.LASER) {
                holder.laserView.setVisibility(View.VISIBLE);
            } else {
                holder.laserView.clear();
                holder.laserView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A pen action of 5 selects line mode, and any other value selects dot mode. onBindViewHolder
     * makes the same choice from laserParams for pages bound later.
     */
    private static void applyLaserParams(PaintParams params, final String pageId, PageHolder holder) {
        if (params.getPenAction() == 5) {
            holder.laserView.setLaserMode(LaserMode.LASER_LINE);
        } else {
            holder.laserView.setLaserMode(LaserMode.LASER_DOT);
        }
        holder.laserView.setLaserColor(params.getColor());
    }

    /**
     * Sets the item's layout params from the turn mode before branching on the holder type. Paged
     * modes fill both axes, CONTINUOUS_TURN_HORIZONTALLY fills both only for a one-page note and
     * otherwise wraps the width, and the continuous vertical mode keeps MATCH_PARENT by
     * WRAP_CONTENT. Page holders (type 1) are then configured and loaded, while footer holders
     * (types 2 and 3) become currentHolder and are shown or collapsed according to footerShown.
     */
    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder, position: " + position);
        bindPosition = position;
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (turnPageMode == EnumTurnPageMode.TURN_HORIZONTALLY ||
                turnPageMode == EnumTurnPageMode.TURN_VERTICALLY) {
            contentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY &&
                pageDataManager.size() == 1) {
            contentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY &&
                pageDataManager.size() != 1) {
            contentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        holder.itemView.setLayoutParams(contentParams);

        if (holder.pageType == 1) {
            // Runs before the page data lookup, so it happens even when the position has no page
            // data and the method returns early.
            holder.writingView.release();
            final PageData pageData = pageDataManager.getPageAt(position);
            if (pageData == null) {
                return;
            }
            // The slide-in applies only while the footer is hidden, and it starts before the rest
            // of the bind has run.
            if (!footerShown && animateOnBind) {
                animateSlideIn(holder.itemView);
            }
            HnPageView pageView = holder.pageView;
            if (pageView == null) {
                Logger.e(TAG, "pageView == null");
                return;
            }
            // The grandparent of the page view is the item's LinearLayout built in
            // onCreateViewHolder. Its height fills the parent for the only page of a one-page note
            // and in paged or horizontal modes, and wraps the content for pages in the continuous
            // vertical list.
            if (pageView.getParent() != null && pageView.getParent().getParent() instanceof ViewGroup) {
                ViewGroup cardView = (ViewGroup) pageView.getParent().getParent();
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                if (layoutParams != null) {
                    if ((position == 0 && pageDataManager.size() == 1) || turnPageMode == EnumTurnPageMode.TURN_HORIZONTALLY ||
                            turnPageMode == EnumTurnPageMode.TURN_VERTICALLY ||
                            turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY) {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    cardView.setLayoutParams(layoutParams);
                }
            }
            updateLaserVisibility(holder);
            applyNoteMode(pageData.getPageId(), holder);
            pageView.setReadingDirection(readingDirection);
            pageView.setPageDirection(pageData.getDirection());

            // Page sizes are stored in dp and converted to px here, and the same px values size
            // the writing view's scroll layout. At a density of 2, a 400 x 600 dp page becomes 800
            // x 1200 px.
            int pageViewWidth = Utils.dipToPx(context, pageData.getWidth());
            int pageViewHeight = Utils.dipToPx(context, pageData.getHeight());
            pageView.setLayoutSize(pageViewWidth, pageViewHeight);
            // Applying the current scale and a scroll end here brings a recycled view in line with
            // the zoom reached while it was off screen.
            pageView.onScaleEnd(scale);
            pageView.refreshPageNum(position, pageDataManager.size());
            pageView.onScrollEnd();
            Log.d(TAG, "onBindViewHolder, mLayerMode: " + layerMode);
            holder.editModeLayer.setLayerMode(layerMode);

            // The page id goes to the holder (and through setPageId to its edit mode and select
            // layers), to the writing view and to the element layer before any content is loaded.
            String pageId = pageData.getPageId();
            holder.setPageId(pageId);
            holder.writingView.setPageId(pageId);
            holder.elementLayer.setPageId(pageId);
            holder.writingView.updateScrollLayout(0, pageViewHeight, false, pageViewWidth);
            holder.laserView.setLaserScale(scale);

            // Makes the same choice as applyLaserParams, so pages bound after a laser change pick
            // it up. Without laserParams, the laser view keeps its current settings.
            if (laserParams != null) {
                holder.laserView.setLaserColor(laserParams.getColor());
                if (laserParams.getPenAction() == 5) {
                    holder.laserView.setLaserMode(LaserMode.LASER_LINE);
                } else {
                    holder.laserView.setLaserMode(LaserMode.LASER_DOT);
                }
            }

            // The canvas touch listener is attached only in IMAGE_VIEW layer mode; the other
            // listeners are attached whenever they are set. None of them is removed here, so a
            // recycled holder keeps the listeners from its previous bind.
            if (canvasTouchListener != null && layerMode == NoteLayerMode.IMAGE_VIEW) {
                holder.getEditModeLayer().setOnCanvasTouchListener(canvasTouchListener);
            }

            if (canvasTouchMathListener != null) {
                holder.getEditModeLayer().setOnCanvasTouchMathListener(canvasTouchMathListener);
            }

            if (imageEditListener != null) {
                holder.getElementLayer().getElementEngine().setOnImageEditListener(imageEditListener);
            }

            if (mathEditListener != null) {
                holder.getElementLayer().getElementEngine().setOnMathEditListener(mathEditListener);
            }

            if (draftListener != null) {
                holder.getElementLayer().getFloatElementManager().getDraftManager().setDraftListener(draftListener);
            }

            setDragListenerToPageView(holder);
            holder.writingView.setPaintParams(paintParams.getPenType(), paintParams.getStroke(),
                    paintParams.getColor(), paintParams.getColorIndex(), paintParams.getPenAction());
            final StrokeBuffer strokeBuffer = (StrokeBuffer) pageData.getStrokeBuffer();
            final StickerHelper model = pageData.getElementLayerInfo();
            // Content is used directly only when both the stroke buffer and the element info are
            // already in memory. If either one is missing, the whole page is loaded from a copy of
            // its PageData, and bindLoadedPage fills the views later.
            if (strokeBuffer != null && model != null) {
                holder.loadHandwriting(strokeBuffer);
                holder.elementLayer.replaceByLayerInfo(model);
                applySearchResult(pageId, holder, false, false);
            } else {
                // Load the page asynchronously; the tag marks the page as still loading
                PageDataLoadHelper helper = pageDataManager.getLoadHelper();
                final PageLoadListener pageLoadListener = (data) -> bindLoadedPage(pageId, holder, data);
                holder.pageView.setTag(pageLoadListener);
                helper.requestLoad(pageData.copy(), pageLoadListener);
            }
            // The holder is registered in both branches, so broadcasts and lookups reach a page
            // even while it is still loading; callers tell the two states apart by the page view
            // tag.
            holders.put(pageId, holder);
            if (backgroundAdapter != null) {
                IBackgroundAdapter.ViewHolder backgroundViewHolder = holder.getBackgroundViewHolder();
                backgroundAdapter.onBindViewHolder(backgroundViewHolder, pageId);
            }
        } else if (holder.pageType == 2) {
            // Footer holders are never added to holders, so scroll, scale and recycling broadcasts
            // skip them, and currentHolder is their only reference.
            currentHolder = holder;
            if (footerShown) {
                holder.itemView.setVisibility(View.VISIBLE);
                int pageViewWidth = Utils.dipToPx(context, pageDataManager.getPageWidth());
                int pageViewHeight = Utils.dipToPx(context, pageDataManager.getPageHeight());
                holder.pageView.setLayoutSize(pageViewWidth, pageViewHeight);
                holder.footer.setScale(scale);
            } else {
                // A zero layout size together with GONE collapses the footer so that it takes no
                // space in the list.
                holder.pageView.setLayoutSize(0, 0);
                holder.itemView.setVisibility(View.GONE);
            }
            // In TURN_VERTICALLY, the footer replaces the MATCH_PARENT height set at the start of
            // the bind with WRAP_CONTENT.
            if (turnPageMode == EnumTurnPageMode.TURN_VERTICALLY) {
                contentParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.itemView.setLayoutParams(contentParams);
            }
            if (backgroundAdapter != null) {
                IBackgroundAdapter.ViewHolder backgroundViewHolder = currentHolder.getBackgroundViewHolder();
                // The footer's background holder is bound with a null page id.
                backgroundAdapter.onBindViewHolder(backgroundViewHolder, null);
            }
            holder.footer.setExpanded(footerShown);
        } else if (holder.pageType == 3) {
            currentHolder = holder;
            if (footerShown) {
                holder.itemView.setVisibility(View.VISIBLE);
                int pageViewWidth = Utils.dipToPx(context, pageDataManager.getPageWidth());
                int pageViewHeight = Utils.dipToPx(context, pageDataManager.getPageHeight());
                holder.pageView.setLayoutSize(pageViewWidth, pageViewHeight);
                holder.horizontalFooter.applyScale(scale, 0);
            } else {
                holder.pageView.setLayoutSize(0, 0);
                holder.itemView.setVisibility(View.GONE);
            }
            if (backgroundAdapter != null) {
                IBackgroundAdapter.ViewHolder backgroundViewHolder = currentHolder.getBackgroundViewHolder();
                backgroundAdapter.onBindViewHolder(backgroundViewHolder, null);
            }
            // The horizontal footer wraps its width and fills the height here, replacing the
            // params set at the start of the bind.
            contentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.horizontalFooter.setFooterVisible(footerShown);
            holder.itemView.setLayoutParams(contentParams);
        }
    }

    @Override
    public boolean onFailedToRecycleView(PageHolder holder) {
        Log.d(TAG, "onFailedToRecycleView");
        return super.onFailedToRecycleView(holder);
    }

    /**
     * Each scroll and scale callback from ZoomLayout is passed to every bound page, and then to
     * the background adapter when one is set.
     */
    @Override
    public void onScroll() {
        holders.forEach(NotePageAdapter::applyScroll);
        OnScrollListener adapter = backgroundAdapter;
        if (adapter != null) {
            adapter.onScroll();
        }
    }

    @Override
    public void onScrollStart() {
        scrolling = true;
        holders.forEach(NotePageAdapter::applyScrollStart);
        OnScrollListener adapter = backgroundAdapter;
        if (adapter != null) {
            adapter.onScrollStart();
        }
    }

    @Override
    public void onScrollEnd() {
        // Leaves the scrolling state before notifying the pages, and finally asks flushInput to
        // report the settled zoom to the background.
        scrolling = false;
        holders.forEach(NotePageAdapter::applyScrollEnd);
        OnScrollListener adapter = backgroundAdapter;
        if (adapter != null) {
            adapter.onScrollEnd();
        }
        flushInput();
    }

    @Override
    public void onScaleStart() {
        holders.forEach(NotePageAdapter::applyScaleStart);
        OnScaleListener adapter = backgroundAdapter;
        if (adapter != null) {
            adapter.onScaleStart();
        }
    }

    @Override
    public void onScale(float scaleFactor) {
        // The factor is stored first, so pages bound during the gesture use the new value.
        scale = scaleFactor;
        holders.forEach((key, value) -> applyScale(scaleFactor, key, value));
        OnScaleListener adapter = backgroundAdapter;
        if (adapter != null) {
            adapter.onScale(scaleFactor);
        }
    }

    @Override
    public void onScaleEnd(float scaleFactor) {
        scale = scaleFactor;
        holders.forEach((key, value) -> applyScaleEnd(scaleFactor, key, value));
        OnScaleListener adapter = backgroundAdapter;
        if (adapter != null) {
            adapter.onScaleEnd(scaleFactor);
        }
        // After a zoom gesture, the background is told the final zoom once the viewport settles,
        // and the page number labels are redrawn.
        flushInput();
        refreshPageNumbers();
    }

    /**
     * Holders that are not in the map, such as footers or pages dropped by removePage, are left
     * untouched. For a page still loading, the request is cancelled with the same listener that
     * was registered, and the tag is cleared. Otherwise the view's strokes and element info are
     * written back to the manager, and for the first page the start thumbnail is refreshed as
     * well. In both cases the page is then removed from the map.
     */
    @Override
    public void onViewRecycled(PageHolder holder) {
        if (!holders.containsValue(holder)) {
            return;
        }
        String pageId = holder.getPageId();
        Object pageLoadTag = holder.pageView.getTag();
        if (pageLoadTag instanceof PageLoadListener) {
            PageDataLoadHelper helper = pageDataManager.getLoadHelper();
            helper.cancelLoad(pageId, (PageLoadListener) pageLoadTag);
            holder.pageView.setTag(null);
        } else {
            final Object savedInfoData = holder.saveHandwriting();
            pageDataManager.putStrokeBuffer(pageId, (StrokeBuffer) savedInfoData);
            pageDataManager.setElementLayerInfo(pageId, holder.elementLayer.getElementLayerInfo());
            if (this.hasPageData(pageId)) {
                pageDataManager.updateStartPageThumbnail(pageId, (StrokeBuffer) savedInfoData);
            }
        }
        if (backgroundAdapter != null) {
            IBackgroundAdapter.ViewHolder backgroundViewHolder = holder.getBackgroundViewHolder();
            backgroundAdapter.onRecycler(pageId, backgroundViewHolder);
        }
        holders.remove(pageId);
        super.onViewRecycled(holder);
    }

    /**
     * Returns the writing view of a bound page, or null when the page has no bound view.
     */
    @Override
    public NoteCanvas getCanvas(String pageId) {
        PageHolder holder = holders.get(pageId);
        return holder == null ? null : holder.writingView;
    }

    /**
     * Builds a new list of the bound page holders in HashMap order, which is not page order.
     */
    @Override
    public List<LayerProvider> getLayers() {
        List<LayerProvider> layers = new ArrayList<>();
        holders.forEach((key, value) -> layers.add(value));
        return layers;
    }

    /**
     * Picks the bound page with the largest visible height in vertical modes, or the largest
     * visible width in horizontal modes, measured with getGlobalVisibleRect. Views whose screen
     * location is exactly (0, 0) are skipped, and ties keep the first page seen in HashMap order.
     * When no page qualifies, the id chosen by an earlier call is returned. For example, visible
     * heights of 300 and 900 px make the second page current.
     */
    @Override
    public String getCurrentPageId() {
        Rect currentRect = new Rect(0, 0, 0, 0);
        holders.forEach(new BiConsumer<String, PageHolder>() {
            @Override
            public void accept(String key, PageHolder value) {
                Rect visibleRect = new Rect();
                int[] position = new int[2];
                value.pageView.getLocationOnScreen(position);
                boolean isVisible = value.pageView.getGlobalVisibleRect(visibleRect);
                if (position[0] == 0 && position[1] == 0) {
                    return;
                }

                if (turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY ||
                        turnPageMode == EnumTurnPageMode.TURN_VERTICALLY) {
                    if (isVisible && visibleRect.height() > currentRect.height()) {
                        currentPageId = key;
                        currentRect.set(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
                        Log.d(TAG, "accept: " + currentRect.toString());
                    }
                } else {
                    if (isVisible && visibleRect.width() > currentRect.width()) {
                        currentPageId = key;
                        currentRect.set(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
                        Log.d(TAG, "accept: " + currentRect.toString());
                    }
                }

            }
        });
        // pendingPageIndex is not cleared here, so once it is set it decides the result until
        // setLayer is called with -1.
        if (pendingPageIndex != -1 && pageDataManager != null) {
            currentPageId = pageDataManager.getPageIdAt(pendingPageIndex);
        }
        return currentPageId == null ? "" : currentPageId;
    }

    @Override
    public boolean isFooterShown() {
        return footerShown;
    }

    @Override
    public void setLayer(int index) {
        pendingPageIndex = index;
    }

    /**
     * Returns page.copy() rather than the stored object. For a bound page that has finished
     * loading, the live strokes, element info and background content are first written into the
     * manager and the copy is taken again. A page that is still loading, or not bound at all,
     * yields the stored data as it is.
     */
    @Override
    public PageData getPage(String pageId) {
        PageData page = pageDataManager.getPage(pageId);
        if (page == null) {
            return null;
        }
        PageData pageDelta = page.copy();
        if (holders.containsKey(pageId)) {
            PageHolder holder = holders.get(pageId);
            if (holder == null || holder.pageView.getTag() != null) {
                return pageDelta;
            }
            final Object savedInfoData = holder.saveHandwriting();
            pageDataManager.putStrokeBuffer(pageId, (StrokeBuffer) savedInfoData);
            pageDataManager.setElementLayerInfo(pageId, holder.elementLayer.getElementLayerInfo());
            if (backgroundAdapter != null) {
                final String pdfPath = backgroundAdapter.update(pageId);
                pageDataManager.setBackgroundContent(pageId, pdfPath);
            }
            pageDelta = page.copy();
        } else {
            Logger.e(TAG, "getCurrentPageData: mBindingViewHolder not has pageId");
        }
        return pageDelta;
    }

    /**
     * Does nothing when no data manager is set.
     */
    @Override
    public void saveChangedPageData(Point2 position, Consumer<Integer> callback) {
        if (pageDataManager != null) {
            pageDataManager.saveChangedPageData(position, callback);
        }
    }

    /**
     * The viewport counts as stable when the RecyclerView is idle and its local visible rect
     * equals the rect from the previous call. Each call stores the new rect, so two calls with no
     * change between them are needed. The first call after a reset compares against an empty rect
     * and fails unless the visible rect itself is empty.
     */
    private boolean isViewportStable() {
        if (recyclerView == null || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return false;
        }
        final Rect visibleRect = new Rect();
        recyclerView.getLocalVisibleRect(visibleRect);
        boolean isStable = visibleRect.equals(lastVisibleRect);
        lastVisibleRect = visibleRect;
        return isStable;
    }

    /**
     * Main-thread handler whose only message re-runs flushInput. releaseEngine clears its queue
     * and sets it to null, after which flushInput returns at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CHECK_ZOOM) {
                flushInput();
            }
        }
    };

    /**
     * Acts only when the background adapter is an ExIBackgroundAdapter. Once the viewport is
     * stable, lastVisibleRect is reset so that the next flush again needs two matching samples.
     * For example, at scroll end with lastVisibleRect empty, the first check fails and stores the
     * rect, and the retry 100 ms later finds it unchanged and reports.
     */
    @Override
    public void flushInput() {
        if (handler == null || !(backgroundAdapter instanceof ExIBackgroundAdapter)) {
            return;
        }
        // Retry later until the visible area stops changing
        if (!isViewportStable()) {
            handler.removeMessages(MSG_CHECK_ZOOM);
            handler.sendEmptyMessageDelayed(MSG_CHECK_ZOOM, CHECK_DELAY_MILLIS);
            return;
        }
        handler.removeMessages(MSG_CHECK_ZOOM);
        if (pageDataManager != null) {
            lastVisibleRect = new Rect();
            try {
                // The zoom values come from the ZoomLayout registered for the manager's engine
                // uuid, not from the zoomLayout field. Any RuntimeException raised while reading
                // or reporting them is logged and dropped.
                ZoomLayout zoomLayout = ZoomLayoutRegistry.getInstance().getZoomLayout(
                        pageDataManager.getEngineUuid());
                float currentZoom = zoomLayout.getCurrentZoom();
                float minZoom = zoomLayout.getZoom();
                ((ExIBackgroundAdapter) backgroundAdapter).onChangeStop(currentZoom, minZoom);
            } catch (RuntimeException runtimeException) {
                Logger.e(TAG, "onChangeStop error");
            }
        }

    }

    /**
     * Refreshes only the first page's thumbnail: from its live strokes when that page is bound,
     * and with a null buffer otherwise.
     */
    @Override
    public void flushLayers() {
        final String pageId = pageDataManager.getPageIdAt(0);
        if (!holders.containsKey(pageId)) {
            pageDataManager.updateStartPageThumbnail(pageId, null);
            return;
        }
        final Object pageData = holders.get(pageId).saveHandwriting();
        pageDataManager.updateStartPageThumbnail(pageId, (StrokeBuffer) pageData);
    }

    /**
     * Ignores an empty id; the visibility flag is passed to the manager as the page's changed
     * state.
     */
    @Override
    public void setPageVisible(final String pageId, boolean visible) {
        if (pageDataManager == null || TextUtils.isEmpty(pageId)) {
            return;
        }
        pageDataManager.setPageChangedState(pageId, visible);
    }

    @Override
    public void notifyPageRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public PageDataManager getDataManager() {
        return pageDataManager;
    }

    @Override
    public void setDataManager(PageDataManager pageDataManager) {
        this.pageDataManager = pageDataManager;
    }

    @Override
    public void setPredictEnable(boolean enable) {

    }

    @Override
    public void setPressureSensitivity(float sensitivity) {

    }

    @Override
    public void setRecognizeShapeEnable(boolean enable) {

    }

    @Override
    public void setAnimateOnBind(boolean enabled) {
        this.animateOnBind = enabled;
    }

    @Override
    public void setPenColorImpl(IPenColor penColor) {
        this.penColor = penColor;
    }

    @Override
    public void setScrollPageCallback(ScrollPageCallback callback) {

    }

    @Override
    public void startPartRecognizeTaskImmediately(String key) {

    }

    @Override
    public void startAllRecognizeTaskImmediately(String key) {

    }

    /**
     * Clears only a bound page, and the emptied stroke data is written straight back to the
     * manager. The element layer info is left as it is.
     */
    @Override
    public void clearPage(final String pageId) {
        if (holders.containsKey(pageId)) {
            holders.get(pageId).writingView.clearAllStrokes();
            Object saveObj = holders.get(pageId).saveHandwriting();
            pageDataManager.putStrokeBuffer(pageId, (StrokeBuffer) saveObj);
        }
    }

    /**
     * Saves every bound, fully loaded page into the manager through loadPageDataIfNeeded.
     */
    @Override
    public void updatePageDataList() {
        holders.forEach((key, value) -> loadPageDataIfNeeded(key, value));
    }

    /**
     * Outside READ_ONLY, one extra item is counted for the footer after the last page. With 5
     * pages the list has 6 items, and position 5 is the footer.
     */
    @Override
    public int getPageCount() {
        if (noteMode == EnumNoteMode.READ_ONLY) {
            return pageDataManager.size();
        }
        return pageDataManager.size() + 1;
    }

    @Override
    public int getItemCount() {
        return getPageCount();
    }

    /**
     * Only forgets the holder: the view is not saved, and a later onViewRecycled for it skips all
     * write-back because the holder is no longer in the map.
     */
    @Override
    public void removePage(String pageId) {
        if (holders.containsKey(pageId)) {
            holders.remove(pageId);
        }
    }

    @Override
    public void notifyPageInserted(int position) {
        notifyItemInserted(position);
    }

    @Override
    public void setSearchManager(ISearchManager mSearchManager) {
        this.searchManager = mSearchManager;
    }

    /**
     * Redraws search highlights on every bound page. Pages bound later receive them from
     * onBindViewHolder or bindLoadedPage.
     */
    @Override
    public void showSearchResult() {
        if (searchManager == null) {
            SearchLogUtils.error(TAG, "mSearchManager is null");
            return;
        }
        holders.forEach((key, value) -> showSearchResultForPage(key, value));
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
        notifyDataSetChanged();
    }

    /**
     * Stores the layer mode first, because updateLaserVisibility reads the field, then updates the
     * laser views and edit mode layers of the bound pages. Pages bound later read layerMode in
     * onBindViewHolder.
     */
    @Override
    public void upDataElementParams(NoteLayerMode mode) {
        this.layerMode = mode;
        refreshAllLaserVisibility();
        holders.forEach((key, value) -> applyLayerMode(mode, key, value));
    }

    @Override
    public void setForegroundAdapter(IForegroundAdapter adapter) {
        this.foregroundAdapter = adapter;
    }

    @Override
    public void setBackgroundAdapter(IBackgroundAdapter adapter) {
        this.backgroundAdapter = adapter;
    }

    @Override
    public void setCallBackManager(ICallBackManager callBackManager) {
        this.callBackManager = callBackManager;
    }

    /**
     * Pen type 6 is routed to the laser parameters and leaves paintParams untouched. Every other
     * pen type replaces paintParams and is applied to all bound pages.
     */
    @Override
    public void upDataPaintParams(PaintParams params) {
        if (params.getPenType() == 6) {
            handleLaserParamsUpdate(params);
        } else {
            this.paintParams = params;
            holders.forEach((key, value) -> applyPaintParams(params, key, value));
        }
    }

    @Override
    public void setDeleteAndFillState(boolean isDelete, boolean isFill) {

    }

    @Override
    public void setEraseMarkOnly(boolean eraseMarkOnly) {

    }

    /**
     * Sums the stored heights of all pages before pageNo, skipping ids that have no page data. The
     * result uses the units of PageData.getHeight, which onBindViewHolder treats as dp. For
     * example, heights of 800 and 900 give 1700 for pageNo 2, and pageNo 0 gives 0.
     */
    @Override
    public int getPageOffset(int pageNo) {
        if (pageDataManager == null) {
            return 0;
        }
        if (pageNo == 0) {
            return 0;
        }
        int layerIndex = 0;
        for (int i = 0; i < pageNo; i++) {
            String pageId = pageDataManager.getPageIdAt(i);
            final PageData pageData = pageDataManager.getPage(pageId);
            if (pageData == null) {
                continue;
            }
            layerIndex += pageData.getHeight();
        }
        return layerIndex;
    }

    private void handleLaserParamsUpdate(PaintParams params) {
        this.laserParams = params;
        holders.forEach((key, value) -> applyLaserParams(params, key, value));
    }

    /**
     * Sets the footer's progress to how much of the footer item is visible: its visible height in
     * vertical modes and its visible width otherwise. Nothing happens when no footer is bound or
     * when the footer view sits at screen position (0, 0).
     */
    @Override
    public void resetZoom() {
        if (currentHolder != null) {
            int[] position = new int[2];
            if (turnPageMode == EnumTurnPageMode.TURN_VERTICALLY ||
                    turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
                currentHolder.footer.getLocationOnScreen(position);
            } else {
                currentHolder.horizontalFooter.getLocationOnScreen(position);
            }

            if (position[0] == 0 && position[1] == 0) {
                return;
            }

            Rect visibleRect = new Rect();
            currentHolder.itemView.getLocalVisibleRect(visibleRect);
            if (turnPageMode == EnumTurnPageMode.TURN_VERTICALLY ||
                    turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
                currentHolder.footer.setProgress(visibleRect.height());
            } else {
                currentHolder.horizontalFooter.setProgress(visibleRect.width());
            }
        }

    }

    // 1: page, 2: vertical footer, 3: horizontal footer
    @Override
    public int getItemViewType(int position) {
        // Every position at or past the page count is the footer, and its type follows the axis of
        // the turn mode. For example, with 3 pages in CONTINUOUS_TURN_VERTICALLY, position 3 gives
        // type 2.
        if (position >= pageDataManager.size() &&
                (turnPageMode == EnumTurnPageMode.TURN_VERTICALLY ||
                        turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY)) {
            return 2;
        }
        if (position >= pageDataManager.size() &&
                (turnPageMode == EnumTurnPageMode.TURN_HORIZONTALLY ||
                        turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY)) {
            return 3;
        }
        return 1;
    }

    @Override
    public void addHandWritingViewListener(OnHandWritingViewListener listener) {

    }

    @Override
    public void removeHandWritingViewListener(OnHandWritingViewListener listener) {

    }

    /**
     * Clearing affects only holders bound later; listeners already attached to bound views stay in
     * place. The other clear methods below behave the same way.
     */
    @Override
    public void clearCanvasTouchListener() {
        if (canvasTouchListener != null) {
            canvasTouchListener = null;
        }
    }

    @Override
    public void clearSlideToAddListener() {
        if (slideToAddListener != null) {
            slideToAddListener = null;
        }
    }

    @Override
    public void clearImageEditListener() {
        if (imageEditListener != null) {
            imageEditListener = null;
        }
    }

    @Override
    public void enableMarkStraight(boolean enable) {

    }

    @Override
    public void removePageUndoTasks(String pageId) {
        if (undoRedoTask != null) {
            undoRedoTask.removePageTasks(pageId);
        }
    }

    /**
     * The new mode is only stored. Bound items keep their layout until they are bound again, so a
     * notify call is needed before the change shows.
     */
    @Override
    public void setEnumTurnPageMode(EnumTurnPageMode enumTurnPageMode) {
        this.turnPageMode = enumTurnPageMode;
    }

    @Override
    public void setReadingDirection(EnumReadingDirection readingDirection) {
        this.readingDirection = readingDirection;
    }

    @Override
    public void notifyPageRemoved(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public void clearMathEditListener() {
        if (mathEditListener != null) {
            mathEditListener = null;
        }
    }

    @Override
    public void clearCanvasTouchMathListener() {
        if (canvasTouchMathListener != null) {
            canvasTouchMathListener = null;
        }
    }

    /**
     * Applied to bound pages at once. getPageCount also reads noteMode, so a switch to or from
     * READ_ONLY changes the item count.
     */
    @Override
    public void setEnumNoteMode(EnumNoteMode noteMode) {
        this.noteMode = noteMode;
        holders.forEach((key, value) -> applyNoteMode(key, value));
    }

    @Override
    public void setElementEditor(ElementEditorImpl elementEditor) {
        this.elementEditor = elementEditor;
    }

    @Override
    public void notifyPagesChanged() {
        notifyDataSetChanged();
    }

    /**
     * A null listener is ignored; clearCanvasTouchListener is the way to remove the listener. The
     * other listener setters below also ignore null.
     */
    @Override
    public void setOnCanvasTouchListener(OnCanvasTouchListener listener) {
        if (listener == null) {
            return;
        }
        this.canvasTouchListener = listener;
    }

    /**
     * For pageNumber above 3, rebinds a window that starts four items earlier and spans the number
     * of bound pages plus four; otherwise every item is rebound. For example, pageNumber 6 with 3
     * bound pages rebinds positions 2 through 8.
     */
    @Override
    public void setPageIndex(int pageNumber) {
        if (pageNumber > 3) {
            notifyItemRangeChanged(pageNumber - 4, holders.size() + 4);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Vertical modes ask FooterView.isReady and horizontal modes ask
     * HorizontalFooterView.isRefreshing. The result is false while no footer holder exists.
     */
    @Override
    public boolean isFooterReady() {
        if (currentHolder != null) {
            if (turnPageMode == EnumTurnPageMode.TURN_VERTICALLY ||
                    turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
                return currentHolder.footer.isReady();
            } else {
                return currentHolder.horizontalFooter.isRefreshing();
            }
        }

        return false;
    }

    @Override
    public void setOnCanvasTouchMathListener(OnCanvasTouchMathListener listener) {
        if (listener == null) {
            return;
        }
        this.canvasTouchMathListener = listener;
    }

    @Override
    public void setOnMathEditListener(OnMathEditListener listener) {
        if (listener == null) {
            return;
        }
        this.mathEditListener = listener;
    }

    @Override
    public void setOnImageEditListener(OnImageEditListener listener) {
        if (listener == null) {
            return;
        }
        this.imageEditListener = listener;
    }

    /**
     * Registers the observer for data change notifications; it is not unregistered anywhere in
     * this class.
     */
    @Override
    public void setScrollListener(RecyclerView.AdapterDataObserver listener) {
        registerAdapterDataObserver(listener);
    }

    @Override
    public void setDraftListener(OnDraftListener listener) {
        if (listener == null) {
            return;
        }
        this.draftListener = listener;
    }

    @Override
    public void setDragListener(OnImageDragListener listener) {
        this.dragListener = listener;
        holders.forEach((key, value) -> bindDragListener(key, value));
    }

    @Override
    public void clearDraftListener() {
        if (draftListener != null) {
            draftListener = null;
        }
    }

    /**
     * Each bound page looks up its index by the page id stored in its holder, so the labels follow
     * inserted pages without a rebind.
     */
    @Override
    public void refreshPageNumbers() {
        if (holders != null) {
            holders.forEach(new BiConsumer<String, PageHolder>() {
                @Override
                public void accept(String key, PageHolder value) {
                    int pageNo = pageDataManager.getPageIndex(value.pageId);
                    value.pageView.setPageNumText(pageNo, pageDataManager.size());
                }
            });
        }
    }

    /**
     * Unlike release, this also drops the background adapter and the handler, which turns
     * flushInput into a no-op and makes later background steps skip. The pen color reference is
     * cleared as well.
     */
    @Override
    public void releaseEngine() {
        if (this.backgroundAdapter != null) {
            backgroundAdapter.release();
            backgroundAdapter = null;
        }

        if (penColor != null) {
            this.penColor = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public RecyclerView.Adapter getListAdapter() {
        return this;
    }

    /**
     * Releases the background adapter but keeps the reference to it, so scroll, scale and bind
     * calls still reach it.
     */
    @Override
    public void release() {
        if (backgroundAdapter != null) {
            backgroundAdapter.release();
        }
    }

    /**
     * Logs and returns null for a page that has no bound holder.
     */
    @Override
    public LayerProvider getLayer(String pageId) {
        LayerProvider layer = holders.get(pageId);
        if (layer == null) {
            Logger.e(TAG, "getBindingViewHolder:viewHolder NULL, pageId=" + pageId);
        }
        return layer;
    }

    /**
     * Returns null when the current page id, including the empty id, has no bound holder.
     */
    @Override
    public LayerProvider getCurrentLayer() {
        return holders.get(getCurrentPageId());
    }

    /**
     * Finishes a slide-to-add. With a bound footer, the manager adds a page, the footer is marked
     * hidden and the bound pages are saved. With at most two pages after the add, setPageIndex is
     * called with that count, which is below 4, so every item is rebound; otherwise only the last
     * page's position is rebound and the labels are refreshed. For example, growing from 4 to 5
     * pages rebinds position 4. The slide listener is notified even when no footer is bound.
     */
    @Override
    public void reset() {
        if (currentHolder != null) {
            pageDataManager.slideAddPage();
            footerShown = false;
            updatePageDataList();
            if (pageDataManager.size() <= 2) {
                setPageIndex(pageDataManager.size());
            } else {
                notifyItemChanged(pageDataManager.size() - 1);
                refreshPageNumbers();
            }
        }
        if (slideToAddListener != null) {
            slideToAddListener.slideToAddFinish();
        }
    }

    /**
     * Shows or hides the footer of the current turn axis, resetting its progress to 0; when
     * showing, the maximum progress is first recomputed for the current screen. If no footer
     * holder or footer view exists, it returns with no visible effect, although footerShown has
     * still been updated.
     */
    @Override
    public void addPageView(boolean show, View footerContainer) {
        this.footerShown = show;
        if (show && currentHolder != null) {
            currentHolder.refreshMaxProgress();
        }
        if (turnPageMode == EnumTurnPageMode.TURN_VERTICALLY ||
                turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
            if (currentHolder == null || currentHolder.footer == null) {
                return;
            }
            currentHolder.footer.setProgress(0);
            currentHolder.footer.setExpanded(footerShown);
            if (show) {
                int pageViewWidth = Utils.dipToPx(context, pageDataManager.getPageWidth());
                int pageViewHeight = Utils.dipToPx(context, pageDataManager.getPageHeight());
                currentHolder.pageView.setLayoutSize(pageViewWidth, pageViewHeight);
                currentHolder.footer.setScale(scale);
                currentHolder.itemView.setVisibility(View.VISIBLE);
            } else {
                currentHolder.pageView.setLayoutSize(0, 0);
                currentHolder.itemView.setVisibility(View.GONE);
            }
        } else if (turnPageMode == EnumTurnPageMode.TURN_HORIZONTALLY ||
                turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_HORIZONTALLY) {
            if (currentHolder == null || currentHolder.horizontalFooter == null) {
                return;
            }
            currentHolder.horizontalFooter.setProgress(0);
            currentHolder.horizontalFooter.setFooterVisible(show);
            if (show) {
                int pageViewWidth = Utils.dipToPx(context, pageDataManager.getPageWidth());
                int pageViewHeight = Utils.dipToPx(context, pageDataManager.getPageHeight());
                currentHolder.pageView.setLayoutSize(pageViewWidth, pageViewHeight);
                currentHolder.horizontalFooter.applyScale(scale, 0);
                if (footerContainer != null) {
                    // Measuring with (0, 0) uses unspecified constraints, so the footer reports
                    // its natural width.
                    currentHolder.horizontalFooter.measure(0, 0);
                    int containerWidth = footerContainer.getMeasuredWidth();
                    int footerWidth = currentHolder.horizontalFooter.getMeasuredWidth();
                    // Places the footer in the space beside a centred page: half of the leftover
                    // container width, minus the footer width. For example, a container of 1600, a
                    // page of 1000 and a footer of 120 give 300 - 120 = 180 px of end margin. A
                    // result of 0 or less keeps the current layout params.
                    int endMarginSpace = (containerWidth - pageViewWidth) / 2 - footerWidth;
                    if (endMarginSpace > 0) {
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        param.gravity = Gravity.CENTER;
                        param.setMarginEnd(endMarginSpace);
                        currentHolder.horizontalFooter.setLayoutParams(param);
                    }
                }
                currentHolder.itemView.setVisibility(View.VISIBLE);
            } else {
                currentHolder.pageView.setLayoutSize(0, 0);
                currentHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only when the bound page view's screen x and y are both non-zero; a page that
     * is not bound gives false.
     */
    @Override
    public boolean isPageOnScreen(String pageId) {
        for (String key : holders.keySet()) {
            if (key.equals(pageId)) {
                int[] position = new int[2];
                PageHolder holder = holders.get(key);
                if (holder != null && holder.pageView != null) {
                    holder.pageView.getLocationOnScreen(position);
                }
                return position[0] != 0 && position[1] != 0;
            }
        }
        return false;
    }

    /**
     * Returns true only for a bound page whose view tag is null, and false for pages that are not
     * bound.
     */
    @Override
    public boolean isPageLoadFinished(String pageId) {
        boolean loadFinished = false;
        for (Map.Entry<String, PageHolder> holderEntry : holders.entrySet()) {
            if (holderEntry != null && holderEntry.getKey().equals(pageId)) {
                if (holderEntry.getValue().pageView.getTag() == null) {
                    loadFinished = true;
                }
                break;
            }
        }
        return loadFinished;
    }

    /**
     * Removes the parameter observers that the constructor added.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Log.d(TAG, "onDetachedFromRecyclerView");
        super.onDetachedFromRecyclerView(recyclerView);
        ToolBoxParamsManager.getInstance().removeElementParamsObserver(noteId, this);
        ToolBoxParamsManager.getInstance().removePaintParamsObserver(noteId, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void setSlideToAddListener(ISlideToAddListener slideToAddListener) {
        if (slideToAddListener == null) {
            Logger.e(TAG, "setSlideToAddListener: listener is null");
            return;
        }
        this.slideToAddListener = slideToAddListener;
    }

    @Override
    public void onUndoRedo(int type) {

    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Each holder owns one page's layer stack, created in its constructor and added to the page
     * view in a fixed order: elements, handwriting, top elements, edit mode, selection and laser.
     * The background view is added later by setBackgroundViewHolder. Every holder builds both
     * footer views, but only type 2 and type 3 holders put one into their item.
     */
    public class PageHolder extends RecyclerView.ViewHolder implements LayerProvider {

        private final HnPageView pageView;
        private final HnNoteWritingViewPhone writingView;
        private final LaserViewPhone laserView;
        private final TopElementLayer topElementLayer;

        private HorizontalFooterView horizontalFooter;
        private FooterView footer;
        private final EditModeLayer editModeLayer;
        private final ElementLayer elementLayer;
        private IBackgroundAdapter.ViewHolder backgroundViewHolder;
        /**
         * Set on each bind; onViewRecycled and the async load listener use it to address the
         * manager.
         */
        private String pageId;
        private int pageType;

        /**
         * Reads pageView from the item layout built in onCreateViewHolder and wires the layers
         * together. The element layer is given the top layer and the edit layer, the writing view
         * sends path selection events to the select layer, and the writing, element and select
         * layers share the adapter's undo manager. The constructor reads pageDataManager and
         * context from the enclosing adapter.
         */
        public PageHolder(ViewGroup itemContainer, String noteId, int type) {
            super(itemContainer);
            pageView = (HnPageView) ((FrameLayout) itemContainer.getChildAt(0)).getChildAt(0);
            this.pageType = type;
            writingView = new HnNoteWritingViewPhone(pageView.getContext());
            laserView = new LaserViewPhone(pageView.getContext());
            writingView.setHnNoteUndoRedoTask(undoRedoTask);
            writingView.setNoteId(noteId);
            topElementLayer = new TopElementLayer(pageView.getContext(), noteId);
            editModeLayer = new EditModeLayer(pageView.getContext(), noteId);
            elementLayer = new ElementLayer(pageView.getContext(), noteId, topElementLayer);
            elementLayer.getElementEngine().setStoragePath(pageDataManager.getStoragePath());
            elementLayer.setHnNoteUndoRedoTask(undoRedoTask);
            elementLayer.setEditLayer(editModeLayer);
            pageView.addElementLayer(elementLayer);
            pageView.addWritingView(writingView);
            pageView.addTopElementLayer(topElementLayer);
            pageView.addEditModeLayer(editModeLayer);
            SelectLayer selectLayer = new SelectLayer(pageView.getContext(), noteId, elementLayer);
            selectLayer.setHnNoteUndoRedoTask(undoRedoTask);
            selectLayer.setHnNoteWritingView(writingView);
            writingView.setPathSelectionListener(selectLayer);
            pageView.addSelectLayer(selectLayer);
            pageView.addLaserView(laserView);
            int screenWidth = 0;
            int screenHeight = 0;
            if (context != null) {
                screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            }
            // Footer progress is limited to a third of the page, at most half the screen
            if (horizontalFooter == null) {
                int maxPro = pageDataManager.getPageWidth() / 3;
                // When the screen width is 0, for example because context is null, the
                // third-of-page value is used without the cap. For example, a page width of 2400
                // gives 800, which a 1200 px wide screen caps to 600.
                if (screenWidth != 0 && maxPro > screenWidth / 2) {
                    maxPro = screenWidth / 2;
                }
                horizontalFooter = new HorizontalFooterView(itemContainer.getContext());
                horizontalFooter.setMaxPro(maxPro);
                horizontalFooter.setProgress(0);
            }
            if (footer == null) {
                int maxPro = pageDataManager.getPageHeight() / 3;
                if (screenHeight != 0 && maxPro > screenHeight / 2) {
                    maxPro = screenHeight / 2;
                }
                footer = new FooterView(itemContainer.getContext());
                footer.setMaxPro(maxPro);
                footer.setProgress(0);
            }
            // Inserting at index 0 puts the footer before the page frame, and the item stays GONE
            // until it is bound with footerShown set.
            if (type == 3) {
                itemContainer.addView(horizontalFooter, 0);
                itemContainer.setVisibility(View.GONE);
            }
            if (type == 2) {
                itemContainer.addView(footer, 0);
                itemContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Recomputes only the footer of the current turn axis and resets its progress to 0; unlike
         * the constructor, it always applies the half-screen cap. For example, a page height of
         * 3000 gives 1000, which an 1800 px tall screen caps to 900.
         */
        private void refreshMaxProgress() {
            if (context == null) {
                Logger.e(TAG, "refreshMaxPro mContext is null!");
                return;
            }
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            if (turnPageMode == EnumTurnPageMode.TURN_VERTICALLY ||
                    turnPageMode == EnumTurnPageMode.CONTINUOUS_TURN_VERTICALLY) {
                if (footer == null) {
                    return;
                }
                int maxPro = pageDataManager.getPageHeight() / 3;
                if (maxPro > screenHeight / 2) {
                    maxPro = screenHeight / 2;
                }
                footer.setMaxPro(maxPro);
                footer.setProgress(0);
            } else {
                if (horizontalFooter == null) {
                    return;
                }
                int maxPro = pageDataManager.getPageWidth() / 3;
                if (maxPro > screenWidth / 2) {
                    maxPro = screenWidth / 2;
                }
                horizontalFooter.setMaxPro(maxPro);
                horizontalFooter.setProgress(0);
            }
        }

        /**
         * Also passes the id to the edit mode and select layers, so they address the same page.
         */
        public void setPageId(String pageId) {
            this.pageId = pageId;
            editModeLayer.setPageId(pageId);
            pageView.getSelectLayer().setPageId(pageId);
        }

        @Override
        public ElementLayer getElementLayer() {
            return elementLayer;
        }

        @Override
        public HnPageView getPageView() {
            return pageView;
        }

        @Override
        public int getPagePosition() {
            // The position comes from RecyclerView and is NO_POSITION while the holder is not tied
            // to an adapter position.
            return getAdapterPosition();
        }

        @Override
        public EditModeLayer getEditModeLayer() {
            return editModeLayer;
        }

        @Override
        public void setBackgroundViewHolder(IBackgroundAdapter.ViewHolder backgroundViewHolder) {
            this.backgroundViewHolder = backgroundViewHolder;
            if (backgroundViewHolder != null) {
                pageView.addBackgroundView(backgroundViewHolder.getHnBackgroundView());
            }
        }

        public IBackgroundAdapter.ViewHolder getBackgroundViewHolder() {
            return backgroundViewHolder;
        }

        public String getPageId() {
            return pageId;
        }

        /**
         * Expects a StrokeBuffer; any other object fails the cast.
         */
        public void loadHandwriting(Object loadObj) {
            if (writingView != null) {
                writingView.loadBlob((StrokeBuffer) loadObj);
            }
        }

        /**
         * Returns the writing view's current stroke data, which callers cast to StrokeBuffer
         * before storing it in the manager.
         */
        public Object saveHandwriting() {
            if (writingView != null) {
                Log.d(TAG, "savaBlob");
                return writingView.getStrokeData();
            }
            return new StrokeBuffer();
        }
    }
}
