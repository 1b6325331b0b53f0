/*
 * A draggable text box on the note canvas. It inflates a layout holding an edit field, left and
 * right side buttons and a move button, and registers itself as the touch listener on all four;
 * handleChildTouch tells them apart by view id and sets a drag action. A tap on the move button
 * opens a floating menu through actionCallback. Menu items and Ctrl+C, Ctrl+X and Delete keys
 * copy, cut, delete or reorder the element. Copy and cut turn the view into a StickerElement
 * through createEditOperation and put it on the note clipboard. The actionMode field holds the
 * open menu and is null when none is showing.
 */
package com.hihonor.penkit.impl.note.element.view.edittext;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.hihonor.android.widget.Button;
import com.hihonor.android.widget.EditText;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.element.core.ElementStorage;
import com.hihonor.penkit.impl.note.element.view.DragView;
import com.hihonor.penkit.impl.note.element.view.EditMode;
import com.hihonor.penkit.impl.note.element.view.SelectModeBgView;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipboardManager;
import com.hihonor.penkit.impl.utils.KeyBoardUtils;
import com.hihonor.penkit.impl.utils.ReporterTool;
import com.hihonor.penkit.impl.utils.Utils;

import app.draw.Element;
import app.draw.TextElement;
import note.command.NoteCommand;
import note.undo.UndoRedoTaskManager;
import beltanix.CacheItem;
import sticker.model.ElementPosition;
import sticker.model.SizeUnit;
import sticker.model.StickerElement;

import java.util.List;

public class DragEditTextView extends DragView {
    private static final String TAG = "DragEditTextView";
    private Button leftCenterButton;
    private Button rightCenterButton;
    private Button moveButton;
    private CustomStyleEditText editText;
    private View centerView;
    private SelectModeBgView selectBgView;
    /**
     * The floating menu now open, or null. It is set in onCreateActionMode and cleared on item
     * click, on destroy and in exitActionMode; isActionModeActive reads it.
     */
    private ActionMode actionMode;
    /**
     * Written into every TextElement that createEditOperation builds, and null until setUUID is
     * called.
     */
    private String uuid;

    public DragEditTextView(Context context, UndoRedoTaskManager<NoteCommand> pageChangeManager) {
        super(context, pageChangeManager);
        // The layout is attached to this view, so bindViews must run after this call for its
        // findViewById lookups to find the children.
        LayoutInflater.from(context).inflate(R.layout.drag_edit_text_view, this, true);
        bindViews();
        // setHandwritingBoundsOffsets exists only from API 34. Zero offsets keep the stylus
        // handwriting area at the field's own bounds.
        if (editText != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            editText.setHandwritingBoundsOffsets(0f, 0f, 0f, 0f);
        }
    }

    /**
     * Field initializers run after super(...), so getContext() is valid here. A tap on the move
     * button opens the floating menu. It is not reopened if one is already showing, and the tap
     * counts as handled either way.
     */
    private final GestureDetector moveGestureDetector =
            new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (isActionModeActive()) {
                        return true;
                    }
                    startActionMode(actionCallback, ActionMode.TYPE_FLOATING);
                    return true;
                }
            });

    /**
     * A finger tap on the unfocused text field focuses it and shows the keyboard, and returns
     * false.
     */
    private final GestureDetector editTextGestureDetector =
            new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    KeyBoardUtils.showKeyBoardDelayAndFocus(editText);
                    return false;
                }
            });

    /**
     * Clears cached images in the app cache directory. It then snapshots the element at the canvas
     * width in pixels, converts it to a StickerElement and puts it on the clipboard. It only logs
     * when the conversion returns null.
     */
    private void copyText() {
        // clean temporary images
        Utils.clearImageCache(getContext().getCacheDir());
        StickerElement editText = ElementStorage.toData(createEditOperation(lastTask.getCanvasWidth(
                SizeUnit.PX)));
        if (editText != null) {
            NoteClipboardManager.getInstance().setElementClip(editText);
            Log.e(TAG, " onCopy() elementBean's uuid is" + editText.getUuid());
        } else {
            Log.e(TAG, " onCopy() elementBean is null ");
        }
    }

    /**
     * Same as copyText but without clearing the image cache. markRemoved runs even when the clip
     * could not be built, so the text is removed without reaching the clipboard.
     */
    private void cutText() {
        StickerElement editText = ElementStorage.toData(createEditOperation(lastTask.getCanvasWidth(
                SizeUnit.PX)));
        if (editText != null) {
            NoteClipboardManager.getInstance().setElementClip(editText);
            Log.e(TAG, " onCut() elementBean's uuid is" + editText.getUuid());
        } else {
            Log.e(TAG, " onCut() elementBean is null ");
        }
        markRemoved();
    }

    /**
     * Marks the view as changed and clears the top flag before reporting the reorder.
     */
    private void moveToBottom() {
        setmIsChanged(true);
        top = false;
        ReporterTool.reportHandWriteChangeOrder(this.getContext(), 3, 1);
    }

    private void moveToTop() {
        setmIsChanged(true);
        top = true;
        ReporterTool.reportHandWriteChangeOrder(this.getContext(), 3, 0);
    }

    private final ActionMode.Callback2 actionCallback = new ActionMode.Callback2() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.edittext_select_pop_menu, menu);
            int topStatus = getmTopStatus();
            // Bit 0 of the status shows "to top" and bit 1 shows "to bottom". For example, status
            // 3 shows both items, 2 shows only "to bottom" and 0 hides both.
            boolean checkToTop = (topStatus & 1) == 1;
            boolean checkToBottom = (topStatus & 2) == 2;
            menu.findItem(R.id.textViewToTop).setVisible(checkToTop);
            menu.findItem(R.id.textViewToBottom).setVisible(checkToBottom);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.txtViewCopy) {
                copyText();
            } else if (itemId == R.id.txtViewDelete) {
                markRemoved();
            } else if (itemId == R.id.txtViewCut) {
                cutText();
            } else if (itemId == R.id.textViewToTop) {
                moveToTop();
            } else if (itemId == R.id.textViewToBottom) {
                moveToBottom();
            }
            // Every item closes the menu and returns the view to EDIT. actionMode is nulled here
            // as well, so isActionModeActive is false as soon as the click has been handled.
            mode.finish();
            actionMode = null;
            DragEditTextView.this.mode = EditMode.EDIT;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }
    };

    /**
     * Child touches are routed to this view; handleChildTouch then picks the behaviour by each
     * child's id.
     */
    private void bindViews() {
        editText = findViewById(R.id.et_Content);
        leftCenterButton = findViewById(R.id.btn_left_center);
        rightCenterButton = findViewById(R.id.btn_right_center);
        centerView = findViewById(R.id.v_center);
        selectBgView = findViewById(R.id.v_select_bg);

        moveButton = findViewById(R.id.btn_move);

        ((View) editText).setOnTouchListener(this);
        ((View) leftCenterButton).setOnTouchListener(this);
        ((View) rightCenterButton).setOnTouchListener(this);
        ((View) moveButton).setOnTouchListener(this);
    }

    @Override
    public void drawBitmapInto(Bitmap bitmap, CacheItem penkitList) {

    }


    /**
     * Fixed offsets of the edit field inside this view, read from dimension resources.
     */
    @Override
    public float getChildLeftInParent() {
        return getResources().getDimension(R.dimen.dimen_62dp);
    }

    @Override
    public float getChildTopInParent() {
        return getResources().getDimension(R.dimen.dimen_48dp);
    }

    @Override
    public View getChildView() {
        return editText;
    }

    public CustomStyleEditText getEditText() {
        return editText;
    }

    /**
     * getLocationOnScreen gives the top-left corner of the centre marker view, not its midpoint,
     * and that corner is used as the centre.
     */
    @Override
    protected PointF getViewCenterOnScreen() {
        int[] screenPos = new int[2];
        centerView.getLocationOnScreen(screenPos);
        return new PointF(screenPos[0], screenPos[1]);
    }

    /**
     * The minimum width is 16dp scaled by the field's text scale. The minimum height is 0, so
     * height is not limited here.
     */
    @Override
    public Point getMinViewSize() {
        int minWidth = (int) (
                getResources().getDimension(R.dimen.dimen_16dp) * CustomStyleEditText.TEXT_SCALE);
        return new Point(minWidth, 0);
    }

    @Override
    public void loadElements(Bitmap bitmap, List<CacheItem> elements) {

    }

    @Override
    public boolean isContentEmpty() {
        CharSequence text = editText.getText();
        // Both a null text and a zero-length text count as empty.
        return text == null || text.length() == 0;
    }

    @Override
    protected void initMode(EditMode mode) {
        // The requested mode is ignored: the selection background and both side buttons are always
        // made visible.
        selectBgView.setVisibility(View.VISIBLE);
        leftCenterButton.setVisibility(View.VISIBLE);
        rightCenterButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected EditMode nextMode(EditMode currentMode) {
        return EditMode.EDIT;
    }

    /**
     * Whether an action mode is active.
     */
    public boolean isActionModeActive() {
        return actionMode != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A box that is empty when attached gets focus and the keyboard so the user can type right
        // away.
        if (editText != null && TextUtils.isEmpty(editText.getText())) {
            KeyBoardUtils.showKeyBoardDelayAndFocus(editText);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change such as rotation closes any open floating menu.
        exitActionMode();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops focus and hides the soft keyboard using the editor's window token.
        EditText editor = getEditText();
        editor.clearFocus();
        Object systemService = getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService instanceof InputMethodManager) {
            InputMethodManager inputMethodManager = (InputMethodManager) systemService;
            inputMethodManager.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shortcuts act only in EDIT or EDIT_POP and only while the field is unfocused, so keys
        // typed into the text still reach the field. Ctrl with a letter other than C or X falls
        // through to the checks below.
        boolean inEdit = mode == EditMode.EDIT || mode == EditMode.EDIT_POP;
        if (inEdit && !editText.isFocused()) {
            if (event.isCtrlPressed()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_C) { // Ctrl+C, copy
                        copyText();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_X) { // Ctrl+X, cut
                        cutText();
                        return true;
                    }
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                // Delete or forward delete removes the whole element, with or without Ctrl.
                markRemoved();
                return true;
            }
            // Enter focuses the text and shows the keyboard
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                KeyBoardUtils.showKeyBoardDelayAndFocus(editText);
                return true;
            }
        }
        // Any key not handled above falls through to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        editText.setScale(scale);
        // The chrome shrinks as zoom rises and is capped at full size. For example, scale 1 gives
        // 1/2.58 ≈ 0.39, while scale 0.2 gives 1.94, which is capped to 1. Scale 0 gives Infinity,
        // which also becomes 1.
        float scaleSelectBg = Math.min(1 / (scale * 2.58F), 1);
        selectBgView.setScale(scaleSelectBg);
        leftCenterButton.setScaleX(scaleSelectBg);
        leftCenterButton.setScaleY(scaleSelectBg);
        rightCenterButton.setScaleX(scaleSelectBg);
        rightCenterButton.setScaleY(scaleSelectBg);
        moveButton.setScaleX(scaleSelectBg);
        moveButton.setScaleY(scaleSelectBg);
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    @Override
    protected boolean handleChildTouch(View view, MotionEvent event) {
        // Both side buttons and the move button set a drag action but return false. For the move
        // button the event is also fed to the tap detector that opens the menu.
        int id = view.getId();
        if (id == R.id.btn_left_center) {
            setDragAction(2);
        } else if (id == R.id.btn_right_center) {
            setDragAction(3);
        } else if (id == R.id.btn_move) {
            setDragAction(1);
            moveGestureDetector.onTouchEvent(event);
        } else if (id == R.id.et_Content) {
            // Only a finger on the unfocused field is treated as a move, and only that case
            // returns true. A stylus, or a field that already has focus, returns false and leaves
            // the event unconsumed.
            if (!editText.isFocused() && event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                setDragAction(1);
                editTextGestureDetector.onTouchEvent(event);
                return true;
            }
        }
        return false;
    }


    /**
     * Exit action mode (copy, cut, delete).
     */
    public void exitActionMode() {
        // Does nothing when no menu is open. Otherwise it closes the menu and puts the mode back
        // to EDIT, as an item click does.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            mode = EditMode.EDIT;
        }
    }

    @Override
    public Element createEditOperation(int scaleUnit) {
        // The position is captured first at the given scale unit and wrapped in a TextElement. The
        // text size is converted from the pixel value getTextSize returns to dip before it is
        // stored along with the uuid and the text.
        ElementPosition snapshot = createSnapshot(scaleUnit);
        TextElement penKitText = new TextElement(snapshot);
        penKitText.setUuid(uuid);
        penKitText.setTextSize(Utils.pxToDip(getContext(), editText.getTextSize()));
        penKitText.setText(editText.getText());
        return penKitText;
    }

}
