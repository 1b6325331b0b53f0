/*
 * Displays one image element of a note as a draggable, resizable and rotatable view with edge
 * handles and a floating action menu. Image content arrives through drawBitmapInto,
 * setImageElement or replaceEditImage; each one updates the bitmap and attachment fields, sizes
 * the inherited lastTask position, and pushes it to the view. Copy, edit, delete, crop, layer
 * order and extraction are reached through the action-mode menu or keyboard shortcuts. Undoable
 * operations follow one pattern: a DragImageCommand records the element from createEditOperation
 * before the change, records the result afterwards, and is then handed to the undo machinery.
 * While a crop is running, clipView is non-null, and createEditOperation reads it.
 */
package com.hihonor.penkit.impl.note.element.view.image;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.draw.Element;
import app.draw.ImageElement;

import com.hihonor.android.widget.Button;
import com.hihonor.android.widget.ImageView;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnImageEditListener;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.editor.ElementEditorImpl;
import com.hihonor.penkit.impl.note.element.core.ElementStorage;
import com.hihonor.penkit.impl.note.element.core.parser.OnImageExtractListener;
import com.hihonor.penkit.impl.note.element.view.DragView;
import com.hihonor.penkit.impl.note.element.view.SelectModeImageBgView;
import com.hihonor.penkit.impl.note.element.view.animation.ImageEditOverlay;
import com.hihonor.penkit.impl.note.element.view.EditMode;
import com.hihonor.penkit.impl.note.element.view.image.clip.ClipImageView;
import com.hihonor.penkit.impl.note.element.view.image.clip.FreeClipImageView;
import com.hihonor.penkit.impl.note.element.view.image.clip.ClipElementHost;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipboardManager;
import com.hihonor.penkit.impl.utils.DisplayUtils;
import com.hihonor.penkit.impl.utils.ReporterTool;
import com.hihonor.penkit.impl.utils.Utils;

import note.command.DragImageCommand;
import note.command.NoteCommand;

import note.undo.UndoRedoTaskManager;

import zenvoria.ThreadPoolManager;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;
import sticker.model.StickerElement;

import java.util.ArrayList;
import java.util.List;

import beltanix.CacheItem;

/**
 * 可拖动缩放、旋转的图片View
 */
public class DragImageView extends DragView {
    private static final String TAG = "DragImageView";

    // 显示图片的控件
    private ImageView contentImageView;

    // 图片四角按钮，左上角：删除，左边框和右边框：左和右宽度拉伸，上边框下边框：上和下高度拉伸，另有旋转按钮
    private Button scaleTopStartButton;
    private Button widthLeftButton;
    private Button widthRightButton;
    private Button heightTopButton;
    private Button heightBottomButton;
    private Button rotateButton;

    // 中心点，用于计算视图中心的位置
    private View centerView;

    // 编辑态长按弹出操作
    private ActionMode actionMode;

    // 选择模式下显示虚线
    private SelectModeImageBgView selectModeBgView;

    // 保存图片的缓存信息
    private CacheItem imageData;

    // 其余图片的缓存信息
    private List<CacheItem> imageDataList;

    // 编辑操作，用于undo和redo
    private DragImageCommand editTask;

    // 显示图片的bitmap
    public Bitmap bitmap;

    // 图片编辑的接口，用于接收图片编辑事件
    private OnImageEditListener onImageEditListener;
    /**
     * Stored by its setter, but no other code in this class reads it.
     */
    private OnImageExtractListener onImageExtractListener;

    // 提取图片时的编辑视图
    private ImageEditOverlay editImageView;
    /**
     * Ink zoom factor passed to the extraction animation. It starts at 1.0 and keeps its previous
     * value when the zoom layout lookup in extractImage throws.
     */
    private float zoomInk = 1.0f;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 裁剪图片功能
    private ClipElementHost clipView;
    /**
     * Context kept from construction, read by the menu callback and by the extraction worker
     * thread.
     */
    private Context context;
    /**
     * Receives skip-recording and restore-range settings when extraction starts, and is passed to
     * the edit overlay.
     */
    private UndoRedoManager editCallback;
    private View rootView;

    /**
     * The layout is inflated and attached to this view first; initViews only runs after that,
     * because it finds the child controls by id.
     */
    public DragImageView(Context context, UndoRedoTaskManager<NoteCommand> undoRedoManager, UndoRedoManager editCallback) {
        super(context, undoRedoManager);
        rootView = LayoutInflater.from(context).inflate(R.layout.drag_image_view, this, true);
        this.context = context;
        this.editCallback = editCallback;
        initViews();
    }

    /**
     * Handle scale that shrinks as the view scale grows and is capped at 1. For example, s = 1
     * gives 1 / 2.58 ≈ 0.388, while s = 0.3 gives about 1.29, which is capped to 1.0.
     */
    private float computeScale(float s) {
        float sc = 1.0f / (s * 2.58f);
        if (sc > 1.0f) {
            sc = 1.0f;
        }
        return sc;
    }

    /**
     * Mode 1 creates a free-form clip view and mode 0 a rectangular one; any other value leaves
     * clipView as it was. Any open menu is closed first, and this view is hidden so the full-size
     * clip overlay replaces it.
     */
    private void startClip(int clipMode) {
        ActionMode actionMod = actionMode;
        if (actionMod != null) {
            actionMod.finish();
        }

        // 隐藏图片View，然后在父布局中铺上裁剪视图
        setVisibility(View.INVISIBLE);
        // Returns while the view is already invisible; in that case no clip view is added.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            Log.e(TAG, "doClip: parent viewgroup is null.");
            return;
        }
        switch (clipMode) {
            case 1:
                // 自由裁剪
                clipView = new FreeClipImageView(getContext(), getScale(), this);
                break;
            case 0:
                // 矩形裁剪
                clipView = new ClipImageView(getContext(), getScale());
                break;
            default:
                break;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay fills the parent, so it covers the hidden image view for the whole crop.
        parent.addView((View) clipView, params);

        // Input: src imageElement
        // Output: dest imageElement
        ImageElement src = (ImageElement) createEditOperation(0);
        DragImageCommand editTask = new DragImageCommand(this);
        editTask.recordBefore(src);
        clipView.startClip(src, (imageElement) -> onClipFinished(parent, editTask, imageElement));

        // 裁剪结束后回调onClipFinished，接收裁剪好的imageElement
    }

    /**
     * Always makes the view visible again and drops clipView, so later createEditOperation calls
     * take a normal snapshot. Only a non-null result updates the image and adds an undo step; a
     * null result leaves the element and the undo history as they were.
     */
    private void onClipFinished(ViewGroup parent, DragImageCommand editTask, ImageElement dest) {
        // 恢复图片View并移除裁剪视图
        setVisibility(View.VISIBLE);
        parent.removeView((View) clipView);
        clipView = null;
        if (dest != null) {
            setImageElement(dest);
            editTask.recordAfter(dest);
            addEditModeUndoRedoTask(editTask);
        }
    }

    private void showActionMode() {
        startActionMode(actionModeCallback, ActionMode.TYPE_FLOATING);
    }

    /**
     * The element is built at the current canvas width in pixels and converted to storage data.
     * The image cache folder is cleared before this copy's image is written into it at index 0;
     * the clipboard then holds the data object.
     */
    private void copyImage() {
        Element element = createEditOperation(lastTask.getCanvasWidth(SizeUnit.PX));
        StickerElement copiedElement = ElementStorage.toData(element);
        Utils.clearImageCache(getContext().getCacheDir());
        Utils.copyToImageCache(copiedElement, getContext().getCacheDir(), 0);
        NoteClipboardManager.getInstance().setElementClip(copiedElement);
    }

    /**
     * Only sets the changed flag and the top field, leaving the reordering itself to the code that
     * reads them. The report call sends 0 for to-top and 1 for to-bottom.
     */
    private void changeLayerOrder(boolean top) {
        setmIsChanged(true);
        this.top = top;
        ReporterTool.reportHandWriteChangeOrder(getContext(), 1, top ? 0 : 1);
    }

    /**
     * 设置元素对象
     *
     * @param element 待设置的元素
     */
    public void setImageElement(ImageElement element) {
        // Attachments are applied first. setImageData may decode a bitmap from the first
        // attachment's path, and the drawable's bitmap then overwrites it. When the drawable is
        // not a BitmapDrawable, the attachments stay changed while the displayed image and
        // position do not.
        setImageData(element.getAttachments());
        if (!(element.getDrawable() instanceof BitmapDrawable)) {
            Log.e(TAG, "setImageElement: element drawable is null or not BitmapDrawable.");
            return;
        }
        bitmap = ((BitmapDrawable) element.getDrawable()).getBitmap();
        super.setPosition(element.getFrame());
        contentImageView.setImageBitmap(bitmap);
        // Measuring with UNSPECIFIED on both axes lets the image view take the bitmap's natural
        // size right after the bitmap changes.
        contentImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Controls are looked up by id on each call. The change is all-or-nothing: if any of the seven
     * views is missing, none of them changes.
     */
    public void setViewsVisibility(int visibility) {
        View leftBtn = findViewById(R.id.btn_width_left);
        View tbBtn = findViewById(R.id.btn_height_top);
        View rotateBtn = findViewById(R.id.btn_rotate);
        View delBtn = findViewById(R.id.btn_scale_top_start);
        View rightBtn = findViewById(R.id.btn_width_right);
        View bottomBtn = findViewById(R.id.btn_height_bottom);
        View centerView = findViewById(R.id.v_center);

        // 检查所有控件是否不为null
        if (leftBtn != null && tbBtn != null && rotateBtn != null && delBtn != null && rightBtn != null && bottomBtn != null && centerView != null) {
            leftBtn.setVisibility(visibility);
            tbBtn.setVisibility(visibility);
            rotateBtn.setVisibility(visibility);
            delBtn.setVisibility(visibility);
            rightBtn.setVisibility(visibility);
            bottomBtn.setVisibility(visibility);
            centerView.setVisibility(visibility);
        } else {
            Log.e(TAG, "View is null");
        }
    }

    /**
     * Floating menu shown in EDIT_POP mode. actionMode holds the live mode from creation until
     * destroy or an item click.
     */
    private final ActionMode.Callback2 actionModeCallback = new ActionMode.Callback2() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.image_select_pop_menu, menu);

            // Bit 0 of the status allows "to top" and bit 1 allows "to bottom". For example,
            // status 3 shows both items, 2 shows only "to bottom", and 0 shows neither.
            int status = getmTopStatus();
            boolean totopVisible = (status & 1) == 1;
            boolean tobottomVisible = (status & 2) == 2;

            //设置图层展示
            menu.findItem(R.id.totop).setVisible(totopVisible);
            menu.findItem(R.id.tobottom).setVisible(tobottomVisible);

            //根据设备形态决定是否显示提取功能
            if (Utils.isPhoneOrPadorFold(context) == 2) {
                menu.findItem(R.id.extract).setVisible(true);
            } else {
                menu.findItem(R.id.extract).setVisible(false);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is built once in onCreateActionMode and is not
            // changed on later prepares.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int aid = item.getItemId();
            if (aid == R.id.copy) {
                copyImage();
            } else if (aid == R.id.edit) {
                // Edit stores the before state in the field editTask and only sends the image path
                // out. replaceEditImage later records the after state on this same command and
                // adds it to undo, so an edit result can arrive only after this branch has run.
                if (imageData != null) {
                    editTask = new DragImageCommand(DragImageView.this);
                    editTask.recordBefore((ImageElement) createEditOperation(0));
                    // 此处只发送消息，图片的编辑交给上层处理
                    if (onImageEditListener != null) {
                        onImageEditListener.onEdit(imageData.resolvePath());
                    }
                }
            } else if (aid == R.id.delete) {
                deleteImage();
            } else if (aid == R.id.rectangleCrop) {
                startClip(0);
            } else if (aid == R.id.freeCrop) {
                startClip(1);
            } else if (aid == R.id.totop) {
                changeLayerOrder(true);
            } else if (aid == R.id.tobottom) {
                changeLayerOrder(false);
            } else if (aid == R.id.extract) {
                extractImage();
            }
            // Every item closes the menu and returns to EDIT, so nextMode moves the next toggle
            // back to EDIT_POP.
            mode.finish();
            actionMode = null;
            DragImageView.this.mode = EditMode.EDIT;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Called when the framework tears the mode down, including after finish() in
            // deleteImage and extractImage; it clears the reference there.
            actionMode = null;
        }
    };

    @Override
    protected EditMode nextMode(EditMode currentMode) {
        // The choice depends on the current mode field, not the argument. EDIT and EDIT_POP switch
        // to each other, and any other mode goes to EDIT.
        switch (mode) {
            case EDIT:
                return EditMode.EDIT_POP;
            case EDIT_POP:
                return EditMode.EDIT;
            default:
                //nothing to do for other cases
                return EditMode.EDIT;
        }
    }

    @Override
    public void loadElements(Bitmap bitmap, List<CacheItem> imageData) {
    }

    @Override
    public boolean isContentEmpty() {
        return false;
    }

    /**
     * Needs lastTask and bitmap, and returns early without side effects if either is null or the
     * selection background is missing. It starts the ink animation, builds the edit overlay on a
     * pool thread, hides the handles, and leaves undo recording suspended on editCallback.
     */
    public void extractImage() {

        if (lastTask == null) {
            Log.e(TAG,"doExtract mPosition is null");
            return;
        }
        if (bitmap == null) {
            Log.e(TAG,"doExtract mBitmap is null");
            return;
        }

        int[] location = new int[2];
        final View selectBgView = findViewById(R.id.v_select_bg);
        if (selectBgView == null) {
            Log.e(TAG,"selectBgView is null");
            return;
        }
        selectBgView.getLocationOnScreen(location);

        final int width = lastTask.getWidth(SizeUnit.PX);
        final int height = lastTask.getHeight(SizeUnit.PX);
        // Layout of points: 0–1 are the translation, 2 the rotation, 3–4 the element size in
        // pixels, 5–6 the on-screen position of the selection background moved in by 4 px, and 7–8
        // that background's scaled size less 8 px, which is 4 px per side.
        final float[] points = new float[9];
        points[0] = lastTask.getTransX(SizeUnit.PX);
        points[1] = lastTask.getTransY(SizeUnit.PX);
        points[2] = lastTask.getRotate();
        final String engineId = getEngineId();
        points[3] = width;
        points[4] = height;
        points[5] = location[0] + 4;
        points[6] = location[1] + 4;
        points[7] = selectBgView.getWidth() * getScale() - 8.0F;
        points[8] = selectBgView.getHeight() * getScale() - 8.0F;

        ElementEditorImpl.InkEventListener inkEventListener = getOnClickOfToInkListener();
        inkEventListener.onInkStartAnimation(points);

        // 设置缩放
        try {
            zoomInk = ZoomLayoutRegistry.getInstance().getZoomLayout(engineId).getmZoomInk();
        } catch (RuntimeException e) {
            Log.e(TAG, "zoomLayout is null");
        }
        // 设置切换标签
        ToolBoxParamsManager.getInstance().setInkRestorationRunning(engineId, true);

        // 在子线程中缩放图片并初始化编辑视图
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The bitmap is scaled to the element's pixel size for the overlay, while the
                // listener also gets the unscaled bitmap along with the same points array.
                Bitmap zoomM = Bitmap.createScaledBitmap(bitmap, width, height, true);
                editImageView = new ImageEditOverlay(context, rootView, zoomM, editCallback, lastTask);
                editImageView.setDragImageView(DragImageView.this);
                inkEventListener.onInkItemClick(bitmap, points, getEngineId(), editImageView, zoomInk);
            }
        });

        setViewsVisibility(View.INVISIBLE);

        // The before state is added to the undo manager at once. Afterwards editCallback is told
        // to skip recording and is given the same range sent to the animation.
        editTask = new DragImageCommand(this);
        editTask.recordBefore((ImageElement) createEditOperation(0));
        addEditModeUndoRedoTask(editTask);

        if (actionMode != null) {
            actionMode.finish();
        }
        editCallback.setSkipRecording(true);
        editCallback.setRestoreRange(points);
    }

    @Override
    protected void initMode(EditMode mode) {
        // The selection frame, delete button and rotate button are shown in every mode. EDIT_POP
        // also opens the menu, posted 16 ms later instead of being started inside this call.
        selectModeBgView.setVisibility(View.VISIBLE);
        scaleTopStartButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        if (mode == EditMode.EDIT_POP) {
            postDelayed(this::showActionMode, 16);
        }
    }

    /**
     * Does nothing when no menu is open; otherwise it closes the menu and returns the mode to
     * EDIT, as an item click does.
     */
    public void exitActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            mode = EditMode.EDIT;
        }
    }

    public boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * The bitmap's own aspect ratio decides which requested side is kept. A wider bitmap keeps
     * newWidth, a taller one keeps newHeight, and a square one copies newWidth to the height. For
     * example, a 400×200 bitmap with newWidth 300 gives newHeight = 200 × 300 / 400 = 150.
     */
    public void replaceEditImage(Bitmap bitmap, CacheItem imageData, float newWidth, float newHeight) {
        if (bitmap == null) {
            Log.e(TAG, " replaceEditImage: bitmap == null");
            return;
        }
        if (imageData == null) {
            Log.e(TAG, " replaceEditImage: imageData == null");
            return;
        }
        this.imageData = imageData;
        this.bitmap = bitmap;

        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();

        // Guards the divisions below; the bitmap and cache item fields have already been replaced
        // by this point.
        if (oldWidth == 0 || oldHeight == 0) {
            Log.e(TAG, " replaceEditImage: editedImageSize == 0");
            return;
        }
        if (oldWidth > oldHeight) {
            newHeight = oldHeight * newWidth / oldWidth;
        } else if (oldWidth == oldHeight) {
            newHeight = newWidth;
        } else {
            newWidth = newHeight * oldWidth / oldHeight;
        }
        lastTask.setWidth((int) newWidth, SizeUnit.PX);
        lastTask.setHeight((int) newHeight, SizeUnit.PX);

        setPosition(lastTask);
        contentImageView.setImageBitmap(bitmap);
        contentImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        // The after state is built from lastTask and the new drawable, then recorded on the
        // editTask that the edit menu item started.
        ImageElement src = new ImageElement(new ElementPosition(lastTask));
        src.setDrawable(contentImageView.getDrawable());
        src.setAttachments(getImageData());

        editTask.recordAfter(src);
        undoRedoManager.addUndoRedo(editTask);
    }

    /**
     * Returns a new list with the primary item at index 0 followed by the other items, or null
     * when neither is set. If only the others are set, index 0 holds null.
     */
    public List<CacheItem> getImageData() {
        if (imageDataList != null) {
            List<CacheItem> list = new ArrayList<>(imageDataList);
            list.add(0, imageData);
            return list;
        } else {
            if (imageData != null) {
                List<CacheItem> list = new ArrayList<>();
                list.add(imageData);
                return list;
            }
            return null;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change closes any open floating menu and resets the mode to EDIT.
        exitActionMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shortcuts apply only in EDIT and EDIT_POP. Ctrl+C copies on key down only, while both
        // delete keys remove the image for any action they are called with.
        EditMode mode = this.mode;
        boolean isEditable = mode == EditMode.EDIT || mode == EditMode.EDIT_POP;
        if (isEditable) {
            if (keyCode == KeyEvent.KEYCODE_C && event.isCtrlPressed()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    copyImage();
                    return true;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                deleteImage();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 添加图片到View中
     *
     * @param bitmap   位图
     * @param cacheItem 缓存图片信息
     */
    @Override
    public void drawBitmapInto(Bitmap bitmap, CacheItem cacheItem) {
        // Requires a bitmap and a cache item with a non-empty uuid; otherwise the call logs and
        // leaves the view unchanged.
        if (cacheItem == null || TextUtils.isEmpty(cacheItem.getUuid()) || bitmap == null) {
            Log.e(TAG, "addImage error");
            return;
        }

        this.imageData = cacheItem;
        this.bitmap = bitmap;

        int editedImageWidth = bitmap.getWidth();
        int editedImageHeight = bitmap.getHeight();
        // Base length is 192 dp converted to pixels and multiplied by 2.58. The shorter side
        // starts at this length and the longer side is scaled by the image ratio.
        int constraintForImageShowed = (int) (DisplayUtils.dpToPixel(IMAGE_DRAG_VIEW_MIN_HEIGHT, getContext()) * 2.58);

        if (editedImageWidth > editedImageHeight) {
            int DragImageViewWidth = constraintForImageShowed;
            // For a 2000×1000 bitmap with base C, this gives C × 2000 / 1000 = 2C. checkImgSize
            // receives (2C, C), and its two results become the width and height of lastTask.
            int DragImageViewHeight = (int) ((double) DragImageViewWidth * editedImageWidth / editedImageHeight);
            int[] size = Utils.checkImgSize(DragImageViewHeight, DragImageViewWidth);
            lastTask.setWidth(size[0], SizeUnit.PX);
            lastTask.setHeight(size[1], SizeUnit.PX);
        } else if (editedImageWidth == editedImageHeight) {
            int[] size = Utils.checkImgSize(constraintForImageShowed, constraintForImageShowed);
            lastTask.setWidth(size[0], SizeUnit.PX);
            lastTask.setHeight(size[1], SizeUnit.PX);
        } else {
            int DragImageViewHeight = constraintForImageShowed;
            int DragImageViewWidth = (int) ((double) DragImageViewHeight * editedImageHeight / editedImageWidth);
            int[] size = Utils.checkImgSize(DragImageViewHeight, DragImageViewWidth);
            lastTask.setWidth(size[0], SizeUnit.PX);
            lastTask.setHeight(size[1], SizeUnit.PX);
        }

        // setPosition applies the new size from lastTask before the bitmap is shown and measured.
        setPosition(lastTask);

        contentImageView.setImageBitmap(bitmap);
        contentImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    public Element createEditOperation(int zIndex) {
        ElementPosition position;

        // While a crop runs, the clip view is told to finish and the current lastTask is copied,
        // so zIndex is not used. Otherwise a snapshot at the given zIndex is taken.
        boolean isClipping = clipView != null; //判断是否处于裁剪中
        if (isClipping) {
            clipView.finishClip(); //通知裁剪组件结束裁剪
            position = new ElementPosition(lastTask);
        } else { //否则创建一个新的元素位置快照
            position = createSnapshot(zIndex);
        }

        ImageElement result = new ImageElement(position);
        result.setDrawable(contentImageView.getDrawable());
        // The element carries the current drawable and the attachment list built by getImageData.
        result.setAttachments(getImageData());
        return result;
    }

    /**
     * The first item becomes the primary image and its file is decoded into bitmap; the remaining
     * items are copied into a new list. A null or empty list clears both fields, and the bitmap
     * keeps its current value.
     */
    public void setImageData(List<CacheItem> data) {
        if (data != null && data.size() > 0) {
            this.imageData = data.get(0);
            if (this.imageData != null) {
                this.bitmap = BitmapFactory.decodeFile(this.imageData.resolvePath());
            }
            this.imageDataList = new ArrayList<>(data.subList(1, data.size()));
        } else {
            this.imageData = null;
            this.imageDataList = null;
        }
    }

    @Override
    public Point getMinViewSize() {
        // Reports a size of (0, 0).
        return new Point();
    }

    @Override
    protected PointF getViewCenterOnScreen() {
        int[] centerLoc = new int[2];
        // In window mode 101, screen coordinates are always used. In other modes, window
        // coordinates are used from Android S_V2 on and screen coordinates before it.
        if (Utils.getCurrentActivityWindowMode(Utils.getActivityFromView(this)) != 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                centerView.getLocationInWindow(centerLoc);
            } else {
                centerView.getLocationOnScreen(centerLoc);
            }
        } else {
            centerView.getLocationOnScreen(centerLoc);
        }
        return new PointF(centerLoc[0], centerLoc[1]);
    }

    /**
     * Returns -1 when the image view is missing; otherwise it returns the laid-out height, which
     * is 0 before layout.
     */
    public float getContentHeight() {
        if (contentImageView == null) {
            Log.e(TAG, " getContentHeight : mIvContent == null ");
            return -1;
        }
        float contentHeight = contentImageView.getHeight();
        Log.i(TAG, " getContentHeight " + contentHeight);
        return contentHeight;
    }

    public float getContentWidth() {
        if (contentImageView == null) {
            Log.e(TAG, " getContentWidth : mIvContent == null ");
            return -1;
        }
        float contentWidth = contentImageView.getWidth();
        Log.i(TAG, " getContentWidth " + contentWidth);
        return contentWidth;
    }

    /**
     * 设置图片编辑的监听
     *
     * @param onImageEditListener 图片编辑监听
     */
    public void setOnImageEditListener(OnImageEditListener onImageEditListener) {
        this.onImageEditListener = onImageEditListener;
    }

    /**
     * finish() leads to onDestroyActionMode, which clears actionMode, before the view marks itself
     * removed.
     */
    public void deleteImage() {

        if (actionMode != null) {
            actionMode.finish();
        }

        markRemoved();
    }

    /**
     * 设置图片提取的监听
     *
     * @param onImageExtractListener 图片提取监听
     */
    public void setOnImageExtractListener(OnImageExtractListener onImageExtractListener) {
        this.onImageExtractListener = onImageExtractListener;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        float sc = computeScale(scale);
        selectModeBgView.setScale(sc);
        scaleTopStartButton.setScaleX(sc);
        scaleTopStartButton.setScaleY(sc);

        rotateButton.setScaleX(sc);
        rotateButton.setScaleY(sc);

        widthLeftButton.setScaleX(sc);
        widthLeftButton.setScaleY(sc);

        widthRightButton.setScaleX(sc);
        widthRightButton.setScaleY(sc);

        heightTopButton.setScaleX(sc);
        heightTopButton.setScaleY(sc);

        heightBottomButton.setScaleX(sc);
        heightBottomButton.setScaleY(sc);
    }

    /**
     * 根据触摸的控件设置拖动操作
     *
     * @param v     点击的不同的按钮
     * @param event 触摸事件
     */
    @Override
    protected boolean handleChildTouch(View v, MotionEvent event) {
        // The delete button consumes every event but deletes only on ACTION_UP. Each other control
        // selects its own drag action: content 1, left 2, right 3, top 4, bottom 5, rotate 6.
        // Unknown views return false.
        int viewId = v.getId();
        if (viewId == R.id.btn_scale_top_start) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                deleteImage();
            }
            return true;
        } else if (viewId == R.id.btn_width_left) {
            setDragAction(2);
            return true;
        } else if (viewId == R.id.btn_width_right) {
            setDragAction(3);
            return true;
        } else if (viewId == R.id.btn_height_top) {
            setDragAction(4);
            return true;
        } else if (viewId == R.id.btn_height_bottom) {
            setDragAction(5);
            return true;
        } else if (viewId == R.id.btn_rotate) {
            setDragAction(6);
            return true;
        } else if (viewId == R.id.iv_Content) {
            setDragAction(1);
            return true;
        }
        return false;
    }

    /**
     * 初始化子控件并绑定触摸监听
     */
    private void initViews() {
        // centerView and the selection background are only looked up here; the seven touchable
        // controls all send their touches to this view, which handleChildTouch then sorts by id.
        contentImageView = findViewById(R.id.iv_Content);
        scaleTopStartButton = findViewById(R.id.btn_scale_top_start);
        rotateButton = findViewById(R.id.btn_rotate);
        centerView = findViewById(R.id.v_center);
        selectModeBgView = findViewById(R.id.v_select_bg);
        widthLeftButton = findViewById(R.id.btn_width_left);
        widthRightButton = findViewById(R.id.btn_width_right);
        heightTopButton = findViewById(R.id.btn_height_top);
        heightBottomButton = findViewById(R.id.btn_height_bottom);

        contentImageView.setOnTouchListener(this);
        widthLeftButton.setOnTouchListener(this);
        widthRightButton.setOnTouchListener(this);
        heightTopButton.setOnTouchListener(this);
        heightBottomButton.setOnTouchListener(this);
        scaleTopStartButton.setOnTouchListener(this);
        rotateButton.setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public View getChildView() {
        return contentImageView;
    }

    @Override
    public float getChildLeftInParent() {
        // The content image sits 35 dp from the left of this view.
        return DisplayUtils.dpToPixel(35.0F, getContext());
    }

    @Override
    public float getChildTopInParent() {
        // The content image sits 35 dp from the top of this view, matching the left offset.
        return DisplayUtils.dpToPixel(35.0F, getContext());
    }

    /**
     * Expressed in dp; drawBitmapInto converts it to pixels and multiplies it by 2.58 to get the
     * base display length.
     */
    private static final int IMAGE_DRAG_VIEW_MIN_HEIGHT = 192;
}
