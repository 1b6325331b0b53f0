/*
 * Contract for a paged note editor whose pages are exposed through a RecyclerView adapter. Pages
 * are addressed by string id, and each has its own canvas, layer and page data. The page list
 * itself sits in a PageDataManager that is injected and read back. Scroll and scale gestures
 * arrive as start, progress and end callbacks, changes to the page list are announced through
 * notify methods, and several listeners come as set and clear pairs. Saving reports an Integer to
 * a Consumer callback.
 */
package ralletra;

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
import com.hihonor.penkit.impl.note.editor.ElementEditorImpl;
import com.hihonor.penkit.impl.note.element.layer.NoteLayerMode;

import java.util.List;
import java.util.function.Consumer;

import beltanix.Point2;

public interface NoteEditorView {
    void addHandWritingViewListener(OnHandWritingViewListener onHandWritingViewListener);

    void addPageView(boolean z, View view);

    void clearPage(String str);

    void updatePageDataList();

    void clearCanvasTouchListener();

    void enableMarkStraight(boolean z);

    void flushInput();

    void flushLayers();

    /**
     * The notifyPageInserted, notifyPageRemoved and notifyPageRangeChanged methods below mirror
     * the names of RecyclerView.Adapter change notifications for this adapter.
     */
    RecyclerView.Adapter getListAdapter();

    /**
     * getCurrentLayer gives the layer of the page that getCurrentPageId names, while getLayer and
     * getCanvas look one up by page id, and getLayers returns all of them as a list.
     */
    LayerProvider getCurrentLayer();

    /**
     * Pairs with setDataManager. PageDataManager declares the same saveChangedPageData signature,
     * so the editor's save can be handed through to it unchanged.
     */
    PageDataManager getDataManager();

    String getCurrentPageId();

    NoteCanvas getCanvas(String str);

    LayerProvider getLayer(String str);

    int getPageOffset(int i2);

    List<LayerProvider> getLayers();

    PageData getPage(String str);

    boolean isPageOnScreen(String str);

    void notifyPagesChanged();

    boolean isFooterReady();

    boolean isScrolling();

    boolean isPageLoadFinished(String str);

    boolean isFooterShown();

    void refreshPageNumbers();

    boolean onKeyDown(int i2, KeyEvent keyEvent);

    /**
     * The scale callbacks form a start, progress and end sequence: onScaleStart carries no value,
     * while onScale and onScaleEnd each carry a float.
     */
    void onScale(float f2);

    void onScaleEnd(float f2);

    void onScaleStart();

    void onScroll();

    void onScrollEnd();

    void onScrollStart();

    void onUndoRedo(int i2);

    void clearMathEditListener();

    /**
     * release and releaseEngine are declared separately, so tearing down the editor and tearing
     * down its engine are distinct calls.
     */
    void release();

    void releaseEngine();

    void removeHandWritingViewListener(OnHandWritingViewListener onHandWritingViewListener);

    void removePage(String str);

    void reset();

    void clearCanvasTouchMathListener();

    void resetZoom();

    void clearSlideToAddListener();

    void clearDraftListener();

    /**
     * Takes a page id and is separate from removePage, so a page's undo history can be dropped
     * without removing the page.
     */
    void removePageUndoTasks(String str);

    void setBackgroundAdapter(IBackgroundAdapter iBackgroundAdapter);

    void setCallBackManager(ICallBackManager iCallBackManager);

    void notifyPageInserted(int i2);

    void setDataManager(PageDataManager pageDataManager);

    /**
     * Sets two independent boolean flags in one call.
     */
    void setDeleteAndFillState(boolean z, boolean z2);

    void setDraftListener(OnDraftListener onDraftListener);

    void setDragListener(OnImageDragListener onImageDragListener);

    void setElementEditor(ElementEditorImpl elementEditorImpl);

    void setEnumNoteMode(EnumNoteMode enumNoteMode);

    void setEnumTurnPageMode(EnumTurnPageMode enumTurnPageMode);

    void setReadingDirection(EnumReadingDirection readingDirection);

    void setEraseMarkOnly(boolean z);

    void setForegroundAdapter(IForegroundAdapter iForegroundAdapter);

    void setLayer(int i2);

    void notifyPageRemoved(int i2);

    void setOnCanvasTouchListener(OnCanvasTouchListener onCanvasTouchListener);

    void setOnCanvasTouchMathListener(OnCanvasTouchMathListener onCanvasTouchMathListener);

    void setOnImageEditListener(OnImageEditListener onImageEditListener);

    void setOnMathEditListener(OnMathEditListener onMathEditListener);

    void setPageVisible(String str, boolean z);

    void setPenColorImpl(IPenColor iPenColor);

    void setPredictEnable(boolean z);

    void setPageIndex(int i2);

    void setPressureSensitivity(float f2);

    void setQuery(String str);

    void setRecognizeShapeEnable(boolean z);

    /**
     * The scroll listener is typed as a RecyclerView.AdapterDataObserver, so it receives adapter
     * data-change notifications rather than scroll offsets.
     */
    void setScrollListener(RecyclerView.AdapterDataObserver scrollListener);

    void setScrollPageCallback(ScrollPageCallback scrollPageCallback);

    void setSearchManager(ISearchManager iSearchManager);

    void notifyPageRangeChanged(int i2, int i3);

    void setSlideToAddListener(ISlideToAddListener iSlideToAddListener);

    void setAnimateOnBind(boolean z);

    void showSearchResult();

    /**
     * Recognition can run over everything or over part of it. NoteCanvas declares the same partial
     * call for a single canvas.
     */
    void startAllRecognizeTaskImmediately(String str);

    void startPartRecognizeTaskImmediately(String str);

    void clearImageEditListener();

    /**
     * These push a new element-layer mode and new paint parameters into the editor.
     */
    void upDataElementParams(NoteLayerMode noteLayerMode);

    void upDataPaintParams(PaintParams paintParams);

    /**
     * The Consumer is the completion path for the save and gets an Integer result. It has the same
     * shape as PageDataManager.saveChangedPageData.
     */
    void saveChangedPageData(Point2 point2, Consumer<Integer> consumer);

    /**
     * The editor reports its own page count, while PageDataManager declares a separate size().
     */
    int getPageCount();
}
