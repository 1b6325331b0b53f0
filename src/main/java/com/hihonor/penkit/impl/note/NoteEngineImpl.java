/*
 * Implements the note engine that the host drives. The constructor builds the per-engine helpers,
 * registers them under the engine uuid, and resets the shared undo/redo manager for that uuid.
 * initNotePageView then creates the page view and page adapter. Most methods that touch the view
 * or adapter do nothing while these are null. Settings such as mode, reading direction and
 * adapters are kept in fields and copied into the adapter when it is built. undo and redo share
 * two busy flags, so only one runs at a time; an off-screen target page is first scrolled to, then
 * handled after a delay. release removes this engine's registry entries again.
 */
package com.hihonor.penkit.impl.note;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.hihonor.featurelayer.sharedfeature.note.IHnNoteEngine;
import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiIoOperator;
import com.hihonor.featurelayer.sharedfeature.note.core.IAttachManager;
import com.hihonor.featurelayer.sharedfeature.note.core.ICallBackManager;
import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;
import com.hihonor.featurelayer.sharedfeature.note.core.IPageRowManager;
import com.hihonor.featurelayer.sharedfeature.note.core.ISearchManager;
import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumReadingDirection;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumTurnPageMode;
import com.hihonor.featurelayer.sharedfeature.note.params.NoteParams;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.featurelayer.sharedfeature.note.undo.INoteUndoRedo;
import com.hihonor.featurelayer.sharedfeature.note.utils.NotepadReporterManager;
import com.hihonor.featurelayer.sharedfeature.note.view.IForeGroundPictureListener;
import com.hihonor.featurelayer.sharedfeature.note.view.IHnNoteView;
import com.hihonor.featurelayer.sharedfeature.note.view.IHnToolBoxView;
import com.hihonor.featurelayer.sharedfeature.note.view.IUndoRedoObserver;
import com.hihonor.featurelayer.sharedfeature.note.view.OnAmplifierStateListener;
import com.hihonor.featurelayer.sharedfeature.note.view.PictureCallbackListener;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.IBackgroundAdapter;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.IForegroundAdapter;
import com.hihonor.featurelayer.sharedfeature.stylus.view.IPenColor;
import com.hihonor.penkit.impl.aiadapter.AiIoOperatorImpl;
import com.hihonor.penkit.impl.aiadapter.AiImageOperatorImpl;
import com.hihonor.penkit.impl.functionRegister.FunctionRegister;
import com.hihonor.penkit.impl.functionRegister.HnStylusInterfaceManager;
import com.hihonor.penkit.impl.note.adapter.PageViewAdapterWrapper;
import com.hihonor.penkit.impl.note.editor.NoteEditor;
import com.hihonor.penkit.impl.note.manager.AttachManagerRegistry;
import com.hihonor.penkit.impl.note.manager.ElementEditManager;
import com.hihonor.penkit.impl.note.manager.HnPageDataManagerWrapper;
import com.hihonor.penkit.impl.note.manager.NotePageRegistry;
import com.hihonor.penkit.impl.note.manager.NotepadReportDispatcher;
import com.hihonor.penkit.impl.note.manager.PageRowManagerRegistry;
import com.hihonor.penkit.impl.note.manager.PageRowManagerWrapper;
import com.hihonor.penkit.impl.note.manager.PageSelectionManager;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipboardManager;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.Utils;

import app.page.PenEnginePoolHelper;
import app.ruler.DelegatingRulerController;
import quanevel.AmplifierDelegate;
import peldetix.ClassManager;
import ralletra.PageDataManager;

public class NoteEngineImpl implements IHnNoteEngine, ScrollPageCallback {
    /**
     * Milliseconds between jumping to an off-screen page and running the deferred undo or redo,
     * giving the scroll time to bring the page on screen.
     */
    private static final long DELAY_TIME = 300L;

    private static final String TAG = "HnNoteEngineImpl";

    private final Context context;

    private NotePageView noteView;

    private final PageDataManager pageManager;

    private final PageRowManagerWrapper pageRowManager;

    private PageViewAdapterWrapper pageAdapter;

    private ICallBackManager callBackManager;

    private IBackgroundAdapter backgroundAdapter;

    private IForegroundAdapter foregroundAdapter;

    private IPenColor penColorGetter;

    private String query;

    /**
     * Upper bound applied to the page size in notifyDataChange; starting at Integer.MAX_VALUE
     * means the data manager's page size is used unchanged until setMaxPage is called.
     */
    private Point maxPage = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);

    private final NoteEditor noteEditor;

    /**
     * Defaults copied into the adapter by setupPageAdapter, so values set before initNotePageView
     * still take effect.
     */
    private EnumReadingDirection readingDirection = EnumReadingDirection.TOP_TO_BOTTOM;

    private EnumNoteMode noteMode = EnumNoteMode.READ_ONLY;

    private AmplifierDelegate amplifier;

    /**
     * Main-thread handler used only for the delayed performUndo and performRedo; release removes
     * anything still pending on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private IForeGroundPictureListener foreGroundPictureListener;

    private DelegatingRulerController ruler;

    private ISearchManager searchManager;

    /**
     * Busy flag for undo: false from the moment an undo starts until it finishes, including the
     * delay after a page jump. redo also refuses to start while it is false.
     */
    private boolean undoEnabled = true;

    /**
     * Busy flag for redo, mirroring undoEnabled; undo refuses to start while it is false.
     */
    private boolean redoEnabled = true;

    private AiIoOperatorImpl aiIoOperator;

    private final String engineUuid;

    /**
     * Shared through NotePageRegistry by engine uuid, so other components holding the uuid see the
     * same history.
     */
    private UndoRedoManager undoRedoManager;

    private final String workSpacePath;

    private final PenEnginePoolHelper timer;

    private PictureCallbackListener pictureCallbackListener;

    public NoteEngineImpl(Context context, IPageDataManager pageDataManager, NoteParams noteParams) {
        this.context = context;
        ClassManager.setContext(context);
        this.engineUuid = noteParams.getEngineUuid();
        this.workSpacePath = noteParams.getWorkSpasePath();
        this.pageRowManager = new PageRowManagerWrapper(context);
        // Registered by uuid so other components can look it up; release removes the entry.
        PageRowManagerRegistry.getInstance().registerPageRowManager(engineUuid, pageRowManager);

        this.pageManager = new HnPageDataManagerWrapper(context, pageDataManager, noteParams);
        noteEditor = new NoteEditor(context, engineUuid, pageManager);
        aiIoOperator = new AiIoOperatorImpl();
        timer = new PenEnginePoolHelper(4, 30000L, context,
                hashCode());
        // getOrCreate can return a manager already registered under this uuid, so it is reset
        // before this engine uses it.
        undoRedoManager = NotePageRegistry.getInstance().getOrCreateUndoRedoManager(engineUuid);

        undoRedoManager.reset();
        NoteClipboardManager.getInstance().init(context);
        new FunctionRegister().registerAll(HnStylusInterfaceManager.getInstance());
    }

    @Override
    public void forceResetScale() {
        if (noteView != null) {
            noteView.resetZoom();
        }
    }

    /**
     * Runs on the handler DELAY_TIME after undo jumped to an off-screen page. canUndo is checked
     * again because the history may change during the delay. undoEnabled is restored whether or
     * not anything was undone; otherwise both undo and redo would stay blocked.
     */
    private void performUndo() {
        if (undoRedoManager != null && canUndo()) {
            undoRedoManager.undo();
        }
        undoEnabled = true;
    }

    /**
     * Delayed counterpart of redo, with the same re-check, and it always clears the redo busy flag
     * so both operations are unblocked.
     */
    private void performRedo() {
        if (undoRedoManager != null && canRedo()) {
            undoRedoManager.redo();
        }
        redoEnabled = true;
    }

    /**
     * Needs noteView to exist, because the adapter is built around its zoom layout;
     * initNotePageView calls it right after creating the view. Every stored setting is pushed into
     * the new adapter, and the undo/redo manager is pointed at it so undo steps can reach the
     * pages. The pen color getter is passed only when one has been set.
     */
    private void setupPageAdapter() {
        ZoomLayout zoomLayout = noteView.getZoomLayout();
        pageAdapter = new PageViewAdapterWrapper(
                context,
                engineUuid,
                pageManager,
                undoRedoManager,
                timer,
                zoomLayout);
        pageAdapter.setEnumNoteMode(noteMode);
        pageAdapter.setReadingDirection(readingDirection);
        pageAdapter.setDataManager(pageManager);
        pageAdapter.setCallBackManager(callBackManager);
        pageAdapter.setBackgroundAdapter(backgroundAdapter);
        pageAdapter.setForegroundAdapter(foregroundAdapter);
        pageAdapter.setSearchManager(searchManager);
        pageAdapter.setScrollPageCallback(this);
        undoRedoManager.setHnPageViewAdapter(pageAdapter);
        if (penColorGetter != null) {
            pageAdapter.setPenColorImpl(penColorGetter);
        }
    }

    /**
     * The scroll callback is detached before release, so the outgoing adapter cannot call back
     * into this engine. The field is then nulled, so later calls that check pageAdapter skip it.
     */
    private void releaseAdapter() {
        if (pageAdapter != null) {
            pageAdapter.setScrollPageCallback(null);
            pageAdapter.release();
            pageAdapter = null;
        }
    }

    /**
     * Answers true when there is no adapter or no page id, so undo and redo then act in place
     * instead of jumping.
     */
    private boolean isPageVisible(String currentOperatePage) {
        Log.i(TAG, "isPageVisible mAdapter or currentOperatePage is null.");
        if (pageAdapter == null || currentOperatePage == null) {
            return true;
        }
        return pageAdapter.isPageOnScreen(currentOperatePage);
    }

    /**
     * Installed as the page data manager's refresh callback. The page size is capped by maxPage,
     * grown by addPadding, converted from dp to pixels and handed to the zoom layout, which is
     * then zoomed to its minimum scale. Example: a page of 800x1200 with maxPage 600xMAX gives
     * 600x1200, padded to 640x1240 before conversion.
     */
    private void notifyDataChange() {
        Log.i(TAG, "notify data change");
        Point pageSize = pageManager.getPageSize();
        Point newMaxSize = new Point(Math.min(pageSize.x, maxPage.x),
                Math.min(pageSize.y, maxPage.y));
        addPadding(newMaxSize);
        int pageWidthPx = Utils.dipToPx(context, newMaxSize.x);
        int pageHeightPx = Utils.dipToPx(context, newMaxSize.y);
        // The size is computed even without a view or adapter, but only applied when both exist.
        if (noteView == null || pageAdapter == null) {
            return;
        }
        ZoomLayout zoomLayout = noteView.getZoomLayout();
        zoomLayout.setMaxPageSize(new Point(pageWidthPx, pageHeightPx));
        zoomLayout.zoomToMinScale();
        RecyclerView recyclerView = noteView.getPageRecyclerView();
        if (recyclerView == null) {
            return;
        }
        // On the first refresh the recycler view has not yet been given this adapter's list
        // adapter, so it is attached here; later refreshes only notify the adapter of changed
        // pages.
        if (recyclerView.getAdapter() == pageAdapter.getListAdapter()) {
            pageAdapter.notifyPagesChanged();
        } else {
            recyclerView.setAdapter(pageAdapter.getListAdapter());
        }
    }

    /**
     * Completion callback of jump: page numbers are redrawn and the view is told the index of the
     * page that was jumped to.
     */
    private void onPageJumped(String currentOperatePage, Integer page) {
        if (pageAdapter != null) {
            pageAdapter.refreshPageNumbers();
        }

        if (amplifier != null) {
            amplifier.isActive();
        }
        if (noteView != null) {
            int pageIndex = pageManager.getPageIndex(currentOperatePage);
            noteView.notifyPageChanged(pageIndex);
        }
    }

    /**
     * Changes the point in place, adding 40 to each dimension in the same dp units as the page
     * size, before the dp-to-pixel conversion.
     */
    private void addPadding(Point newMaxSize) {
        newMaxSize.x += 40;
        newMaxSize.y += 40;
    }

    /**
     * Does nothing unless the data manager, adapter, view and params are all present. A new proxy
     * is built on each call, so it always works on the current view and adapter.
     */
    @Override
    public void changeGlobalParams(PageParams pageParams) {
        if (pageManager != null && pageAdapter != null && noteView != null && pageParams != null) {
            PageChangeOperatorProxy pageChangeOperator = new PageChangeOperatorProxy(
                    pageManager,
                    pageAdapter,
                    noteView,
                    pictureCallbackListener,
                    noteEditor
            );
            pageChangeOperator.changeGlobalParams(pageParams);
        }
    }

    @Override
    public void changePageParams(PageParams pageParams) {
        if (pageManager != null && pageAdapter != null && noteView != null && pageParams != null) {
            PageChangeOperatorProxy pageChangeOperator = new PageChangeOperatorProxy(
                    pageManager,
                    pageAdapter,
                    noteView,
                    pictureCallbackListener,
                    noteEditor
            );
            pageChangeOperator.changePageParams(pageParams);
        }
    }

    /**
     * Stored for a future adapter; an existing adapter gets the new direction and redraws its
     * pages.
     */
    @Override
    public void setReadingDirection(EnumReadingDirection readingDirection) {
        this.readingDirection = readingDirection;
        if (pageAdapter != null) {
            pageAdapter.setReadingDirection(readingDirection);
            pageAdapter.notifyPagesChanged();
        }
    }

    /**
     * Stored so both a later adapter and the current view receive the mode; with no view or
     * adapter this only changes getNoteMode's result.
     */
    @Override
    public void setNoteMode(EnumNoteMode noteMode) {
        this.noteMode = noteMode;
        if (pageAdapter != null) {
            pageAdapter.setEnumNoteMode(noteMode);
        }

        if (noteView != null) {
            noteView.setEnumNoteMode(this.noteMode);
        }
    }

    /**
     * Swaps the data source inside the wrapper; nothing here refreshes the pages.
     */
    public void setPageDataManager(IPageDataManager pageDataManager) {
        pageManager.setPageDataManager(pageDataManager);
    }

    /**
     * Only read in setupPageAdapter; an adapter that already exists does not receive it, so set it
     * before initNotePageView.
     */
    @Override
    public void setBackgroundAdapter(IBackgroundAdapter backgroundAdapter) {
        this.backgroundAdapter = backgroundAdapter;
    }

    /**
     * The editor's page editor gets the search manager even before any view exists; the adapter
     * gets it only if already built.
     */
    @Override
    public void setSearchManager(ISearchManager manager) {
        this.searchManager = manager;
        if (noteEditor != null) {
            noteEditor.getPageEditor().setSearchManager(searchManager);
        }
        if (pageAdapter != null) {
            pageAdapter.setSearchManager(searchManager);
        }
    }

    @Override
    public void showSearchResult() {
        if (pageAdapter != null) {
            pageAdapter.showSearchResult();
        }
    }

    @Override
    public void refreshVisibleSize() {
        if (noteView != null) {
            ZoomLayout zoomLayout = noteView.getZoomLayout();
            zoomLayout.updateMeasuredSize();
            zoomLayout.scheduleRefresh();
        }
    }

    /**
     * releaseAdapter runs before releaseEngine, so releaseEngine finds pageAdapter already null
     * and skips its adapter branch. Pending delayed undo/redo tasks are dropped from the handler
     * so they cannot run on a released engine. After this the uuid's zoom layout, undo/redo
     * manager and page row manager are no longer in their registries.
     */
    @Override
    public void release() {
        Logger.i(TAG, "release");
        callBackManager = null;
        releaseAdapter();
        releaseEngine();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ElementEditManager.getInstance().clearEditing(engineUuid);
        ElementEditManager.getInstance().removeEditListener(engineUuid);

        // after the saves queued on the save thread, and only if no new engine has registered under this uuid since
        AttachManagerRegistry registry = AttachManagerRegistry.getInstance();
        IAttachManager attachManager = registry.getAttachManager(engineUuid);
        pageManager.getHandler().post(() -> {
            if (registry.getAttachManager(engineUuid) == attachManager) {
                registry.unregisterAttachManager(engineUuid);
            }
        });
        ZoomLayoutRegistry.getInstance().unregisterZoomLayout(engineUuid);
        NotePageRegistry.getInstance().removeUndoRedoManager(engineUuid);
        PageRowManagerRegistry.getInstance().removePageRowManager(engineUuid);
        if (pageManager != null) {
            pageManager.releaseThreadResource();
        }
    }

    /**
     * Can be used alone to drop the view, adapter and host-supplied adapters while keeping the
     * registry entries. A later initNotePageView starts with null pen color, background and
     * foreground adapters, so those setters must be called again first. Undo history and the
     * toolbox params for this uuid are cleared too.
     */
    @Override
    public void releaseEngine() {
        Logger.i(TAG, "releaseEngine");
        ToolBoxParamsManager.getInstance().clear(engineUuid);
        if (penColorGetter != null) {
            penColorGetter = null;
        }
        if (backgroundAdapter != null) {
            backgroundAdapter = null;
        }
        if (foregroundAdapter != null) {
            foregroundAdapter = null;
        }

        if (pageAdapter != null) {
            pageAdapter.releaseEngine();
            pageAdapter = null;
        }

        if (noteView != null) {
            noteView.release();
            noteView = null;
        }
        if (noteEditor != null) {
            noteEditor.removeListener();
        }

        if (pageManager != null) {
            pageManager.clearCache();
        }

        if (undoRedoManager != null) {
            undoRedoManager.reset();
        }
    }

    @Override
    public IPageRowManager getPageRowManager() {
        return pageRowManager;
    }

    /**
     * Applied on the next notifyDataChange, not immediately.
     */
    @Override
    public void setMaxPage(Point maxSize) {
        this.maxPage = maxSize;
    }

    @Override
    public void setCallBackManager(ICallBackManager callBackManager) {
        this.callBackManager = callBackManager;
    }

    /**
     * The view is created before setupPageAdapter because the adapter needs its zoom layout. The
     * same adapter is then shared with the AI operator, the editor and the view. The zoom layout
     * is registered under the uuid, which release later undoes. notifyDataChange becomes the page
     * refresh callback; it sizes pages and attaches the list adapter to the recycler view.
     */
    @Override
    public IHnNoteView initNotePageView() {
        Logger.i(TAG, "initNotePageView");
        noteView = new NotePageView(context);
        setupPageAdapter();
        aiIoOperator.setPageViewAdapter(pageAdapter);
        noteEditor.setPageViewAdapter(pageAdapter);
        AiImageOperatorImpl aiImageOperator = new AiImageOperatorImpl();
        noteEditor.registerRecognizeCallback(aiIoOperator, aiImageOperator);
        noteView.setAdapter(pageAdapter);
        noteView.setNoteId(engineUuid);
        noteView.setEnumNoteMode(noteMode);
        ZoomLayoutRegistry.getInstance()
                .registerZoomLayout(engineUuid, noteView.getZoomLayout());
        noteEditor.setNoteView(noteView);
        pageManager.setNoteEditor(noteEditor);
        pageManager.setForeGroundPictureListener(foreGroundPictureListener);
        pageManager.setPageRefreshCallback(this::notifyDataChange);
        noteEditor.notifyDataSetChanged();
        return noteView;
    }

    /**
     * Returns null until initNotePageView has run. The ruler controller is created once and
     * reused, but each call asks it for a ruler view built on the current zoom layout.
     */
    @Override
    public View getContentView() {
        if (noteView == null) {
            return null;
        }
        if (ruler == null) {
            ruler = new DelegatingRulerController();
        }
        return ruler.createRulerView(noteView.getZoomLayout(), context);
    }

    @Override
    public void initRuler() {
        if (ruler != null && noteView != null) {
            ruler.initRuler(noteView.getZoomLayout());
        }
    }

    /**
     * Drops the ruler so the next getContentView builds a fresh one; while there is no view the
     * ruler is kept.
     */
    @Override
    public void closeRuler() {
        if (ruler != null && noteView != null) {
            ruler.closeRuler();
            ruler = null;
        }
    }

    @Override
    public IHnToolBoxView initToolBox() {
        return null;
    }

    @Override
    public void setDeleteAndFillState(boolean isFill, boolean isDeleteMark) {
        if (pageAdapter != null) {
            pageAdapter.setDeleteAndFillState(isFill, isDeleteMark);
        }
    }

    /**
     * Like the background adapter, only applied when setupPageAdapter builds the next adapter.
     */
    @Override
    public void setPenColorGetter(IPenColor penColorGetter) {
        this.penColorGetter = penColorGetter;
    }

    @Override
    public void setForeGroundAdapter(IForegroundAdapter foreGroundAdapter) {
        this.foregroundAdapter = foreGroundAdapter;
    }

    @Override
    public void setForeGroundPictureListener(IForeGroundPictureListener foreGroundPictureListener) {
        this.foreGroundPictureListener = foreGroundPictureListener;
    }

    /**
     * No null check: undoRedoManager is assigned in the constructor and never cleared here.
     */
    @Override
    public boolean canUndo() {
        return undoRedoManager.canUndo();
    }

    @Override
    public boolean canRedo() {
        return undoRedoManager.canRedo();
    }

    @Override
    public void setRecognizeShapeEnable(boolean enable) {
        if (pageAdapter != null) {
            pageAdapter.setRecognizeShapeEnable(enable);
        } else {
            Logger.i(TAG, "mAdapter is null");
        }
    }

    @Override
    public void setPressureSensitivity(float sensitivity) {
        if (pageAdapter != null) {
            pageAdapter.setPressureSensitivity(sensitivity);
        } else {
            Logger.i(TAG, "mAdapter is null");
        }
    }

    @Override
    public void setQuery(String query) {
        // Kept in a field, but only pushed to an adapter that already exists; setupPageAdapter
        // does not pass it on.
        this.query = query;
        if (pageAdapter != null) {
            pageAdapter.setQuery(this.query);
        }
    }

    @Override
    public void setReporterManager(NotepadReporterManager notepadReporterManager) {
        NotepadReportDispatcher.getInstance().registerReporterManager(notepadReporterManager);
    }

    @Override
    public void dynamicSetZoom(float zoomRatio) {
        if (noteView != null) {
            noteView.setDynamicZoom(zoomRatio);
        }
    }

    /**
     * Refuses while an undo or redo is still running. The busy flag is set, and selection is
     * stopped before any page state changes. The page id comes from the undo/redo manager with
     * argument 0, where redo passes 1.
     */
    @Override
    public void undo() {
        if (!undoEnabled) {
            return;
        }
        if (!redoEnabled) {
            return;
        }
        undoEnabled = false;
        PageSelectionManager
                .getInstance()
                .stopSelecting(engineUuid, null);
        String currentOperatePage = getCurrentOperatePageID(0);
        boolean isAccessible = true;
        // undoEnabled stays false until performUndo runs DELAY_TIME later, so further undo and
        // redo calls are ignored in the meantime.
        if (!isPageVisible(currentOperatePage)) {
            // Scroll to the page first and undo once it is shown
            isAccessible = false;
            jump(currentOperatePage);
            handler.postDelayed(this::performUndo, DELAY_TIME);
        }

        // Visible page: undo runs at once and the busy flag is cleared in the same call.
        if (isAccessible) {
            if (canUndo()) {
                undoRedoManager.undo();
            }
            undoEnabled = true;
        }
    }


    /**
     * Mirrors undo with the roles of the two busy flags swapped and performRedo as the delayed
     * step.
     */
    @Override
    public void redo() {
        if (!redoEnabled) {
            return;
        }
        if (!undoEnabled) {
            return;
        }
        redoEnabled = false;

        PageSelectionManager.getInstance().stopSelecting(engineUuid, null);
        String currentOperatePage = getCurrentOperatePageID(1);
        boolean isAccessible = true;
        if (!isPageVisible(currentOperatePage)) {
            // Scroll to the page first and redo once it is shown
            isAccessible = false;
            jump(currentOperatePage);
            handler.postDelayed(this::performRedo, DELAY_TIME);
        }

        if (isAccessible) {
            if (canRedo()) {
                undoRedoManager.redo();
            }
            redoEnabled = true;
        }
    }

    @Override
    public void jumpToPageWithOffset(String position) {
        if (noteView != null) {
            noteView.restoreReadingPosition(position);
        }
    }

    @Override
    public String getPdfReadPosition() {
        if (noteView != null) {
            return noteView.getCurrentPageJson();
        }
        return null;
    }


    @Override
    public void setPictureCallbackListener(PictureCallbackListener pictureCallbackListener) {
        this.pictureCallbackListener = pictureCallbackListener;
    }


    /**
     * Any element being edited is closed before jumping. The page id is turned into an index by
     * the data manager, and onPageJumped runs when the view reports that the jump is done.
     */
    @Override
    public void jump(String id) {
        if (noteView == null) {
            return;
        }

        ElementEditManager.getInstance().stopEditing(engineUuid);

        int pageIndex = pageManager.getPageIndex(id);
        noteView.jumpToPage(pageIndex, page -> {
            onPageJumped(id, page);
        });
    }

    /**
     * A newly recorded action clears the redo tasks, so nothing from before it can be redone
     * afterwards.
     */
    @Override
    public void addNoteUndoRedo(INoteUndoRedo command) {
        if (undoRedoManager != null) {
            undoRedoManager.addUndoTask(new UndoRedoDelegate(command));
            undoRedoManager.clearRedoTasks();
        }
    }

    /**
     * The stroke identity is mapped to an undo/redo type first, and tasks of that type are then
     * removed from the history.
     */
    @Override
    public void cleanNoteUndoRedo(int strokeIdentity) {
        if (undoRedoManager != null) {
            undoRedoManager.removeTasksOfStroke(NoteUndoRedoCommand.toUndoRedoType(strokeIdentity));
        }
    }

    @Override
    public void isDeleteInkRestoration(boolean isRestoration) {
        undoRedoManager.restoreDeletedInk(isRestoration);
    }

    @Override
    public String getCurrentOperatePageID(int headTail) {
        return undoRedoManager.getTopPageId(headTail);
    }

    /**
     * Same as the overload below, but with a fixed amplifier ratio. The amplifier is built on
     * first use and reused until closeAmplifier.
     */
    @Override
    public void openAmplifier(float x, float y, int matrix4x4Index) {
        if (noteView == null) {
            Logger.e(TAG, "openAmplifier: mNoteView is null");
            return;
        }
        if (amplifier == null) {
            amplifier = new AmplifierDelegate(context, noteView, noteView.getZoomLayout());
        }
        Point amplifierRatio = new Point(932, 1322);
        amplifier.showAmplifier(x, y, amplifierRatio, matrix4x4Index);
    }

    @Override
    public void openAmplifier(float x, float y, Point amplifierRatio, int matrix4x4Index) {
        if (noteView == null) {
            Logger.e(TAG, "openAmplifier: mNoteView is null");
            return;
        }
        if (amplifier == null) {
            amplifier = new AmplifierDelegate(context, noteView, noteView.getZoomLayout());
        }
        amplifier.showAmplifier(x, y, amplifierRatio, matrix4x4Index);
    }

    /**
     * The field is cleared even when no amplifier was open, so the next openAmplifier builds a new
     * one.
     */
    @Override
    public void closeAmplifier(OnAmplifierStateListener listener) {
        if (amplifier != null) {
            amplifier.closeAmplifier(listener);
        }
        amplifier = null;
    }

    @Override
    public EnumNoteMode getNoteMode() {
        return noteMode;
    }

    /**
     * Reaches the amplifier only if one is open at the time of the call; one opened later does not
     * get this value from here.
     */
    @Override
    public void enableMarkStraight(boolean enable) {
        if (pageAdapter != null) {
            pageAdapter.enableMarkStraight(enable);
        } else {
            Logger.i(TAG, "mAdapter is null");
        }
        if (amplifier != null) {
            amplifier.enableMarkStraight(enable);
        }
    }

    @Override
    public void setEraseMarkOnly(boolean isEraseMarkOnly) {
        if (pageAdapter != null) {
            pageAdapter.setEraseMarkOnly(isEraseMarkOnly);
        } else {
            Logger.i(TAG, "mAdapter is null");
        }
        if (amplifier != null) {
            amplifier.setEraseMarkOnly(isEraseMarkOnly);
        }
    }

    @Override
    public void setUndoRedoObserver(IUndoRedoObserver observer) {
        undoRedoManager.setUndoRedoObserver(observer);
    }

    /**
     * The turn page mode is not stored, so an adapter built later by initNotePageView does not
     * receive it from this call.
     */
    @Override
    public void switchTurnPageMode(EnumTurnPageMode turnPageMode) {
        Logger.i(TAG, "switchTurnPageMode turnPageMode: " + turnPageMode);
        if (noteView != null) {
            noteView.setTurnPageMode(turnPageMode);
        }
        if (pageAdapter != null) {
            pageAdapter.setEnumTurnPageMode(turnPageMode);
            pageAdapter.notifyPagesChanged();
        }
    }

    /**
     * release later unregisters this entry only if it is still this exact instance.
     */
    @Override
    public void setAttachManager(IAttachManager attachManager) {
        AttachManagerRegistry.getInstance().registerAttachManager(engineUuid, attachManager);
    }

    @Override
    public IAiIoOperator getAiIoOperator() {
        return this.aiIoOperator;
    }

    @Override
    public INoteEditor getNoteEditor() {
        return noteEditor;
    }

}
