/*
 * Shows a recognised math formula as a bitmap that can be moved, resized and rotated on a note,
 * with a floating menu to copy it, re-edit it or change its layer order. loadElements or
 * setImageElement fills the shared state: the attachment list, its first item as the current data,
 * and the bitmap shown in the content image view. Touches on the content or any handle go through
 * handleChildTouch, which picks a drag action. Choosing the edit item in the menu creates a
 * DragMathCommand holding the state before the edit and calls the edit listener. replaceEditMath,
 * called afterwards with the new result, records the state after the edit and pushes the command
 * to the undo manager, so the edit item must run first.
 */
package com.hihonor.penkit.impl.note.element.view.math;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;
import sticker.model.StickerElement;

import app.draw.Element;
import app.draw.MathElement;

import com.hihonor.android.widget.Button;
import com.hihonor.android.widget.ImageView;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnMathEditListener;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.element.core.ElementStorage;
import com.hihonor.penkit.impl.note.element.view.DragView;
import com.hihonor.penkit.impl.note.element.view.EditMode;
import com.hihonor.penkit.impl.note.element.view.SelectModeImageBgView;
import com.hihonor.penkit.impl.note.manager.NotepadReportDispatcher;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipboardManager;
import com.hihonor.penkit.impl.utils.DisplayUtils;
import com.hihonor.penkit.impl.utils.ReporterTool;
import com.hihonor.penkit.impl.utils.Utils;

import note.command.DragMathCommand;
import note.command.NoteCommand;
import note.undo.UndoRedoTaskManager;

import java.util.List;

import beltanix.CacheItem;

public class DragMathView extends DragView {
    private static final String TAG = "DragMathView";

    /**
     * Divisor used by calcButtonScale to counter-scale the handles against the view scale.
     */
    private static final float BUTTON_SCALE_PARAM = 2.58f;

    private Bitmap contentBitmap;

    private View centerView;

    private ImageView contentImageView;

    /**
     * First item of the attachment list; while null, the edit menu item does nothing and
     * notifyMathEdit calls no listener.
     */
    private CacheItem currentMathData;

    /**
     * loadElements and replaceEditMath accept only lists of exactly two items; notifyMathEdit
     * passes the path of the second item to the listener.
     */
    private List<CacheItem> imageDataList;

    private SelectModeImageBgView selectBgView;

    private Button heightTopButton;

    private Button heightBottomButton;

    private Button rotateButton;

    private Button scaleTopStartButton;

    private Button widthLeftButton;

    private Button widthRightButton;

    /**
     * Non-null only while the floating menu is shown: set in onCreateActionMode and cleared on
     * destroy, on item click and in cancelActionMode.
     */
    private ActionMode actionMode;

    private OnMathEditListener mathEditListener;

    // 数学公式编辑操作记录，用于插入撤销
    private DragMathCommand mathEditRecord;

    /**
     * DragMathView.
     *
     * @param context context
     * @param undoRedoTaskManager undoRedoTaskManager
     */
    public DragMathView(Context context, UndoRedoTaskManager<NoteCommand> undoRedoTaskManager) {
        super(context, undoRedoTaskManager);
        // The layout is attached to this view (third argument true), so it must be inflated before
        // initViews looks up the child views by id.
        LayoutInflater.from(context).inflate(R.layout.drag_image_view, this, true);
        initViews();
    }

    /**
     * Sets the changed flag and the top field, then reports the change with category 2 and order
     * type 0 for to-top or 1 for to-bottom.
     */
    private void changeLayerOrder(boolean top) {
        setmIsChanged(true);
        this.top = top;
        int orderType = (!top) ? 1 : 0;
        ReporterTool.reportHandWriteChangeOrder(getContext(), 2, orderType);
    }

    /**
     * Takes a snapshot offset by the canvas width in pixels and converts it to a StickerElement.
     * The cache directory's images are cleared before the math is copied there at index 0, and
     * only then is the element put on the clipboard.
     */
    private void copyMathToClip() {
        Element mathElement = this.createEditOperation(this.lastTask.getCanvasWidth(SizeUnit.PX));
        StickerElement stickerElement = ElementStorage.toData(mathElement);
        Utils.clearImageCache(this.getContext().getCacheDir());
        Utils.copyToMathCache(stickerElement, this.getContext().getCacheDir(), 0);
        NoteClipboardManager.getInstance().setElementClip(stickerElement);
    }

    /**
     * Closes the floating menu if it is open, then marks the element removed; the actionMode field
     * itself is cleared by onDestroyActionMode. Used by the delete keys and by the top-start
     * button on ACTION_UP.
     */
    private void dismissActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        this.markRemoved();
    }

    private void initViews() {
        this.contentImageView = this.findViewById(R.id.iv_Content);
        this.scaleTopStartButton = this.findViewById(R.id.btn_scale_top_start);
        this.rotateButton = this.findViewById(R.id.btn_rotate);
        this.centerView = this.findViewById(R.id.v_center);
        this.selectBgView = this.findViewById(R.id.v_select_bg);
        this.widthLeftButton = this.findViewById(R.id.btn_width_left);
        this.widthRightButton = this.findViewById(R.id.btn_width_right);
        this.heightTopButton = this.findViewById(R.id.btn_height_top);
        this.heightBottomButton = this.findViewById(R.id.btn_height_bottom);
        // This view is registered as the touch listener for the content and for each handle;
        // handleChildTouch maps the touched id to a drag action.
        this.contentImageView.setOnTouchListener(this);
        this.widthLeftButton.setOnTouchListener(this);
        this.widthRightButton.setOnTouchListener(this);
        this.heightTopButton.setOnTouchListener(this);
        this.heightBottomButton.setOnTouchListener(this);
        this.scaleTopStartButton.setOnTouchListener(this);
        this.rotateButton.setOnTouchListener(this);
    }

    /**
     * Reads the on-screen position of the center marker, then calls the listener only when both
     * the current data and the listener are set. It passes the second attachment's path when the
     * list holds two items, and an empty string otherwise.
     */
    private void notifyMathEdit() {
        int offsetX = (int) this.getViewCenterOnScreen().x;
        int offsetY = (int) this.getViewCenterOnScreen().y;
        if (null != this.currentMathData && null != this.mathEditListener) {
            if (null != this.imageDataList && this.imageDataList.size() == 2) {
                this.mathEditListener.onMathEdit(offsetX, offsetY, this.imageDataList.get(1).resolvePath());
            } else {
                this.mathEditListener.onMathEdit(offsetX, offsetY, "");
            }
        }
    }

    /**
     * Capped at 1 so handles never grow above natural size. Example: scale 2 gives 1 / 5.16 ≈
     * 0.19; scale 0.2 gives 1 / 0.516 ≈ 1.94, which is capped to 1.0.
     */
    private float calcButtonScale(float scale) {
        return Math.min(1.0f / (scale * BUTTON_SCALE_PARAM), 1.0f);
    }

    public boolean isActionModeShowing() {
        return this.actionMode != null;
    }

    /**
     * 供外部更新位置编辑状态使用
     *
     * @param editedImage editedImage
     * @param editedImageList editedImageList
     * @param originPaddingLeft originPaddingLeft
     * @param originPaddingTop originPaddingTop
     */
    public void replaceEditMath(Bitmap editedImage, List<CacheItem> editedImageList, float originPaddingLeft,
                                float originPaddingTop) {
        // Rejects a missing bitmap or a list that does not hold exactly two items, leaving the
        // previous state untouched.
        if (null == editedImageList || editedImageList.size() != 2 || null == editedImage) {
            Log.e(TAG, "replaceEditMath error");
            return;
        }
        this.imageDataList = editedImageList;
        this.currentMathData = editedImageList.get(0);
        this.contentBitmap = editedImage;
        int editedImageWidth = editedImage.getWidth();
        int editedImageHeight = editedImage.getHeight();
        // The data fields have already been replaced at this point, so a zero-sized bitmap returns
        // with new data but the old frame and no undo entry.
        if (editedImageWidth == 0 || editedImageHeight == 0) {
            Log.e(TAG, " replaceEditMath: editedImageSize == 0");
            return;
        }

        float newPaddingLeft;
        float newPaddingTop;
        // Fits the new image into the old box while keeping its aspect ratio: the longer side
        // keeps the old length and the other side is scaled. Example: 300x100 with
        // originPaddingLeft 150 gives 150x50; 100x200 with originPaddingTop 120 gives 60x120; a
        // square uses originPaddingLeft for both sides.
        if (editedImageWidth > editedImageHeight) {
            newPaddingLeft = originPaddingLeft;
            newPaddingTop = (editedImageHeight * originPaddingLeft) / (float) editedImageWidth;
        } else if (editedImageWidth == editedImageHeight) {
            newPaddingLeft = originPaddingLeft;
            newPaddingTop = originPaddingLeft;
        } else {
            newPaddingTop = originPaddingTop;
            newPaddingLeft = (editedImageWidth * originPaddingTop) / (float) editedImageHeight;
        }
        // The float sizes are truncated to whole pixels.
        this.lastTask.setWidth((int) newPaddingLeft, SizeUnit.PX);
        this.lastTask.setHeight((int) newPaddingTop, SizeUnit.PX);
        this.setPosition(this.lastTask);

        this.contentImageView.setImageBitmap(this.contentBitmap);
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs lets the image view report the bitmap's natural size
        // before the next layout pass.
        this.contentImageView.measure(widthMeasureSpec, heightMeasureSpec);
        // 将替换后的数据记录下来
        MathElement mathElement = new MathElement(new ElementPosition(this.lastTask));
        mathElement.setDrawable(this.contentImageView.getDrawable());
        mathElement.setAttachments(this.getImageData());
        this.mathEditRecord.recordAfter(mathElement);
        this.undoRedoManager.addUndoRedo(this.mathEditRecord);
    }

    @Override
    public void drawBitmapInto(Bitmap targetBmp, CacheItem cacheItem) {
    }

    @Override
    public float getChildLeftInParent() {
        return DisplayUtils.dpToPixel(35.0f, this.getContext());
    }

    @Override
    public float getChildTopInParent() {
        return DisplayUtils.dpToPixel(35.0f, this.getContext());
    }

    @Override
    public View getChildView() {
        return this.contentImageView;
    }

    public float getContentHeight() {
        // Returns -1 when the image view is missing; otherwise the laid-out size, which is 0
        // before the first layout.
        if (null == this.contentImageView) {
            Log.e(TAG, " getContentHeight : mIvContent == null ");
            return -1;
        }
        return this.contentImageView.getHeight();
    }

    public float getContentWidth() {
        if (null == this.contentImageView) {
            Log.e(TAG, " getContentWidth : mIvContent == null ");
            return -1;
        }
        return this.contentImageView.getWidth();
    }

    /**
     * getImageData.
     *
     * @return list
     */
    public List<CacheItem> getImageData() {
        // An empty list is reported as null, the same as no list.
        if (null != this.imageDataList && this.imageDataList.size() > 0) {
            return this.imageDataList;
        }
        return null;
    }

    @Override
    public Point getMinViewSize() {
        return new Point();
    }

    @Override
    protected PointF getViewCenterOnScreen() {
        int[] location = new int[2];
        int windowMode = Utils.getCurrentActivityWindowMode(Utils.getActivityFromView(this));
        if (windowMode != 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                this.centerView.getLocationInWindow(location);
            } else {
                this.centerView.getLocationOnScreen(location);
            }
        } else {
            this.centerView.getLocationOnScreen(location);
        }
        return new PointF(location[0], location[1]);
    }

    /**
     * 保存识别公式后生成的结果
     *
     * @param image image
     * @param mathItemList mathItemList
     */
    @Override
    public void loadElements(Bitmap image, List<CacheItem> mathItemList) {
        // Accepts only a non-null bitmap with exactly two items; the first item becomes the
        // current data.
        if (null == mathItemList || mathItemList.size() != 2 || null == image) {
            Log.e(TAG, "addMath error");
            return;
        }
        this.imageDataList = mathItemList;
        this.currentMathData = mathItemList.get(0);
        this.contentBitmap = image;
        // The starting frame is 40% of the bitmap size, truncated, then passed through
        // Utils.checkImgSize. Example: a 500x200 bitmap gives 200x80 before that check.
        int initImageWidth = (int) (image.getWidth() * 0.4);
        int initImageHeight = (int) (image.getHeight() * 0.4);
        int[] newSize = Utils.checkImgSize(initImageWidth, initImageHeight);
        int newImageWidth = newSize[0];
        int newImageHeight = newSize[1];
        this.lastTask.setWidth(newImageWidth, SizeUnit.PX);
        this.lastTask.setHeight(newImageHeight, SizeUnit.PX);
        this.setPosition(this.lastTask);
        this.contentImageView.setImageBitmap(this.contentBitmap);
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.contentImageView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean isContentEmpty() {
        // A formula view never counts as empty.
        return false;
    }

    @Override
    protected void initMode(EditMode mode) {
        // Shows the selection background and the scale and rotate handles. In EDIT_POP mode the
        // floating menu is started from a post delayed by 16 ms instead of inline.
        this.selectBgView.setVisibility(View.VISIBLE);
        this.scaleTopStartButton.setVisibility(View.VISIBLE);
        this.rotateButton.setVisibility(View.VISIBLE);
        if (mode == EditMode.EDIT_POP) {
            this.postDelayed(() -> this.showActionMode(), 16L);
        }
    }

    /**
     * cancel ActionMode.
     */
    public void cancelActionMode() {
        // Resets the mode to EDIT only when a menu was actually showing.
        if (this.actionMode != null) {
            this.actionMode.finish();
            this.actionMode = null;
            this.mode = EditMode.EDIT;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change closes the floating menu and returns to EDIT mode.
        super.onConfigurationChanged(newConfig);
        this.cancelActionMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handled only in EDIT or EDIT_POP. Ctrl+C on key-down copies the formula; Delete
        // or Forward Delete removes the element. Every other key goes to the parent.
        if (this.mode == EditMode.EDIT || this.mode == EditMode.EDIT_POP) {
            if (keyCode == KeyEvent.KEYCODE_C && event.isCtrlPressed() && event.getAction() == KeyEvent.ACTION_DOWN) {
                this.copyMathToClip();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                this.dismissActionMode();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * setImageData.
     *
     * @param data data
     */
    public void setImageData(List<CacheItem> data) {
        // A non-empty list makes its first item current and decodes the bitmap from that item's
        // path, when the item is non-null. A null or empty list clears both data fields but keeps
        // the current bitmap.
        if (null != data && data.size() > 0) {
            this.currentMathData = data.get(0);
            if (null != this.currentMathData) {
                this.contentBitmap = BitmapFactory.decodeFile(this.currentMathData.resolvePath());
            }
            this.imageDataList = data;
        } else {
            this.currentMathData = null;
            this.imageDataList = null;
        }
    }

    /**
     * 设置用户选中的数学结果
     *
     * @param mathElement 用户选择的数字结果数据对象
     */
    public void setImageElement(MathElement mathElement) {
        // setImageData decodes a bitmap from the file, and the next line then replaces it with the
        // element's drawable, so the element's image wins. The drawable must be a BitmapDrawable
        // or the cast throws.
        this.setImageData(mathElement.getAttachments());
        this.contentBitmap = ((BitmapDrawable) mathElement.getDrawable()).getBitmap();
        this.setPosition(mathElement.getFrame());
        this.contentImageView.setImageBitmap(this.contentBitmap);
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.contentImageView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * setOnMathEditListener.
     *
     * @param listener listener
     */
    public void setOnMathEditListener(OnMathEditListener listener) {
        this.mathEditListener = listener;
    }

    @Override
    public void setScale(float scale) {
        // After the base scaling, the selection background and all six handles get the same
        // counter-scale from calcButtonScale.
        super.setScale(scale);
        final float buttonScale = this.calcButtonScale(scale);
        this.selectBgView.setScale(buttonScale);
        this.scaleTopStartButton.setScaleX(buttonScale);
        this.scaleTopStartButton.setScaleY(buttonScale);
        this.rotateButton.setScaleX(buttonScale);
        this.rotateButton.setScaleY(buttonScale);

        this.widthLeftButton.setScaleX(buttonScale);
        this.widthLeftButton.setScaleY(buttonScale);
        this.widthRightButton.setScaleX(buttonScale);
        this.widthRightButton.setScaleY(buttonScale);
        this.heightTopButton.setScaleX(buttonScale);
        this.heightTopButton.setScaleY(buttonScale);
        this.heightBottomButton.setScaleX(buttonScale);
        this.heightBottomButton.setScaleY(buttonScale);
    }

    @Override
    protected boolean handleChildTouch(View v, MotionEvent ev) {
        // Width left/right set drag actions 2 and 3, height top/bottom 4 and 5, rotate 6 and the
        // content 1; the resize and rotate handles report type 3 only on ACTION_UP. The top-start
        // button sets no drag action, removes the element on ACTION_UP and reports type 2 on every
        // event. Unknown ids return false.
        int id = v.getId();
        if (id == R.id.btn_scale_top_start) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                dismissActionMode();
            }
            NotepadReportDispatcher.getInstance()
                    .reportEvent(866, "{type:2}");
            return true;
        } else if (id == R.id.btn_width_left) {
            this.setDragAction(2);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                NotepadReportDispatcher.getInstance()
                        .reportEvent(866, "{type:3}");
            }
            return true;
        } else if (id == R.id.btn_width_right) {
            this.setDragAction(3);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                NotepadReportDispatcher.getInstance()
                        .reportEvent(866, "{type:3}");
            }
            return true;
        } else if (id == R.id.btn_height_top) {
            this.setDragAction(4);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                NotepadReportDispatcher.getInstance()
                        .reportEvent(866, "{type:3}");
            }
            return true;
        } else if (id == R.id.btn_height_bottom) {
            this.setDragAction(5);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                NotepadReportDispatcher.getInstance()
                        .reportEvent(866, "{type:3}");
            }
            return true;
        } else if (id == R.id.btn_rotate) {
            this.setDragAction(6);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                NotepadReportDispatcher.getInstance()
                        .reportEvent(866, "{type:3}");
            }
            return true;
        } else if (id == R.id.iv_Content) {
            this.setDragAction(1);
            return true;
        }
        return false;
    }

    @Override
    public Element createEditOperation(int offset) {
        // The copy path passes the canvas width as the offset and the edit path passes 0.
        // Attachments may be null when the list is empty.
        ElementPosition position = this.createSnapshot(offset);
        MathElement mathElement = new MathElement(position);
        mathElement.setDrawable(this.contentImageView.getDrawable());
        mathElement.setAttachments(this.getImageData());
        return mathElement;
    }

    @Override
    protected EditMode nextMode(EditMode mode) {
        // Toggles on the current mode field: EDIT becomes EDIT_POP, and EDIT_POP or any other mode
        // becomes EDIT.
        switch (this.mode) {
            case EDIT:
                return EditMode.EDIT_POP;
            case EDIT_POP:
                return EditMode.EDIT;
            default:
                return EditMode.EDIT;
        }
    }

    private void showActionMode() {
        // TYPE_FLOATING shows the menu as a floating toolbar near the view.
        this.startActionMode(this.actionModeCallback, ActionMode.TYPE_FLOATING);
    }

    private ActionMode.Callback2 actionModeCallback = new ActionMode.Callback2() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Null arguments leave the menu open; otherwise every item, even an unknown one,
            // finishes the menu, clears the field and returns to EDIT.
            if (mode == null || item == null) {
                return false;
            }
            final int itemId = item.getItemId();
            if (itemId == R.id.copy) {
                copyMathToClip();
                NotepadReportDispatcher.getInstance()
                        .reportEvent(866, "{type:0}");
            } else if (itemId == R.id.edit_math) {
                // Runs only with current data: the command captures the before state with offset
                // 0, then the listener is told to open the editor, and replaceEditMath later
                // completes the command.
                if (null != currentMathData) {
                    mathEditRecord = new DragMathCommand(DragMathView.this);
                    Element element = createEditOperation(0);
                    mathEditRecord.recordBefore((MathElement) element);
                    notifyMathEdit();
                    NotepadReportDispatcher.getInstance()
                            .reportEvent(866, "{type:1}");
                }
            } else if (itemId == R.id.totop) {
                changeLayerOrder(true);
            } else if (itemId == R.id.tobottom) {
                changeLayerOrder(false);
            }

            mode.finish();
            actionMode = null;
            DragMathView.this.mode = EditMode.EDIT;
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (mode == null || menu == null) {
                return false;
            }
            // Keeps the mode so that isActionModeShowing, cancelActionMode and dismissActionMode
            // can reach it.
            actionMode = mode;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            DragMathView.this.actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (mode == null || menu == null) {
                return false;
            }
            // The menu is inflated each time it is prepared, then the layer items are filtered.
            mode.getMenuInflater().inflate(R.menu.math_select_pop_menu, menu);
            int topStatus = DragMathView.this.getmTopStatus();
            // Bit 0x01 of the top status shows the to-top item and bit 0x02 shows the to-bottom
            // item. Example: status 3 shows both, and status 2 shows only to-bottom.
            boolean up = (topStatus & 0x01) == 1;

            boolean down = (topStatus & 0x02) == 2;
            menu.findItem(R.id.totop).setVisible(up);
            menu.findItem(R.id.tobottom).setVisible(down);

            return true;
        }
    };
}
