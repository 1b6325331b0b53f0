package com.hihonor.featurelayer.sharedfeature.note;

import android.graphics.Point;
import android.view.View;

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

/**
 * Function
 * Note engine interface
 */
public interface IHnNoteEngine {

    /**
     * Function
     * Initialize the navigation page view
     */
    IHnNoteView initNotePageView();

    /**
     * Function
     * initialize the ruler
     */
    void initRuler();

    /**
     * Function
     * Initialize the toolbar
     */
    IHnToolBoxView initToolBox();

    /**
     * 设置是否启用形状识别
     * @param enable
     */
    void setRecognizeShapeEnable(boolean enable);

    /**
     * Function
     * Opening the Magnifier
     * @param x float:abscissa.
     * @param y float:ordinate.
     * @param radius int:interceptRadius.
     */
    void openAmplifier(float x, float y, int radius);

    /**
     * Function
     * Opening the Magnifier
     * @param x float:abscissa.
     * @param y float:ordinate.
     * @param inkPosition Point: ink Position.
     */
    void openAmplifier(float x, float y, Point inkPosition, int radius);

    /**
     * Function
     * Close the magnifier
     */
    void closeAmplifier(OnAmplifierStateListener onAmplifierStateListener);

    /**
     * Function
     * Rollback
     * */
    void undo();

    /**
     * Function
     * Re-execute
     * */
    void redo();

    /**
     * Function
     * Release resources
     */
    void release();

    /**
     * 释放引擎
     */
    void releaseEngine();

    /**
     * Function
     * Change the global params
     */
    void changeGlobalParams(PageParams globalParams);

    /**
     * Function
     * Change the page params
     */
    void changePageParams(PageParams pageParams);

    /**
     * Function
     * Set the direction of page reading
     *
     * @param readingDirection EnumReadingDirection : Page reading direction
     */
    void setReadingDirection(EnumReadingDirection readingDirection);

    /**
     * Function
     * Get the current note mode
     */
    EnumNoteMode getNoteMode();

    /**
     * Function
     * set the note mode
     *
     * @param mode EnumNoteMode : Note mode
     */
    void setNoteMode(EnumNoteMode mode);

    /**
     * Function update text
     *
     * @param text String : text
     */
    void setQuery(String text);

    /**
     * Function show the search result
     */
    void showSearchResult();

    /**
     * Function jump
     *
     * @param pageId String : Page id
     */
    void jump(String pageId);

    /**
     * Function jump to page with offset
     *
     * @param pageId String : Page id
     */
    void jumpToPageWithOffset(String pageId);

    /**
     * Function pen color getter
     */
    void setPenColorGetter(IPenColor getter);

    /**
     * Function background callback adapter
     */
    void setBackgroundAdapter(IBackgroundAdapter backgroundAdapter);

    /**
     * Function foreground callback adapter
     */
    void setForeGroundAdapter(IForegroundAdapter foregroundAdapter);

    /**
     * Function attach callback adapter
     */
    void setAttachManager(IAttachManager attachManager);

    /**
     * Function callback manager
     */
    void setCallBackManager(ICallBackManager callBackBuilder);

    /**
     * Function get PageRowManager
     */
    IPageRowManager getPageRowManager();

    /**
     * Function set pen pressure
     */
    void setPressureSensitivity(float pressureSensitivity);

    /**
     * Function search operator interface
     */
    void setSearchManager(ISearchManager searchManager);

    /**
     * Function note engine add undo redo interface
     */
    void addNoteUndoRedo(INoteUndoRedo noteCreatorOperate);

    /**
     * Function note engine close ruler
     */
    void closeRuler();

    /**
     * Function note engine setUndoRedoObserver
     */
    void setUndoRedoObserver(IUndoRedoObserver undoRedoObserver);

    /**
     * Function PictureCallbackListener
     * @param listener:
     */
    void setPictureCallbackListener(PictureCallbackListener listener);

    /**
     * Function getCurrentOperatePageID
     * @param reservedKeys:
     */
    String getCurrentOperatePageID(int reservedKeys);

    /**
     * Function refresh the visible size
     */
    void refreshVisibleSize();

    /**
     * 动态调整画笔、橡皮擦大小
     * @param progress 进度值
     */
    void dynamicSetZoom(float progress);

    /**
     * 设置是否只擦笔迹
     */
    void setEraseMarkOnly(boolean isEraseMarkOnly);

    /**
     * 强制重置缩放大小
     */
    void forceResetScale();

    /**
     * 是否可撤销
     */
    boolean canUndo();

    /**
     * 是否可重做
     */
    boolean canRedo();

    void enableMarkStraight(boolean isEnable);

    IAiIoOperator getAiIoOperator();

    INoteEditor getNoteEditor();

    void setForeGroundPictureListener(IForeGroundPictureListener listener);

    void cleanNoteUndoRedo(int i);

    void setDeleteAndFillState(boolean isDeleteInkRestoration, boolean isFillInkRestoration);

    void isDeleteInkRestoration(boolean isDeleteInkRestoration);

    void setMaxPage(Point totalPageSize);

    View getContentView();

    String getPdfReadPosition();

    void setReporterManager(NotepadReporterManager reporterManager);

    void switchTurnPageMode(EnumTurnPageMode turnPageMode);

}
