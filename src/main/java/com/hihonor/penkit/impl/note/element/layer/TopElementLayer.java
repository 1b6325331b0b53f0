/*
 * Draws a note's top-level elements on a second layer that uses the engine given by ElementLayer.
 * No engine exists until setEngine is called. onDraw, onSizeChanged, onLongPress, setElementEdit
 * and setEditLayer all use the engine, so setEngine must come first; the ElementLayer constructor
 * calls it. Engine changes arrive through the top refresh listener and redraw this view. A long
 * press or setElementEdit takes an element out of the manager and opens it in the edit layer, with
 * the layer mode chosen from the element's class.
 */
package com.hihonor.penkit.impl.note.element.layer;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;
import com.hihonor.penkit.impl.note.element.core.ElementType;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.draw.Element;
import app.draw.ImageElement;
import app.draw.MathElement;
import app.draw.TextElement;

import com.hihonor.featurelayer.sharedfeature.note.view.ILayerView;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.core.ElementBounds;
import com.hihonor.penkit.impl.note.element.core.NoteElementManager;
import com.hihonor.penkit.impl.note.element.core.ElementManager;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.manager.WeakListenerRegistry;
import com.hihonor.penkit.impl.utils.Utils;

import java.util.List;

/**
 * TopElementLayer<br>
 * 概述：渲染所绑笔记id的置顶元素
 */
public class TopElementLayer extends FrameLayout implements ILayerView,
        NoteElementManager.PageIdProvider {

    private static final String TAG = "ElementLayer";

    private final String noteId;

    /**
     * Set by ElementLayer to the same instance it created; this class only stores and returns it.
     */
    private FloatElementManager floatElementManager;

    private String pageId;

    private List<String> ignoredIds;

    private List<String> selectedIds;

    /**
     * Null until setEngine; the engine is shared with ElementLayer.
     */
    private ElementEngine elementEngine;

    /**
     * Null until setEditLayer; the long-press and setElementEdit paths use it directly.
     */
    private EditModeLayer editLayer;

    /**
     * 构造函数
     */
    public TopElementLayer(Context context, String noteId) {
        super(context);
        this.noteId = noteId;
    }

    private void postRefresh() {
        // Engine callbacks may come from any thread, so off the UI thread the redraw is posted
        // instead of run directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    // ==================== 私有方法 - 初始化 ====================

    /**
     * 初始化引擎监听器
     */
    private void initListeners() {
        // Clearing willNotDraw makes this FrameLayout run onDraw.
        setWillNotDraw(false);

        // 引擎发生元素变化的回调 -> 发送刷新消息（用以刷新View）
        elementEngine.setTopRefreshListener(this::postRefresh);
    }

    /**
     * setNoteLayerMode
     */
    private void setNoteLayerMode(Element element) {
        if (element == null) {
            return;
        }
        // Text, image and math elements set their matching layer mode; any other class leaves the
        // mode unchanged.
        NoteLayerMode mode = null;
        if (element instanceof TextElement) {
            mode = NoteLayerMode.EDIT_TEXT;
        } else if (element instanceof ImageElement) {
            mode = NoteLayerMode.IMAGE_VIEW;
        } else if (element instanceof MathElement) {
            mode = NoteLayerMode.MATH;
        }
        if (mode != null) {
            ToolBoxParamsManager.getInstance().setLayerMode(noteId, mode);
        }
    }

    /**
     * 获取引擎当前页面id实现
     *
     * @return 引擎当前页面id
     */
    @Override
    public String getCurrentPageId() {
        // Returns the locally set page id, which may differ from ElementLayer's value if the two
        // are set differently.
        return pageId;
    }

    /**
     * 获取元素引擎
     */
    public ElementEngine getElementEngine() {
        return elementEngine;
    }


    /**
     * 获取浮动元素管理器
     */
    public FloatElementManager getFloatElementManager() {
        return floatElementManager;
    }

    public void setFloatElementManager(FloatElementManager floatElementManager) {
        this.floatElementManager = floatElementManager;
    }

    /**
     * 获取页面id
     */
    public String getPageId() {
        return pageId;
    }


    /**
     * 获取文档存储的workSpace
     */
    public String getWorkSpace() {
        // The workspace is the note id stored in the engine's note element manager.
        return elementEngine.getNoteElementManager().getNoteId();
    }

    // ==================== View 生命周期 ====================

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws only the engine's top elements, filtered by the id lists, which this class never
        // assigns.
        elementEngine.drawTopElements(canvas, ignoredIds, selectedIds);
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        Log.d(TAG, "onLongPress");
        ElementManager elementManager = elementEngine.getElementManager();
        ElementType longPressElementTypes =
                Utils.isTablet() ? ElementType.ALL : ElementType.ALL_BUT_MATH;
        if (ElementType.ALL_BUT_MATH == longPressElementTypes) {
            Log.w(TAG, "Fold devices not support long press math");
        }
        Element element =
                elementManager.removeAt(event.getX(), event.getY(), longPressElementTypes);
        // The hit element leaves the manager and opens in the edit layer; true consumes the long
        // press.
        elementManager.removeElement(element);

        if (element != null) {
            setNoteLayerMode(element);
            editLayer.setVisibility(VISIBLE);
            editLayer.addElementView(elementEngine, element);
            return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The engine is shared with ElementLayer, so a size change here also updates the same
        // engine's bounds.
        ElementBounds bounds = elementEngine.getBounds();
        bounds.setSize(w, h);
        bounds.setVisibleSize(w, h);
    }

    public void setEditLayer(EditModeLayer editLayer) {
        this.editLayer = editLayer;
        // Passes this layer's engine, which is null if setEngine has not run yet.
        this.editLayer.setElementEngine(elementEngine);
    }

    /**
     * 设置编辑元素
     *
     * @param elementId 元素id
     */
    public void setElementEdit(String elementId) {
        Log.d(TAG, "setElementEdit");
        ElementManager elementManager = elementEngine.getElementManager();
        Element element = elementManager.findElement(elementId);
        // An unknown id opens no edit view.
        elementManager.removeElement(element);
        if (element != null) {
            setNoteLayerMode(element);
            editLayer.setVisibility(VISIBLE);
            editLayer.addElementView(elementEngine, element);
        }
    }

    public void setEngine(ElementEngine engine) {
        elementEngine = engine;
        // Sets the note id, registers the engine, then installs the refresh listener; each call
        // repeats all three steps.
        elementEngine.setNoteId(noteId);
        WeakListenerRegistry.getInstance().addListener(noteId, elementEngine);
        // 初始化监听器
        initListeners();
    }

    public void setHnNoteUndoRedoTask(UndoRedoManager undoRedoManager) {
        // Forwards the undo/redo manager to the shared engine.
        elementEngine.setHnNoteUndoRedoTask(undoRedoManager);
    }

    public void setPageId(String pageId) {
        // Stored for getCurrentPageId, which the engine may query.
        this.pageId = pageId;
    }
}
