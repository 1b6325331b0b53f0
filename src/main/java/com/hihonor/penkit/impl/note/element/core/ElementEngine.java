/*
 * Brings together the parts that handle one page's elements. A single ElementBounds is shared by
 * the element manager, the note element manager and the drawer, so all of them work with the same
 * page size. Drawing takes the manager's visible elements in two passes, the lower layer and then
 * the top layer. Loading and saving go through ElementStorage, which converts between elements and
 * note data together with the undo/redo task. Editing hands an element to the note element manager
 * as a DragView and takes the edited element back into the list when addElementByDragView is
 * called.
 */
package com.hihonor.penkit.impl.note.element.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.draw.Element;

import com.hihonor.featurelayer.sharedfeature.note.editor.OnImageEditListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnMathEditListener;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.view.DragView;

import java.util.List;

import note.errors.NoteStateException;
import sticker.model.StickerHelper;

/**
 * 页面图元引擎：管理一页的图元，负责绘制、读写图元文件和创建编辑视图
 */
public class ElementEngine {
    private final Context context;
    private final ElementBounds bounds = new ElementBounds();
    /**
     * Built in the field initialiser from bounds, so it already exists when the constructor passes
     * it to NoteElementManager.
     */
    private final ElementManager elementManager = new ElementManager(bounds);
    private final NoteElementManager noteElementManager;
    private final ElementStorage storage;
    private final ElementDrawer drawer;

    public ElementEngine(Context context) {
        this.context = context;
        noteElementManager = new NoteElementManager(context, bounds, elementManager);
        storage = new ElementStorage(context);
        drawer = new ElementDrawer(context, bounds);
    }

    public ElementBounds getBounds() {
        return bounds;
    }

    public ElementManager getElementManager() {
        return elementManager;
    }

    public NoteElementManager getNoteElementManager() {
        return noteElementManager;
    }

    public void setNoteId(String noteId) {
        noteElementManager.setNoteId(noteId);
    }

    /**
     * 设置图元附件（图片）所在的目录
     *
     * @param path 工作目录
     */
    public void setStoragePath(String path) {
        noteElementManager.setNoteId(path);
    }

    public void setRefreshListener(RefreshListener listener) {
        elementManager.setRefreshListener(listener);
    }

    public void setTopRefreshListener(RefreshListener listener) {
        elementManager.setTopRefreshListener(listener);
    }

    public void setGetPageIdListener(NoteElementManager.PageIdProvider provider) {
        noteElementManager.setGetPageIdListener(provider);
    }

    public void setHnNoteUndoRedoTask(UndoRedoManager undoRedoManager) {
        noteElementManager.setHnNoteUndoRedoTask(undoRedoManager);
    }

    public void setOnImageEditListener(OnImageEditListener listener) {
        noteElementManager.setOnImageEditListener(listener);
    }

    public void setOnMathEditListener(OnMathEditListener listener) {
        noteElementManager.setOnMathEditListener(listener);
    }

    public void drawElements(Canvas canvas, List<String> keywords, List<String> focusUuids) {
        // collectVisible(false) here and collectVisible(true) in drawTopElements split the visible
        // elements into the two layers. keywords and focusUuids only pass through for search
        // highlighting.
        drawer.drawElements(canvas, elementManager.collectVisible(false), keywords, focusUuids);
    }

    public void drawTopElements(Canvas canvas, List<String> keywords, List<String> focusUuids) {
        drawer.drawElements(canvas, elementManager.collectVisible(true), keywords, focusUuids);
    }

    /**
     * 把整页图元绘制到位图上，按位图宽度缩放
     *
     * @param bitmap 目标位图
     * @param keywords 搜索高亮的文字
     * @param focusUuids 搜索高亮的图片id
     */
    public void render(Bitmap bitmap, List<String> keywords, List<String> focusUuids) {
        Canvas canvas = new Canvas(bitmap);
        // Maps the page width onto the bitmap width. For example, a 2000 px page drawn into a 500
        // px bitmap gives 0.25. The same factor is applied vertically, so the page keeps its
        // proportions.
        float scale = (float) bitmap.getWidth() / bounds.getWidth();
        canvas.scale(scale, scale);
        // The lower layer is drawn first, so top elements paint over it.
        drawElements(canvas, keywords, focusUuids);
        drawTopElements(canvas, keywords, focusUuids);
    }

    /**
     * 读取图元文件，替换当前图元
     *
     * @param elementFile 图元文件路径
     * @param imageDir 图片附件目录
     * @return 读取失败时返回false
     */
    public boolean loadPage(String elementFile, String imageDir) {
        List<Element> elements = storage.loadNote(elementFile, imageDir);
        // A null list means the file could not be read, and the current elements are then left as
        // they were.
        if (elements == null) {
            return false;
        }
        elementManager.setElements(elements);
        return true;
    }

    public boolean writeToFile(String path) {
        // Saves the snapshot built by getElementLayerInfo, so the file holds the elements and the
        // undo/redo task together.
        return storage.saveNote(path, getElementLayerInfo());
    }

    public StickerHelper getElementLayerInfo() {
        // Pairs the current elements, converted to note data, with the note element manager's
        // undo/redo task. replaceAllElement reads such a pair back.
        return new StickerHelper(storage.toNoteData(elementManager.getAllElements()),
                noteElementManager.getUndoRedoTask());
    }

    public void replaceAllElement(StickerHelper stickerHelper) {
        // The elements and the undo/redo task are both taken from the same snapshot, so they stay
        // consistent with each other.
        elementManager.setElements(storage.fromNoteData(stickerHelper.getTemplate()));
        noteElementManager.setUndoRedoTask(stickerHelper.getUndoRedoTask());
    }

    public ElementBuilder createBuilder(ElementType type) {
        // The builder copies the page width as it is at this moment. A later change of bounds does
        // not reach a builder that already exists.
        return new ElementBuilder(context, type, bounds.getWidth());
    }

    public DragView createDragView(Element element) {
        return noteElementManager.attachElement(element);
    }

    /**
     * 编辑结束，把编辑视图的结果放回图元列表
     *
     * @param dragView 编辑视图
     * @throws NoteStateException 该view未关联图元时
     */
    public void addElementByDragView(DragView dragView) throws NoteStateException {
        // Only a non-null element returned by detachDragView is put back, as a movable element.
        // The NoteStateException from detaching passes on to the caller.
        Element element = noteElementManager.detachDragView(dragView);
        if (element != null) {
            elementManager.addMovableElement(element);
        }
    }

    public float getMaxOrder() {
        return elementManager.getMaxOrder();
    }

    public float getFirstOrder() {
        return elementManager.getFirstOrder();
    }

    /**
     * 重新加载指定草稿图元的图片并刷新
     *
     * @param elementId 图元id
     */
    public void refreshElement(String elementId) {
        elementManager.reloadDraftBitmap(elementId);
    }
}
