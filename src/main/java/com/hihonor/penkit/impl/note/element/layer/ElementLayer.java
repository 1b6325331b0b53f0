/*
 * Draws a note's elements and opens them for editing when the user taps, long-presses, or inserts
 * images or text. The constructor builds one ElementEngine, registers it and creates a
 * FloatElementManager, then hands both to the given TopElementLayer, so both layers work from the
 * same engine. Engine changes come back through postRefresh to redraw. The engine asks this view
 * for the current page through getCurrentPageId. setEditLayer must be called before any path that
 * opens an edit view, since those paths use editLayer directly, and setPageId supplies the page id
 * the engine and draft undo tasks read.
 */
package com.hihonor.penkit.impl.note.element.layer;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;
import com.hihonor.penkit.impl.note.element.core.ElementType;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;
import sticker.model.StickerElement;
import sticker.model.StickerHelper;

import app.draw.Element;
import app.draw.ImageElement;
import app.draw.MathElement;
import app.draw.TextElement;

import com.hihonor.featurelayer.sharedfeature.note.view.ILayerView;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.core.ElementBounds;
import com.hihonor.penkit.impl.note.element.core.ElementManager;
import com.hihonor.penkit.impl.note.element.core.NoteElementManager;
import com.hihonor.penkit.impl.note.manager.ElementEditManager;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.manager.WeakListenerRegistry;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.impl.utils.DeleteFileUtil;
import com.hihonor.penkit.impl.utils.FileUtil;
import com.hihonor.penkit.impl.utils.UriImage;
import com.hihonor.penkit.impl.utils.Utils;

import beltanix.CacheItem;

import java.util.List;

public class ElementLayer extends FrameLayout implements ILayerView, NoteElementManager.PageIdProvider {
    /**
     * Checked by checkImageLimit as count >= 50, so with 49 image elements one more is accepted,
     * and with 50 the insertion is refused.
     */
    private static final int MAX_IMAGE_COUNT = 50;

    private static final String TAG = "ElementLayer";

    /**
     * Key used to look up this note's zoom layout, zoom factor, listener registration, edit
     * manager state and toolbox mode.
     */
    private final String noteId;

    /**
     * Created once here and shared with the top layer, the float element manager and the edit
     * layer.
     */
    private final ElementEngine elementEngine;

    /**
     * Stays null until setEditLayer is called.
     */
    private EditModeLayer editLayer;

    private FloatElementManager floatElementManager;

    /**
     * Null until setPageId; it is read by the engine through getCurrentPageId and by
     * FloatElementManager when tagging undo tasks.
     */
    private String pageId;

    /**
     * Kept by reference and passed unchanged to the engine on every draw, together with
     * selectedIds.
     */
    private List<String> ignoredIds;

    private List<String> selectedIds;

    /**
     * 构造函数
     */
    public ElementLayer(Context context, String noteId, TopElementLayer topElementLayer) {
        super(context);
        this.noteId = noteId;

        // 优先使用当前Activity作为引擎的Context，获取不到时使用传入的Context
        Activity activity = ZoomLayoutRegistry.getInstance().getZoomLayout(noteId).getActivity();
        // getZoomLayout(noteId) is dereferenced directly, so a zoom layout must already be
        // registered for this note; only its Activity may be missing, in which case the passed
        // Context is used.
        Context engineContext = activity != null ? activity : context;

        // 元素引擎, 管理元素bean
        elementEngine = new ElementEngine(engineContext);
        elementEngine.setNoteId(noteId);
        // Registers the engine under this note id in the weak listener registry.
        WeakListenerRegistry.getInstance().addListener(noteId, elementEngine);

        // 浮动元素管理，比如草稿元素
        floatElementManager = new FloatElementManager(noteId, elementEngine, this);

        // setEngine on the top layer also sets the note id, registers the engine and installs its
        // top refresh listener, so after this both layers draw from one element set.
        topElementLayer.setEngine(elementEngine);
        topElementLayer.setFloatElementManager(floatElementManager);

        // 初始化监听器
        initListeners();
    }

    /**
     * postRefresh
     */
    private void postRefresh() {
        // Engine callbacks may arrive on any thread; invalidate is only valid on the UI thread,
        // while postInvalidate queues the redraw for it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * checkImageLimit
     */
    private boolean checkImageLimit() {
        // On refusal a short toast is shown and false is returned, so callers simply stop.
        if (countElements(ElementType.IMAGE_VIEW) >= MAX_IMAGE_COUNT) {
            android.widget.Toast.makeText(
                            getContext(), R.string.Toast_EditNote_ImageMaximum, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * setNoteLayerMode
     */
    private void setNoteLayerMode(Element element) {
        // Text, image and math elements map to their layer modes; any other element class leaves
        // the current mode unchanged.
        if (element == null) {
            return;
        }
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

    // ==================== 私有方法 - 初始化 ====================

    /**
     * 初始化引擎监听器
     */
    private void initListeners() {
        // A FrameLayout skips onDraw by default; clearing this flag makes onDraw, and so engine
        // drawing, run.
        setWillNotDraw(false);

        // 引擎发生元素变化的回调 -> 发送刷新消息（用以刷新View）
        elementEngine.setRefreshListener(this::postRefresh);

        // 引擎 → 页面：获取页面id
        elementEngine.setGetPageIdListener(this);
    }

    /**
     * 设置忽略的元素id和已选择的元素id
     */
    public void setIgnoredIds(List<String> ignoredIds, List<String> selectedIds) {
        // Both lists are stored by reference and only take effect on the next draw; no redraw is
        // requested here.
        this.ignoredIds = ignoredIds;
        this.selectedIds = selectedIds;
    }

    /**
     * 新建元素交互: 创建出元素后转入编辑流程
     */
    public void onTapElement(
            float x, float y, StickerElement stickerElement) {

        // 检查 IMAGE 类型的图片数量
        if (stickerElement.getType() == 2
                || stickerElement.getType() == 3) {
            // Sticker types 2 and 3 go through the same image count limit as inserted pictures;
            // other types skip it.
            if (!checkImageLimit()) {
                return;
            }
        }

        // 结束所有元素的编辑，关闭菜单
        ElementEditManager.getInstance().stopEditing(noteId);

        // 创建元素
        Element element =
                elementEngine.getNoteElementManager().createElementFromBean(x, y, stickerElement);
        // If the engine cannot create an element from the sticker, no edit view is opened,
        // although editing was already stopped above.
        if (element == null) {
            return;
        }

        // 编辑视图可见，并添加元素编辑视图
        editLayer.setVisibility(VISIBLE);

        // 设置模式
        setNoteLayerMode(element);

        // 设置元素编辑view
        editLayer.addElementView(elementEngine, element);
    }

    /**
     * 统计元素数量
     *
     * @param filter 元素类型过滤
     * @return 满足过滤条件的元素的数量
     */
    public int countElements(ElementType filter) {
        // Delegates counting to the element manager with the given type filter.
        return elementEngine.getElementManager().countMatching(filter);
    }

    /**
     * 获取引擎当前页面id实现
     *
     * @return 引擎当前页面id
     */
    @Override
    public String getCurrentPageId() {
        // Same value as getPageId; this is the PageIdProvider hook the engine calls.
        return pageId;
    }

    /**
     * 获取元素引擎
     */
    public ElementEngine getElementEngine() {
        return elementEngine;
    }

    /**
     * 获取完整的元素列表
     */
    public StickerHelper getElementLayerInfo() {
        return elementEngine.getElementLayerInfo();
    }

    /**
     * 获取浮动元素管理器
     */
    public FloatElementManager getFloatElementManager() {
        return floatElementManager;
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
        // The workspace is the note id held by the note element manager, used as the directory
        // images are saved into.
        return elementEngine.getNoteElementManager().getNoteId();
    }

    /**
     * 插入图片元素
     *
     * @param x X坐标
     * @param y Y坐标
     * @param uri 图片的URI
     */
    public void insertImage(float x, float y, Uri uri) {
        // Order matters: limit check, stop other editing, save the file, read its size, then
        // create the element, so failures stop before any element exists.
        if (!checkImageLimit()) {
            return;
        }

        // 结束所有元素的编辑，关闭菜单
        ElementEditManager.getInstance().stopEditing(noteId);

        // 保存图片到workSpace
        String workSpace = getWorkSpace();
        // A unique prefix gives the file name, so repeated inserts of the same URI never overwrite
        // each other.
        String prefix = FileUtil.getUniqueAttachmentPrefix();
        String suffix = FileUtil.constructImageFileName(prefix);
        CacheItem attachment = Utils.saveImage(suffix, prefix, uri, workSpace, getContext());
        if (attachment == null) {
            // A failed save may leave a partial file at workSpace/suffix, which is removed here.
            DeleteFileUtil.deleteFile(workSpace + "/" + suffix);
            Log.e(TAG, "saveImage fail");
            return;
        }

        // 解析图片宽高
        UriImage uriImage = new UriImage(getContext(), uri);
        int width = uriImage.getWidth();
        int height = uriImage.getHeight();
        // A zero width or height aborts the insert and deletes the copy already saved in the
        // workspace.
        if (width == 0 || height == 0) {
            DeleteFileUtil.deleteFile(attachment.resolvePath());
            Log.e(TAG, "image height or width is 0.");
            return;
        }

        // 执行插入逻辑（编辑视图可见，并添加元素编辑视图）
        Element element =
                editLayer.addImageElementWithStroke(
                        elementEngine, x, y, attachment, width, height);
        // Only when the edit layer actually created the element does it become visible and switch
        // the layer mode.
        if (element != null) {
            editLayer.setVisibility(VISIBLE);
            setNoteLayerMode(element);
            editLayer.addElementView(elementEngine, element);
        }
    }

    /**
     * 获取元素在窗口中的区域，元素不存在或不在可见区域内时返回空Rect
     */
    public Rect getElementBounds(String elementId) {
        // 找到元素
        Element element = getElementEngine().getElementManager().findElement(elementId);
        // An unknown id yields an empty Rect, the same result as an off-screen element.
        if (element == null) {
            return new Rect();
        }

        // 按缩放换算元素位置和大小
        float zoom = ZoomLayoutRegistry.getInstance().getZoom(noteId);
        ElementPosition frame = element.getFrame();
        // Frame values are unzoomed pixels scaled by the note zoom and truncated; for example
        // transX 100 and width 40 at zoom 1.5 give left 150 and width 60.
        int left = (int) (frame.getTransX(SizeUnit.PX) * zoom);
        int top = (int) (frame.getTransY(SizeUnit.PX) * zoom);
        int elementWidth = (int) (frame.getWidth(SizeUnit.PX) * zoom);
        int elementHeight = (int) (frame.getHeight(SizeUnit.PX) * zoom);

        // 元素是否在屏幕内
        Rect layerRect = new Rect();
        getLocalVisibleRect(layerRect);
        // The element must lie entirely inside the visible part of this layer; a partly visible
        // element also returns an empty Rect.
        if (!layerRect.contains(new Rect(left, top, left + elementWidth, top + elementHeight))) {
            return new Rect();
        }

        int[] locations = new int[2];
        // Shifts layer-local coordinates to window coordinates; with the layer at window y 200, a
        // top of 150 becomes 350.
        getLocationInWindow(locations);
        left = left + locations[0];
        top = top + locations[1];

        return new Rect(left, top, elementWidth + left, elementHeight + top);
    }

    // ==================== View 生命周期 ====================

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The engine draws all elements, using the ignored and selected id lists set by
        // setIgnoredIds.
        elementEngine.drawElements(canvas, ignoredIds, selectedIds);
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        Log.d(TAG, "onLongPress");
        ElementManager elementManager = elementEngine.getElementManager();
        // Math elements are included only when one of the device checks passes; otherwise long
        // press can pick every type except math.
        ElementType longPressElementTypes =
                (Utils.isSupportLeastDevice801() || Utils.isSupportDevice800())
                        ? ElementType.ALL
                        : ElementType.ALL_BUT_MATH;
        if (ElementType.ALL_BUT_MATH == longPressElementTypes) {
            Log.w(TAG, "Fold devices not support long press math");
        }
        // The element of an allowed type under the touch point is taken out of the manager and
        // opened in the edit layer; true consumes the long press, and false means nothing was hit.
        Element element =
                elementManager.removeAt(event.getX(), event.getY(), longPressElementTypes);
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
        // The engine's bounds track this view, with the visible size set to the full view size.
        ElementBounds bounds = elementEngine.getBounds();
        bounds.setSize(w, h);
        bounds.setVisibleSize(w, h);
    }

    /**
     * replaceElements
     */
    public void replaceByLayerInfo(StickerHelper stickerHelper) {
        // Replaces the engine's whole element set with the one described by the helper.
        elementEngine.replaceAllElement(stickerHelper);
    }

    public void setEditLayer(EditModeLayer editLayer) {
        this.editLayer = editLayer;
        // The edit layer receives this layer's engine, so the argument must not be null.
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
        // The element is taken out of the manager and handed to the edit layer; for an unknown id
        // no edit view is opened.
        elementManager.removeElement(element);

        if (element != null) {
            setNoteLayerMode(element);
            editLayer.setVisibility(VISIBLE);
            editLayer.addElementView(elementEngine, element);
        }
    }

    public void setHnNoteUndoRedoTask(UndoRedoManager undoRedoManager) {
        // Forwards the undo/redo manager to the engine.
        elementEngine.setHnNoteUndoRedoTask(undoRedoManager);
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * 新建元素交互: 创建文本元素并转入编辑流程
     */
    public void insertText(float x, float y, String text) {
        // Other editing is stopped first so that only the new text element is open afterward.
        ElementEditManager.getInstance().stopEditing(noteId);
        Element element = editLayer.createTextElement(elementEngine, x, y, text);
        if (element != null) {
            editLayer.setVisibility(VISIBLE);
            setNoteLayerMode(element);
            editLayer.addElementView(elementEngine, element);
        }
    }
}
