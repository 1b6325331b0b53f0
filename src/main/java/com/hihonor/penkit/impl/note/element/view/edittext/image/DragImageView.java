/*
 * An editable note image: the view inflates a frame around one bitmap, holds the bitmap with its
 * ImageFileInfo, and turns touches on its handle buttons into drag actions for the DragView base.
 * Images enter through addImage (sized from the bitmap), replaceEditImage (sized from the old
 * frame) or setImageElement (from a stored element), each ending by setting position and
 * re-measuring contentImageView. createElement snapshots the current state as an ImageElement for
 * undo records. startClip swaps this view for a ClipImageView overlay until clipping ends, and in
 * EDIT_POP mode a floating action menu is shown.
 */
package com.hihonor.penkit.impl.note.element.view.edittext.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.android.widget.Button;
import com.hihonor.android.widget.ImageView;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnImageEditListener;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.data.ImageFileInfo;
import com.hihonor.penkit.impl.note.element.model.Element;
import com.hihonor.penkit.impl.note.element.model.ImageElement;
import com.hihonor.penkit.impl.note.element.penkit.DimensionUnit;
import com.hihonor.penkit.impl.note.element.penkit.ElementBounds;
import com.hihonor.penkit.impl.note.element.undo.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.undo.penkit.penkit.UndoRecorder;
import com.hihonor.penkit.impl.note.element.undo.penkit.penkit.UndoRedoTask;
import com.hihonor.penkit.impl.note.element.view.DragView;
import com.hihonor.penkit.impl.note.element.view.EditMode;
import com.hihonor.penkit.impl.note.element.view.SelectModeImageBgView;
import com.hihonor.penkit.impl.note.element.view.edittext.image.clip.ClipImageView;
import com.hihonor.penkit.impl.utils.DisplayUtils;
import com.hihonor.penkit.impl.utils.Utils;

public class DragImageView extends DragView {
    /**
     * Built once and passed to startActionMode each time the floating menu is posted in EDIT_POP
     * mode.
     */
    private final ActionMode.Callback2 actionCallback = new ActionModeCallback(this);

    private ClipImageView clipView;

    private ImageView contentImageView;

    private SelectModeImageBgView selectBgView;

    private View centerView;

    private Button scaleButton;

    private Button widthLeftButton;

    private Button widthRightButton;

    private Button heightTopButton;

    private Button heightBottomButton;

    private Button rotateButton;

    /**
     * Its image id is what Ctrl+C hands to imageCopyListener, and createElement attaches it to
     * every snapshot.
     */
    ImageFileInfo imageData;

    /**
     * hasActionMode reports whether this is non-null, and clearActionMode finishes it and resets
     * it to null.
     */
    ActionMode actionMode;

    private Bitmap bitmap;

    ImageCopyListener imageCopyListener;

    OnImageEditListener editListener;

    /**
     * replaceEditImage calls recordAfter on this recorder and then pushes it, so it must be
     * non-null before that call.
     */
    UndoRecorder undoRecorder;

    /**
     * Inflating with attachToRoot true makes the layout's children part of this view, which
     * initViews needs before its findViewById lookups.
     */
    public DragImageView(Context context, UndoRedoManager<UndoRedoTask> itnRecorder) {
        super(context, itnRecorder);
        LayoutInflater.from(context).inflate(R.layout.drag_image_view, this, true);
        initViews();
    }

    public void setOnImageCopyListener(ImageCopyListener imageCopyListener) {
        this.imageCopyListener = imageCopyListener;
    }

    public void setOnImageEditListener(OnImageEditListener editListener) {
        this.editListener = editListener;
    }

    public ImageFileInfo getImageData() {
        return imageData;
    }

    /**
     * 设置ImageFileInfo数据
     *
     * @param imageData ImageFileInfo
     */
    public void setImageData(ImageFileInfo imageData) {
        // Decodes the file synchronously; bitmap becomes null if decoding fails, and
        // contentImageView is not updated here.
        this.imageData = imageData;
        if (imageData != null) {
            bitmap = BitmapFactory.decodeFile(this.imageData.getFilePath());
        }
    }

    /**
     * Dismisses any floating menu and then removes this image through the base deleteElement; the
     * scale button and the Delete keys use it.
     */
    final void exitEditMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
        deleteElement();
    }

    final void startClip() {
        if (actionMode != null) {
            actionMode.finish();
        }
        // The frame is hidden while the full-size ClipImageView overlay covers the parent.
        setVisibility(INVISIBLE);

        ViewGroup parent = (ViewGroup) getParent();
        clipView = new ClipImageView(getContext(), getScale());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(clipView, params);
        // clipView is already assigned here, so createElement takes its clip branch: it calls
        // finishClip on the new overlay and uses the current position as bounds, ignoring the
        // type.
        ImageElement originalElement = (ImageElement) createElement(0);
        // A local recorder that shadows the field, so clipping never touches the recorder
        // replaceEditImage uses.
        UndoRecorder undoRecorder = new UndoRecorder(this);
        undoRecorder.recordBefore(originalElement);

        clipView.startClipping(originalElement,
                clipped -> {
                    setVisibility(VISIBLE);
                    parent.removeView(clipView);
                    clipView = null;
                    // A null result leaves the image unchanged and records no undo step; the
                    // overlay is removed either way.
                    if (clipped != null) {
                        setImageElement(clipped);
                        undoRecorder.recordAfter(clipped);
                        addEditModeUndoRedoTask(undoRecorder);
                    }
                });
    }

    /**
     * 设置变换ImageElement
     *
     * @param iElement ImageElement
     */
    public void setImageElement(ImageElement iElement) {
        // The element's drawable must be a BitmapDrawable, otherwise this cast throws.
        imageData = iElement.getImageData();
        bitmap = ((BitmapDrawable) iElement.getDrawable()).getBitmap();
        setPosition(iElement.getPosition());

        contentImageView.setImageBitmap(bitmap);
        // UNSPECIFIED specs let the image view measure to the new bitmap's natural size before the
        // next layout.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentImageView.measure(widthSpec, heightSpec);
    }

    @Override
    protected boolean handleChildTouch(View view, MotionEvent ev) {
        // Returning true consumes the touch; the scale button deletes the image instead of
        // starting a drag, and the image body and the five other handles select drag actions 1 to
        // 6.
        int id = view.getId();
        if (id == R.id.btn_scale_top_start) {
            exitEditMode();
            return true;
        } else if (id == R.id.btn_width_left) {
            setDragAction(2);
            return true;
        } else if (id == R.id.btn_width_right) {
            setDragAction(3);
            return true;
        } else if (id == R.id.btn_height_top) {
            setDragAction(4);
            return true;
        } else if (id == R.id.btn_height_bottom) {
            setDragAction(5);
            return true;
        } else if (id == R.id.btn_rotate) {
            setDragAction(6);
            return true;
        } else if (id == R.id.iv_Content) {
            setDragAction(1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void addImage(Bitmap bitmap, ImageFileInfo imageData) {
        // An image without an id or bitmap is rejected, and this view's state stays unchanged.
        if (imageData == null || TextUtils.isEmpty(imageData.getImageId()) || bitmap == null) {
            Log.e("DragImageView", "addImage error");
            return;
        }
        this.imageData = imageData;
        this.bitmap = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 选取图片短边边长的界限点
        int edgeBoundaryPoint = (int) (DisplayUtils.dpToPixel(192, getContext()) * 2.58);
        int realWidth = 0;
        int realHeight = 0;
        if (width > height) {
            // width为长边，edgeBoundaryPoint为短边size
            realWidth = (int) ((double) edgeBoundaryPoint * width / height);
            realHeight = edgeBoundaryPoint;
        } else if (width < height) {
            // height为长边，edgeBoundaryPoint为短边size
            realHeight = (int) ((double) edgeBoundaryPoint * height / width);
            realWidth = edgeBoundaryPoint;
        } else {
            realWidth = edgeBoundaryPoint;
            realHeight = edgeBoundaryPoint;
        }
        // The computed size goes through Utils.checkImgSize, and its two results become the
        // frame's pixel width and height.
        int[] imgSizeArray = Utils.checkImgSize(realWidth, realHeight);
        position.setWidth(imgSizeArray[0], DimensionUnit.PX);
        position.setHeight(imgSizeArray[1], DimensionUnit.PX);
        setPosition(position);

        contentImageView.setImageBitmap(this.bitmap);
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentImageView.measure(widthSpec, heightSpec);
    }

    /**
     * Fits the edited bitmap into the old frame: landscape keeps oldRealWidth, portrait keeps
     * oldRealHeight, and a square takes oldRealWidth for both sides.
     */
    public void replaceEditImage(Bitmap editedImage, ImageFileInfo imageData, float oldRealWidth, float oldRealHeight) {
        if (editedImage == null) {
            Log.e("DragImageView", " replaceEditImage: bitmap == null");
            return;
        }
        if (imageData == null) {
            Log.e("DragImageView", " replaceEditImage: imageData == null");
            return;
        }
        this.imageData = imageData;
        this.bitmap = editedImage;
        int editedImageWidth = bitmap.getWidth();
        int editedImageHeight = bitmap.getHeight();
        float realWidth = 0;
        float realHeight = 0;
        if (editedImageWidth == 0 || editedImageHeight == 0) {
            Log.e("DragImageView", " replaceEditImage: editedImageSize == 0");
            return;
        }
        // Example with an old frame of 1000x800: a 600x300 edit becomes 1000x500, and a 300x600
        // edit becomes 400x800.
        if (editedImageWidth > editedImageHeight) {
            realWidth = oldRealWidth;
            realHeight = editedImageHeight * oldRealWidth / editedImageWidth;
        } else if (editedImageWidth == editedImageHeight) {
            realWidth = oldRealWidth;
            realHeight = oldRealWidth;
        } else {
            realWidth = editedImageWidth * oldRealHeight / editedImageHeight;
            realHeight = oldRealHeight;
        }
        position.setWidth((int) realWidth, DimensionUnit.PX);
        position.setHeight((int) realHeight, DimensionUnit.PX);

        setPosition(position);

        contentImageView.setImageBitmap(bitmap);
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentImageView.measure(widthSpec, heightSpec);
        // 替换元素
        ImageElement editedElement = new ImageElement(new ElementBounds(position));
        editedElement.setDrawable(contentImageView.getDrawable());
        editedElement.setImageData(imageData);
        undoRecorder.recordAfter(editedElement);
        undoRedoManager.addUndoRedo(undoRecorder);
    }

    /**
     * 获取图片的真实显示宽度
     */
    public float getContentWidth() {
        if (contentImageView == null) {
            Log.e("DragImageView", " getContentWidth : mIvContent == null ");
            return -1;
        }
        float contentWidth = contentImageView.getWidth();
        Log.i("DragImageView", " getContentWidth " + contentWidth);
        return contentWidth;
    }

    public float getContentHeight() {
        if (contentImageView == null) {
            Log.e("DragImageView", " getContentHeight : mIvContent == null ");
            return -1;
        }
        float contentHeight = contentImageView.getHeight();
        Log.i("DragImageView", " getContentHeight " + contentHeight);
        return contentHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected PointF getViewCenterOnScreen() {
        // In window mode 101 the screen location is always used; in other modes, window
        // coordinates are used from API level S_V2 up and screen coordinates below it.
        int[] location = new int[2];
        int windowMode = Utils.getCurrentActivityWindowMode(Utils.getActivityFromView(this));
        if (windowMode != 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                centerView.getLocationInWindow(location);
            } else {
                centerView.getLocationOnScreen(location);
            }
        } else {
            centerView.getLocationOnScreen(location);
        }
        return new PointF(location[0], location[1]);
    }

    /**
     * Reads the mode field rather than curMode: EDIT and EDIT_POP switch to each other, and every
     * other mode goes to EDIT.
     */
    @Override
    protected EditMode getNextMode(EditMode curMode) {
        switch (mode) {
            case EDIT:
                return EditMode.EDIT_POP;
            case EDIT_POP:
                return EditMode.EDIT;
            default:
                return EditMode.EDIT;
        }
    }

    @Override
    protected void initMode(EditMode mode) {
        // The selection background, scale button and rotate button are made visible in every mode.
        selectBgView.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);

        if (mode == EditMode.EDIT_POP) {
            // The floating menu is posted with a 16 ms delay, not started during this call.
            postDelayed(this::showActionMode, 16);
        }
    }

    private void showActionMode() {
        startActionMode(actionCallback, ActionMode.TYPE_FLOATING);
    }

    /**
     * 外部隐藏actionMode
     */
    public void clearActionMode() {
        // Only a menu that is actually showing causes a reset of mode to EDIT.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            mode = EditMode.EDIT;
        }
    }

    /**
     * 判断是否已显示actionMode
     */
    public boolean hasActionMode() {
        return (actionMode != null);
    }

    @Override
    public View getChildView() {
        return contentImageView;
    }

    /**
     * The returned element shares the image view's drawable and the current imageData rather than
     * copies of them.
     */
    @Override
    public Element createElement(int type) {
        ElementBounds bounds;
        // While clipping, this finishes the clip and uses the current position as bounds;
        // otherwise the base computes bounds from the type.
        if (clipView != null) {
            clipView.finishClip();
            bounds = new ElementBounds(position);
        } else {
            bounds = createBounds(type);
        }
        ImageElement element = new ImageElement(bounds);
        element.setDrawable(contentImageView.getDrawable());
        element.setImageData(imageData);
        return element;
    }

    /**
     * The image sits 35 dp inside the frame horizontally, for example 105 px at density 3.
     */
    @Override
    public float getChildLeftInParent() {
        return DisplayUtils.dpToPixel(35, getContext());
    }

    @Override
    public float getChildTopInParent() {
        // The same 35 dp inset applies vertically.
        return DisplayUtils.dpToPixel(35, getContext());
    }

    @Override
    public Point getMinViewSize() {
        // A (0, 0) point, so no minimum frame size is imposed.
        return new Point();
    }

    private void initViews() {
        contentImageView = findViewById(R.id.iv_Content);
        scaleButton = findViewById(R.id.btn_scale_top_start);
        rotateButton = findViewById(R.id.btn_rotate);
        centerView = findViewById(R.id.v_center);
        selectBgView = findViewById(R.id.v_select_bg);
        widthLeftButton = findViewById(R.id.btn_width_left);
        widthRightButton = findViewById(R.id.btn_width_right);
        heightTopButton = findViewById(R.id.btn_height_top);
        heightBottomButton = findViewById(R.id.btn_height_bottom);
        // This view is the touch listener for the image and all six buttons, whose ids are the
        // ones handleChildTouch maps.
        contentImageView.setOnTouchListener(this);
        widthLeftButton.setOnTouchListener(this);
        widthRightButton.setOnTouchListener(this);
        heightTopButton.setOnTouchListener(this);
        heightBottomButton.setOnTouchListener(this);
        scaleButton.setOnTouchListener(this);
        rotateButton.setOnTouchListener(this);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);

        // The handles and the selection background use the reduced scale so they stay small on
        // screen as the note scale grows.
        float btnScale = computeButtonScale(scale);
        selectBgView.setScale(btnScale);
        scaleButton.setScaleX(btnScale);
        scaleButton.setScaleY(btnScale);
        rotateButton.setScaleX(btnScale);
        rotateButton.setScaleY(btnScale);
        widthLeftButton.setScaleX(btnScale);
        widthLeftButton.setScaleY(btnScale);
        widthRightButton.setScaleX(btnScale);
        widthRightButton.setScaleY(btnScale);
        heightTopButton.setScaleX(btnScale);
        heightTopButton.setScaleY(btnScale);
        heightBottomButton.setScaleX(btnScale);
        heightBottomButton.setScaleY(btnScale);
    }

    private float computeButtonScale(float curScale) {
        // 根据整个笔记显示大小计算伸缩倍数
        float scale = 1.0f / (curScale * 2.58f);
        // 不允许放大
        return Math.min(scale, 1.0f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mode == EditMode.EDIT || mode == EditMode.EDIT_POP) {
            // Ctrl+C is consumed even when imageData is null; when imageData is set,
            // imageCopyListener must be non-null.
            if (keyCode == KeyEvent.KEYCODE_C && event.isCtrlPressed() && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (imageData != null) {
                    imageCopyListener.onCopyImage(imageData.getImageId());
                }
                return true;
            }
            // Both Backspace and Forward Delete remove the image.
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                exitEditMode();
                return true;
            }
        }
        // Keys outside EDIT and EDIT_POP, and any key not handled above, go to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isDragDisabled() {
        // Dragging is always enabled for image frames.
        return false;
    }
}
