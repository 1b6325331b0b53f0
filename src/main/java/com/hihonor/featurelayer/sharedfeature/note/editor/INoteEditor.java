/*
 * Acts as the central editing surface for a note. Pages are added, copied, pasted, switched,
 * selected and deleted by uuid, and images, text, math and drafts are added or replaced at page
 * coordinates. The interface also covers saving, change tracking, thumbnails, clipboard bytes and
 * recognition tasks. Sub-editors for elements, lasso, pages and the toolbox come from getters, and
 * callers receive events through the listener setters, each taking one listener.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;

import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;

import java.util.List;
import java.util.Set;

public interface INoteEditor {
    /**
     * Writes raw bytes; getNoteDataFromClip returns clipboard note data in the same byte-array
     * form.
     */
    void addCopyDataToClip(byte[] data);

    String addDragDraft(String srcUuid, String destUuid);

    void addDragEditText(String text, float x, float y, String pageUuid);

    void addDragImage(Uri uri, float x, float y, Bitmap bgImg, String resultUuid);

    void addDragMath(Bitmap bgBitmap, String formula, String mathUuid, String pageUuid, float newX, float newY);

    void addImage(Uri uri, float x, float y);

    void addImageElement(Uri uri, float x, float y, Bitmap bitmap, String uuid);

    /**
     * Deprecated; addImage and addImageElement take the same uri and coordinates without a page
     * uuid.
     */
    @Deprecated
    void addImageToPage(Uri uri, String pageUuid, float x, float y);

    void addPage(PageParams pageParams);

    boolean checkColorPickerAvailable(Context context);

    void clearStartPageContentRange();

    void clearStartPageThumbnail();

    void closeDraft(String draftUuid);

    void copyPage(String pageUuid);

    /**
     * Takes a list, so several pages can be removed in one call.
     */
    void deletePageByUuid(List<String> list);

    void finishSave();

    Set<String> getChangedPages();

    String getCurrentPageUuid();

    Rect getDraftRange(String draftUuid);

    float getEditViewContentHeight();

    float getEditViewContentWidth();

    IElementEditor getElementEditor();

    ILassoEditor getLassoEditor();

    byte[] getNoteDataFromClip();

    IPageEditor getPageEditor();

    Point getPageMinSize();

    Rect getStartPageContentRange();

    Bitmap getStartPageThumbnail();

    /**
     * Takes a page id, a rectangle and an output bitmap; getThumbnailWithoutSearch below has the
     * same parameters, naming the rectangle clipRect.
     */
    Bitmap getThumbnail(String pageId, RectF rectF, Bitmap bitmap);

    Bitmap getThumbnailWithoutSearch(String pageId, RectF clipRect, Bitmap outBitmap);

    IToolBoxEditor getToolBoxEditor();

    boolean isChanged();

    boolean isEmpty();

    boolean isPageChanged(String pageUuid);

    boolean isPageLoadFinished(String pageUuid);

    void notifyDataSetChanged();

    boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    void pastePage(PageParams pageParams);

    /**
     * Asynchronous form of pastePage; completion is reported through
     * IPagePasteListener.onFinishPaste.
     */
    void pastePageOnAsync(PageParams pageParams, IPagePasteListener iPagePasteListener);

    void postSaveRunnable(Runnable runnable);

    void refreshElement(String elementUuid);

    void removeImgeStub();

    void removeListener();

    void removeMathStub();

    void replaceEditImage(Uri uri, float x, float y);

    void replaceEditMath(Bitmap bgBitmap, String formula, String mathUuid, float replaceX, float replaceY);

    /**
     * The flag asks for an immediate save, and the boolean result reports the outcome.
     */
    boolean save(boolean immediately);

    void setCurrentPageByUuid(String pageUuid);

    void setDraftVisible(String draftUuid, boolean visible);

    void setDragListener(OnImageDragListener onImageDragListener);

    void setOnCanvasTouchListener(OnCanvasTouchListener onCanvasTouchListener);

    void setOnCanvasTouchMathListener(OnCanvasTouchMathListener onCanvasTouchMathListener);

    void setOnDraftEditListener(OnDraftListener onDraftListener);

    void setOnImageEditListener(OnImageEditListener onImageEditListener);

    void setOnMathEditListener(OnMathEditListener onMathEditListener);

    void setPredictEnable(boolean enable);

    void setSaveStatusListener(ISaveStatusListener iSaveStatusListener);

    void setSelectPage(int count);

    void setSlideToAddListener(ISlideToAddListener iSlideToAddListener);

    void showColorPicker(Handler handler, boolean pickerVisible, int defaultColor);

    /**
     * Both stub methods return int arrays and have matching remove methods: removeImgeStub and
     * removeMathStub.
     */
    int[] showImageStub();

    int[] showMathStub();

    /**
     * Recognition can be started for all of a page or for part of it, in both cases by page uuid.
     */
    void startAllRecognizeTaskImmediately(String pageUuid);

    void startPartRecognizeTaskImmediately(String pageUuid);

    void switchPage(String fromUuid, String toUuid);
}
