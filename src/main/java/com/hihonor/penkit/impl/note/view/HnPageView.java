package com.hihonor.penkit.impl.note.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.android.widget.HwTextView;
import com.hihonor.featurelayer.sharedfeature.note.core.ICallBackManager;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumReadingDirection;
import com.hihonor.featurelayer.sharedfeature.note.view.HnBackgroundView;
import com.hihonor.featurelayer.sharedfeature.note.view.HnForegroundView;
import com.hihonor.featurelayer.sharedfeature.note.view.adapter.OnScaleListener;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;
import com.hihonor.penkit.impl.note.element.layer.EditModeLayer;
import com.hihonor.penkit.impl.note.element.layer.ElementLayer;
import com.hihonor.penkit.impl.note.element.layer.TopElementLayer;
import com.hihonor.penkit.impl.note.element.layer.NoteLayerMode;
import com.hihonor.penkit.impl.note.element.layer.SingleTapDetector;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipConverter;
import com.hihonor.penkit.impl.note.manager.clip.ClipType;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipboardManager;
import com.hihonor.penkit.impl.note.manager.NotepadReportDispatcher;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.manager.PageSelectionManager;
import com.hihonor.penkit.impl.note.select.SelectLayer;
import com.hihonor.penkit.impl.note.select.SelectionClip;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.DisplayUtils;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.UriImage;
import com.hihonor.penkit.impl.utils.Utils;

import ralletra.LaserView;
import ralletra.NoteCanvas;
import sticker.model.StickerElement;

/**
 * Implements the ZoomLayout scroll and scale callbacks so zoom and pan gestures can update the
 * scale and the busy flags. The Blockable hook lets a blocker make dispatchTouchEvent skip layer
 * routing.
 */
public class HnPageView extends FrameLayout implements ZoomLayout.ScrollListener, OnScaleListener,
        ParentBlocker.Blockable {
    private static final String TAG = "HnPageView";

    /**
     * Used only by the read-only and AI-notes tap detector to request edit mode; it may stay null,
     * and that case is checked.
     */
    private ICallBackManager callBackManager;

    /**
     * READ_ONLY disables the float element manager, limits dispatch to the stylus tap detector and
     * makes onInterceptTouchEvent take every event.
     */
    private EnumNoteMode noteMode = EnumNoteMode.EDIT_ALL;

    private EnumReadingDirection readingDirection = EnumReadingDirection.TOP_TO_BOTTOM;

    /**
     * Receives events through dispatchTouchEventEx rather than the normal child dispatch in most
     * tool paths, and is the usual target of the synthetic CANCEL events built in
     * dispatchTouchEvent.
     */
    private NoteCanvas noteWritingView;

    private ElementLayer elementLayer; // ElementView层

    private EditModeLayer editModeLayer; // EditModeLayer层

    private SelectLayer selectLayer;

    private HnForegroundView foregroundView;

    private LaserView laserView;

    private HnBackgroundView backgroundView;

    private TopElementLayer topElementLayer;

    /**
     * Stored and exposed only through its getter and setter; onScrollEnd sets it back to 0.
     */
    private int imagesFormBar;

    /**
     * Per the existing comments, 4 is the lasso tool; 7 and 8 share the click and selection path
     * in onSingleTapUp and dispatchTouchEvent.
     */
    private int toolAction;

    /**
     * Set when the element layer or the background claims a long press. The next event that
     * reaches the layer routing sends one CANCEL to the canvas and clears it.
     */
    private boolean longPressHandled = false;

    /**
     * Unlike longPressHandled, stays set until an UP or CANCEL arrives, so every event of the rest
     * of the gesture is turned into a CANCEL for the canvas.
     */
    private boolean writingLongPressed = false;

    /**
     * Set when the paste popup is shown. Only the next dispatched event is cancelled for the
     * canvas, and then the flag clears.
     */
    private boolean pendingPaste = false;

    /**
     * Written inside gestureDetector.onTouchEvent and checked right after that call in the same
     * dispatch, so it never lasts past one event.
     */
    private boolean singleTapHandled = false;

    /**
     * Cached by hasPastableContent and read later by pasteAt, so a paste from the popup uses the
     * clip type seen at long-press time.
     */
    private boolean clipIsImage = false;

    /**
     * View-local point of the last paste-triggering long press; showPastePopWindow maps it to
     * place the popup, and the paste button pastes there.
     */
    private PointF pasteLocation;

    // 缩放比例
    private float scale = 1.0f;

    // lasso工具绘制rect种类
    private int lassoType = 255;

    // 是否正在滑动
    private boolean scrollStarted = false;

    /**
     * Together with scrollStarted, makes onLongPress return early while a zoom or pan is in
     * progress.
     */
    private boolean scaleStarted = false;

    /**
     * Cache for the nearest ZoomLayout ancestor, filled lazily by getZoomLayout; the code never
     * clears it once set.
     */
    private ZoomLayout zoomLayout;

    /**
     * The page label, its layout params and its rounded background are created in the constructor;
     * updatePageNumLayout rescales all three against the current zoom.
     */
    private FrameLayout.LayoutParams pageNumLayoutParams;

    private GradientDrawable pageNumBackground;

    private HwTextView pageNumView;

    private String noteId;

    /**
     * Counts consecutive centred pastes (negative coordinates) to shift each one diagonally; it
     * wraps from 9 back to 0 and is reset by scroll end and scale end.
     */
    private int offsetIndex = 0;

    /**
     * When true, dispatchTouchEvent still updates the ruler matrix and then hands the event
     * straight to FrameLayout dispatch, skipping all layer routing.
     */
    private boolean blocking = false;

    /**
     * Captured only on ACTION_DOWN in the tool 7/8 path and reused for the MOVE and UP events of
     * the same gesture.
     */
    private boolean clickEditPoint = false;

    /**
     * Java runs field initializers after super(context), so getContext() is already valid here.
     * This detector gets events only in read-only and AI-notes modes; finger taps are consumed
     * with no effect.
     */
    private final SingleTapDetector toolGestureDetector = new SingleTapDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && callBackManager != null) {
                callBackManager.switchToEditMode();
            }
            return true;
        }
    });

    /**
     * onLongPress offers the press to handlers in a fixed priority order, and the first to accept
     * wins: lasso selection, writing canvas, edit-mode layer (text, image or math), element layer,
     * background. If none accepts, it falls back to the paste popup.
     */
    private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress, mScrollStarted: " + scrollStarted + ", mScaleStart: " + scaleStarted);
            if (scrollStarted || scaleStarted) {
                return;
            }

            // While AI handwriting beautifying runs for this note, long presses are ignored
            // entirely.
            if (ToolBoxParamsManager.getInstance().isAIBeautifyingHandwriting(noteWritingView.getNoteId())) {
                return;
            }

            NoteLayerMode currentMode = editModeLayer.getLayerMode();

            // 非套索工具时，手写笔在默认模式下不响应长按
            if (toolAction != 4
                    && currentMode == NoteLayerMode.DEFAULT
                    && e.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                return;
            }

            // Each branch records only what dispatchTouchEvent must undo later; the select and
            // edit-layer branches set no flag, so no CANCEL is sent to the canvas for them.
            if (toolAction == 4 && selectLayer.onLongPress(e)) {
                Log.d(TAG, "select layer onLongPress");
            } else if (noteWritingView.onLongPress(e)) {
                writingLongPressed = true;
                Logger.d(TAG, "NoteWritingView onLongPress");
            } else if ((currentMode == NoteLayerMode.EDIT_TEXT || currentMode == NoteLayerMode.IMAGE_VIEW
                    || currentMode == NoteLayerMode.MATH) && editModeLayer.onLongPress(e)) {
                Log.d(TAG, "edit mode layer onLongPress");
            } else if (elementLayer.onLongPress(e)) {
                longPressHandled = true;
            } else if (backgroundView != null && backgroundView.onLongPress(e)) {
                longPressHandled = true;
            } else { // 以上事件没有处理，最后检测是否显示粘贴窗口。
                // 点笔在默认模式下，不显示粘贴弹框
                if (hasPastableContent() && (toolAction == 4 || toolAction == 8
                        || toolAction == 7 || currentMode != NoteLayerMode.DEFAULT
                        || e.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS)) {
                    pendingPaste = true;
                    pasteLocation = new PointF(e.getX(), e.getY());
                    // The popup is anchored to the ZoomLayout, and pasteLocation is mapped into
                    // that layout's coordinates inside showPastePopWindow.
                    showPastePopWindow(getZoomLayout(), pastePopWindow);
                }
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Logger.i(TAG, "onSingleTapUp");
            if (editModeLayer.getLayerMode() != NoteLayerMode.DEFAULT) {
                return false;
            }
            boolean isSelectVisible = selectLayer != null && selectLayer.getVisibility() == View.VISIBLE;
            if (((toolAction == 8 || toolAction == 7) && isSelectVisible)) {
                selectLayer.clickProcess(event);
                noteWritingView.clickProcess(event);
                singleTapHandled = true;
            } else if (toolAction == 8 || toolAction == 7) {
                noteWritingView.clickProcess(event);
                singleTapHandled = true;
            }
            return false;
        }
    };

    /**
     * Fed every routed event in dispatchTouchEvent, and fed the synthetic CANCEL on multi-touch so
     * a pending long press is abandoned.
     */
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);

    private OnClickListener pasteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed before pasting; pasteLocation holds the point of the long
            // press that opened it.
            if (v.getId() == R.id.paste_relativelayout) {
                HnPageView.this.dismiss(pastePopWindow);
                if (pasteLocation != null) {
                    HnPageView.this.pasteAt(pasteLocation.x, pasteLocation.y);
                }
            }
        }
    };

    private HwPopupWindow pastePopWindow;

    /**
     * Builds only the paste popup and the page label. The layers are attached later through the
     * add methods, and the label becomes a child only when refreshPageNum runs.
     */
    public HnPageView(Context context, String noteId) {
        super(context);
        this.noteId = noteId;

        // 初始化粘贴弹框
        initPastePopWindow();

        // 初始化页码控件
        initPageNumView();
    }

    /**
     * Passes the point array to selectRotatedRect; before a select layer is added this does
     * nothing.
     */
    public void dispatchLassoPoints(float[] points) {
        if (selectLayer != null) {
            selectLayer.selectRotatedRect(points);
        }
    }

    /**
     * The checks run in priority order: ignored tool types and states, blocking, floating
     * elements, read-only and AI-notes, multi-touch cancel, gesture flags, tool-specific routing,
     * and finally routing by the edit layer's mode. Moving a check changes who wins a gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false leaves events with an unknown tool type unconsumed for this view and its
        // children.
        if (ev.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
            return false;
        }

        if (zoomLayout != null && zoomLayout.getIsAmpShow()) {
            return false;
        }

        // The page-to-ZoomLayout matrix is inverted so the ruler can map ZoomLayout points back to
        // page points. If invert fails (for example when scale is 0), biggerMatrix stays identity.
        // This step runs even while blocking.
        if (zoomLayout != null && zoomLayout.getIsShowRuler()) {
            Matrix matrix = getZoomLayoutTranslateMatrix();
            Matrix biggerMatrix = new Matrix();
            matrix.invert(biggerMatrix);
            zoomLayout.setPageViewMatrix(biggerMatrix);
        }
        if (blocking) {
            return super.dispatchTouchEvent(ev);
        }
        // 浮层事件分发
        if (elementLayer != null) {
            // Enabled state is refreshed on every event from noteMode, so floating elements still
            // get first look in read-only mode but are disabled there.
            elementLayer.getFloatElementManager().setEnabled(noteMode != EnumNoteMode.READ_ONLY);
            if (elementLayer.getFloatElementManager().onTouchEvent(ev)) {
                return true;
            }
        }

        // Returning true here consumes the whole gesture even when the tap detector ignores it,
        // such as a finger tap.
        if (noteMode == EnumNoteMode.READ_ONLY) {
            // 只识别手写笔单击以切换到编辑模式
            toolGestureDetector.onTouchEvent(ev);
            return true;
        }

        if (editModeLayer != null && editModeLayer.getLayerMode() == NoteLayerMode.AI_NOTES) {
            // 只识别手写笔单击以切换到编辑模式
            toolGestureDetector.onTouchEvent(ev);
            return true;
        }

        // A second pointer ends the one-finger gesture: the canvas commits its stroke and then
        // gets a CANCEL, and the edit layer, select layer and gesture detector are cancelled too.
        // obtain makes a copy so the caller's event is not altered, and the copy is recycled
        // afterwards.
        if (ev.getPointerCount() > 1) {
            MotionEvent ev2 = MotionEvent.obtain(ev);
            ev2.setAction(MotionEvent.ACTION_CANCEL);
            if (noteWritingView != null) {
                noteWritingView.commitStroke();
                noteWritingView.dispatchTouchEventEx(ev2);
            }
            if (editModeLayer != null) {
                editModeLayer.dispatchTouchEvent(ev2);
            }
            if (selectLayer != null) {
                selectLayer.dispatchTouchEvent(ev2);
            }
            gestureDetector.onTouchEvent(ev2);
            ev2.recycle();
            return true;
        }

        // Any new touch closes an open paste popup before the gesture detector can open another
        // one.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss(pastePopWindow);
        }

        // Must run before the flag checks below, because onLongPress and onSingleTapUp set those
        // flags during this call.
        gestureDetector.onTouchEvent(ev);

        if (singleTapHandled) {
            singleTapHandled = false;
            MotionEvent ev2 = MotionEvent.obtain(ev);
            ev2.setAction(MotionEvent.ACTION_CANCEL);
            noteWritingView.dispatchTouchEventEx(ev2);
            ev2.recycle();
            return true;
        }

        if (writingLongPressed && noteWritingView != null) {
            MotionEvent ev2 = MotionEvent.obtain(ev);
            ev2.setAction(MotionEvent.ACTION_CANCEL);
            noteWritingView.dispatchTouchEventEx(ev2);
            ev2.recycle();
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                writingLongPressed = false;
            }
            return true;
        }

        // The event after the popup opens is cancelled for the canvas so the pressing finger does
        // not leave a stroke.
        if (pendingPaste && noteWritingView != null) {
            MotionEvent ev2 = MotionEvent.obtain(ev);
            ev2.setAction(MotionEvent.ACTION_CANCEL);
            noteWritingView.dispatchTouchEventEx(ev2);
            ev2.recycle();
            pendingPaste = false;
            return true;
        }

        if (toolAction == 4) { // 套索模式下的触摸事件交由套索层处理
            if (selectLayer != null) {
                final boolean ret = selectLayer.dispatchTouchEvent(ev);
                // 按套索类型决定是否同时交给书写层处理
                if ((lassoType & 1) != 0
                        || (lassoType & 8) != 0) {
                    if (noteWritingView != null) {
                        noteWritingView.dispatchTouchEventEx(ev);
                    }
                }
                // With no select layer attached, lasso events fall through to the long-press
                // cleanup and mode routing below.
                return ret;
            }
        } else if (toolAction == 8 || toolAction == 7) {
            // This block runs only in the DEFAULT layer mode with both views present; otherwise
            // the event falls through to the mode routing below.
            if (selectLayer != null && noteWritingView != null) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    clickEditPoint = selectLayer.hitTestEditPoint(ev.getX(), ev.getY());
                }
                NoteLayerMode currentMode = editModeLayer != null ? editModeLayer.getLayerMode() : NoteLayerMode.DEFAULT;
                if (currentMode == NoteLayerMode.DEFAULT) {
                    int status = selectLayer.getCurrentStatus();
                    // Statuses other than 0 and 8 send the event to both the select layer and the
                    // canvas, and return the select layer's result.
                    if (status != 0 && status != 8) {
                        final boolean ret = selectLayer.dispatchTouchEvent(ev);
                        noteWritingView.dispatchTouchEventEx(ev);
                        return ret;
                    } else {
                        boolean isInPath = selectLayer.containsPoint(ev.getX(), ev.getY());
                        Logger.d(TAG, "dispatchTouchEvent isInPath " + isInPath);
                        Logger.d(TAG, "dispatchTouchEvent isClickEditPoint " + clickEditPoint);
                        // In status 8, a touch inside the selection path that is not on an edit
                        // point is shared by the select layer and the canvas, like an active
                        // status.
                        if (status == 8 && isInPath && !clickEditPoint) {
                            final boolean ret = selectLayer.dispatchTouchEvent(ev);
                            noteWritingView.dispatchTouchEventEx(ev);
                            return ret;
                        }
                        // A gesture that began on an edit point in status 8 calls undo on the
                        // canvas before the canvas receives the event below.
                        if (status == 8 && clickEditPoint) {
                            noteWritingView.undo();
                        }
                        // 绘制新的选区时停止当前的选择
                        if (((status == 8 && !clickEditPoint
                                && !isInPath) || status == 0)
                                && PageSelectionManager.getInstance().isSelecting(noteWritingView.getNoteId())) {
                            PageSelectionManager.getInstance().stopSelecting(noteWritingView.getNoteId(), null);
                        }
                        // In this branch only the canvas sees the event, and its result decides
                        // consumption.
                        return noteWritingView.dispatchTouchEventEx(ev);
                    }
                }
            }
        }

        if (longPressHandled) {
            if (noteWritingView != null) {
                // 如果处理了，就需要给NoteWritingView显示cancel事件，以抬起手指
                MotionEvent ev2 = MotionEvent.obtain(ev);
                ev2.setAction(MotionEvent.ACTION_CANCEL);
                noteWritingView.dispatchTouchEventEx(ev2);
                ev2.recycle();
            }
        }
        // Cleared on every event that reaches this point, so the canvas gets only one CANCEL per
        // claimed long press.
        longPressHandled = false;
        if (editModeLayer != null) {
            final NoteLayerMode currentMode = editModeLayer.getLayerMode();
            // Text, image and math editing give the edit layer exclusive control of the event; its
            // children are not reached through super.
            if (currentMode == NoteLayerMode.EDIT_TEXT || currentMode == NoteLayerMode.IMAGE_VIEW
                    || currentMode == NoteLayerMode.MATH) {
                return editModeLayer.dispatchTouchEvent(ev);
            } else if (currentMode == NoteLayerMode.EDIT_PDF) { // PDF编辑模式，转发给backgroundView
                if (backgroundView != null) {
                    return backgroundView.dispatchTouchEvent(ev);
                }
            } else if (currentMode == NoteLayerMode.LASER) {
                if (laserView != null) {
                    return laserView.dispatchTouchEventEx(ev);
                }
            } else {
                // 触摸事件转发给子View去处理
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Public and called from the constructor; calling it again replaces pastePopWindow, and any
     * window already showing stays open. Outside touches close the popup, and focusable false
     * keeps key focus on the page.
     */
    public void initPastePopWindow() {
        final Context context = getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        final View popView = mInflater.inflate(R.layout.lasso_pastepopwin, null, false);
        pastePopWindow = new HwPopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        pastePopWindow.setAnimationStyle(R.anim.anim_pop);
        pastePopWindow.setTouchable(true);
        pastePopWindow.setOutsideTouchable(true);
        pastePopWindow.setFocusable(false);
        pastePopWindow.setAnimationStyle(R.style.popup_animation);
        pastePopWindow.setBackgroundDrawable(new ColorDrawable(context.getResources()
                .getColor(R.color.magic_transparent)));

        final RelativeLayout relativeLayoutPaste = popView.findViewById(R.id.paste_relativelayout);
        relativeLayoutPaste.setOnClickListener(pasteClickListener);
        // Undoes the setPastePopWindowShow(true) set in showPastePopWindow, however the popup was
        // closed.
        pastePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (selectLayer != null) {
                    selectLayer.setPastePopWindowShow(false);
                }
            }
        });
    }

    /**
     * Tolerates a null window or one that is not showing, so callers need no guards.
     */
    private void dismiss(HwPopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public int getImagesFormBar() {
        return imagesFormBar;
    }

    public NoteCanvas getNoteWritingView() {
        return noteWritingView;
    }

    public SelectLayer getSelectLayer() {
        return selectLayer;
    }

    /**
     * Scales by the current zoom, then shifts by the page's screen position minus the
     * ZoomLayout's. Example: scale 2, page at screen (100,300), layout at (0,200): point (10,20)
     * becomes (20,40), then (120,140). Without a ZoomLayout both positions are the page's own, so
     * the shift is zero.
     */
    public Matrix getZoomLayoutTranslateMatrix() {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        int[] originalOnScreen = new int[2];
        getLocationOnScreen(originalOnScreen);

        int offsetX = originalOnScreen[0];
        int offsetY = originalOnScreen[1];
        ZoomLayout zoom = getZoomLayout();
        if (zoom != null) {
            zoom.getLocationOnScreen(originalOnScreen);
        }
        matrix.postTranslate(offsetX - originalOnScreen[0], offsetY - originalOnScreen[1]);

        return matrix;
    }

    /**
     * Reusing existing params keeps their concrete type and any margins; new plain params are
     * created only when the view has none yet.
     */
    public void setLayoutSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.height = height;
        params.width = width;
        setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noteMode == EnumNoteMode.READ_ONLY) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getVisibility() != View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }
        if (toolAction == 4) {
            return selectLayer.onKeyDown(keyCode, event);
        }

        if (editModeLayer.getLayerMode() != NoteLayerMode.DEFAULT) {
            return editModeLayer.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updatePageNumLayout();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onScale(float scaleFactor) {
        scale = scaleFactor;
        updatePageNumLayout();
        if (selectLayer != null) {
            selectLayer.onScale(scaleFactor);
        }
    }

    @Override
    public void onScaleEnd(float scaleFactor) {
        Log.d(TAG, "onScaleEnd");
        scale = scaleFactor;
        scaleStarted = false;
        // 重置粘贴偏移计数
        offsetIndex = 0;
        if (selectLayer != null) {
            selectLayer.onScaleEnd(scaleFactor);
        }
    }

    @Override
    public void onScaleStart() {
        Log.d(TAG, "onScaleStart");
        scaleStarted = true;
        if (selectLayer != null) {
            selectLayer.onScaleStart();
        }
    }

    @Override
    public void onScroll() {
    }

    /**
     * Clears the long-press block and, like onScaleEnd, restarts the centred-paste cascade.
     */
    @Override
    public void onScrollEnd() {
        Log.d(TAG, "onScrollEnd");
        scrollStarted = false;
        // 一个滑动结束才设定mImagesFormBar = 0
        setImagesFormBar(0);

        // 重置粘贴偏移计数
        offsetIndex = 0;
    }

    @Override
    public void onScrollStart() {
        Log.d(TAG, "onScrollStart");
        scrollStarted = true;
    }

    @Override
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void setCallBackManager(ICallBackManager callBackManager) {
        this.callBackManager = callBackManager;
    }

    public void setEnumNoteMode(EnumNoteMode enumNoteMode) {
        noteMode = enumNoteMode;
    }

    public void setImagesFormBar(int imagesFormBar) {
        this.imagesFormBar = imagesFormBar;
    }

    public void setLassoType(int lassoType) {
        this.lassoType = lassoType;
    }

    public void setReadingDirection(EnumReadingDirection readingDirection) {
        this.readingDirection = readingDirection;
    }

    /**
     * Only two combinations rotate: TOP_TO_BOTTOM with orientation 1 gives -90, and LEFT_TO_RIGHT
     * with orientation 0 gives 90. For example, LEFT_TO_RIGHT with orientation 1 gives 0.
     */
    public void setPageDirection(int orientation) {
        if (readingDirection.equals(EnumReadingDirection.TOP_TO_BOTTOM) && orientation == 1) {
            setRotation(-90);
        } else if (readingDirection.equals(EnumReadingDirection.LEFT_TO_RIGHT)
                && orientation == 0) {
            setRotation(90);
        } else {
            setRotation(0);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the label's layout space when hidden.
     */
    public void setPageNumVisibility(boolean visibility) {
        if (pageNumView != null) {
            pageNumView.setVisibility(visibility ? VISIBLE : INVISIBLE);
        }
    }

    public void setSelectLayerVisibility(boolean visibility) {
        if (selectLayer != null) {
            selectLayer.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The selection is reset on every switch except to 8, or while AI beautifying runs. The select
     * layer is shown and focused for 4 and 8 only and removed from layout for every other action,
     * 7 included. toolAction is stored even before a select layer exists.
     */
    public void setToolAction(int actionType) {
        Logger.i(TAG, "setToolAction, actionType:" + actionType);
        toolAction = actionType;
        if (selectLayer != null) {
            if (actionType != 8
                    && !ToolBoxParamsManager.getInstance().isAIBeautifyingHandwriting(noteId)) {
                selectLayer.resetSelection();
            }
            if (toolAction == 4 || toolAction == 8) {
                selectLayer.setVisibility(View.VISIBLE);
                selectLayer.requestFocus();
            } else {
                selectLayer.setVisibility(View.GONE);
            }
            selectLayer.setToolAction(actionType);
        }
    }

    /**
     * Index 0 puts the view below every existing child, so stacking order depends on call order;
     * an element layer added afterwards also at index 0 ends up beneath the background.
     */
    public void addBackgroundView(HnBackgroundView backgroundView) {
        this.backgroundView = backgroundView;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.backgroundView.setLayoutParams(layoutParams);
        this.addView(this.backgroundView, 0);
    }

    public void addEditModeLayer(EditModeLayer layer) {
        this.editModeLayer = layer;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.editModeLayer.setLayoutParams(layoutParams);
        this.addView(this.editModeLayer);
    }

    public void addElementLayer(ElementLayer elementLayer) {
        this.elementLayer = elementLayer;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.elementLayer.setLayoutParams(layoutParams);
        // Also inserted at index 0, below everything added earlier.
        this.addView(this.elementLayer, 0);
    }

    /**
     * Unlike the other add methods, a null view is logged and ignored instead of failing.
     */
    public void addForegroundView(HnForegroundView foregroundView) {
        if (foregroundView == null) {
            Log.e(TAG, "foregroundView is null");
            return;
        }
        this.foregroundView = foregroundView;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.foregroundView.setLayoutParams(layoutParams);
        this.addView(this.foregroundView);
    }

    /**
     * Starts hidden; the laser view receives events only through the LASER branch of
     * dispatchTouchEvent.
     */
    public void addLaserView(LaserView laserView) {
        this.laserView = laserView;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.laserView.setLayoutParamsEx(layoutParams);
        this.addView(this.laserView.getView());
        this.laserView.setVisibilityEx(View.GONE);
    }

    public void addSelectLayer(SelectLayer selectLayer) {
        this.selectLayer = selectLayer;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.selectLayer.setLayoutParams(layoutParams);
        this.addView(this.selectLayer);
    }

    public void addTopElementLayer(TopElementLayer topElementLayer) {
        this.topElementLayer = topElementLayer;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.topElementLayer.setLayoutParams(layoutParams);
        this.addView(this.topElementLayer);
    }

    /**
     * The canvas is added through its wrapped view on top of existing children; most touch paths
     * reach it directly through dispatchTouchEventEx.
     */
    public void addWritingView(NoteCanvas noteWritingView) {
        this.noteWritingView = noteWritingView;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.noteWritingView.setLayoutParamsEx(layoutParams);
        this.addView(this.noteWritingView.getView());
    }

    /**
     * Negative x or y asks getPasteCoordinates for the visible centre instead. Which branch runs
     * depends on clipIsImage from the last hasPastableContent call, not on the current clip.
     */
    public void pasteAt(float x, float y) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        final ClipData data = NoteClipboardManager.getInstance().getClip();
        if (data == null) {
            Log.e(TAG, "do paste action, clip data is null!");
            return;
        }
        if (clipIsImage) {
            ClipData.Item item = data.getItemAt(0);
            if (item == null) {
                Log.e(TAG, "System ClipData item is null.");
                return;
            } else {
                // 剪贴板条目不含文本时才粘贴图片
                CharSequence text = item.getText();
                // An image clip whose first item also carries text pastes nothing, yet the report
                // below is still sent.
                if (text == null) {
                    pasteImage(data, x, y);
                }
            }
        } else {
            Object content = NoteClipConverter.fromClipData(data);
            if (content == null) {
                Log.e(TAG, "do paste action, fromClipData return null!");
                return;
            } else {
                pasteContent(content, x, y);
            }
        }
        final NotepadReportDispatcher dispatcher = NotepadReportDispatcher.getInstance();
        dispatcher.reportEvent(754, "{type:3}");
    }

    /**
     * The clip is checked again here because it may have changed since the long press that cached
     * clipIsImage.
     */
    private void pasteImage(ClipData content, float x, float y) {
        float[] coord = getPasteCoordinates(x, y);
        float pasteX = coord[0];
        float pasteY = coord[1];
        ClipData.Item item = content.getItemAt(0);
        if (item == null) {
            Log.e(TAG, "System ClipData item is null.");
            return;
        }
        Uri uri = item.getUri();
        if (uri == null) {
            Log.e(TAG, "System ClipData item uri is null.");
            return;
        }
        UriImage uriImage = new UriImage(getContext(), uri);
        if (!Utils.isSupportPic(uriImage)) {
            Log.e(TAG, "Handwritten note does not support this image format.");
            return;
        }
        elementLayer.insertImage(pasteX, pasteY, uri);
    }

    /**
     * Every size is divided by the current zoom so the label keeps a constant on-screen size.
     * Example: at zoom 2 the 8dp padding becomes 4dp in page units and shows as 8dp. An alpha of
     * 153 out of 255 is 60% opacity.
     */
    private void updatePageNumLayout() {
        ZoomLayout zoomLayout = getZoomLayout();
        if (zoomLayout == null || pageNumLayoutParams == null || pageNumView == null || pageNumBackground == null) {
            Log.e(TAG, "getZoomLayout() == null ||mLayoutParamsPageNum == null || "
                    + "mPageNum == null || mDrawable == null");
            return;
        }
        float zoomLayoutZoom = zoomLayout.getCurrentZoom();
        pageNumLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        pageNumLayoutParams.bottomMargin = (int) (Utils.dipToPx(getContext(), 4) / zoomLayoutZoom);
        pageNumView.setLayoutParams(pageNumLayoutParams);
        int marginPadding = (int) (Utils.dipToPx(getContext(), 8) / zoomLayoutZoom);
        pageNumView.setPadding(marginPadding, marginPadding / 2, marginPadding, marginPadding / 2);
        pageNumView.setTextSize(Utils.dipToPx(getContext(), 5) / zoomLayoutZoom);

        float radius = Utils.dipToPx(getContext(), 18) / zoomLayoutZoom;
        pageNumBackground.setCornerRadius(radius);
        pageNumView.setBackground(pageNumBackground);
        pageNumView.getBackground().setAlpha(153);
        pageNumView.invalidate();
    }

    /**
     * Picture clips are checked first and set clipIsImage; any other clip counts only if the
     * converter returns one of the four types that pasteContent can handle.
     */
    private boolean hasPastableContent() {
        final ClipData data = NoteClipboardManager.getInstance().getClip();
        if (data == null) {
            return false;
        }
        if (isPictureClip(data)) {
            clipIsImage = true;
            return true;
        }
        clipIsImage = false;
        Object content = NoteClipConverter.fromClipData(data);
        return content instanceof SelectionClip || content instanceof StickerElement || content instanceof String
                || content instanceof byte[];
    }

    /**
     * A clip that declares the text MIME type is never treated as a picture, even when its first
     * item has a supported image URI.
     */
    private boolean isPictureClip(ClipData content) {
        if (content.getDescription().hasMimeType(ClipType.TEXT.getMimeType())) {
            return false;
        }
        ClipData.Item item = content.getItemAt(0);
        if (item == null) {
            return false;
        }
        Uri uri = item.getUri();
        if (uri == null) {
            return false;
        }
        UriImage uriImage = new UriImage(getContext(), uri);
        return Utils.isSupportPic(uriImage);
    }

    /**
     * Walks up through the parents and caches the first ZoomLayout found; it returns null while
     * the view is detached, and later calls then search again.
     */
    private ZoomLayout getZoomLayout() {
        if (zoomLayout != null) {
            return zoomLayout;
        }
        ViewParent tempParent = this.getParent();
        while (tempParent != null && !(tempParent instanceof ZoomLayout)) {
            tempParent = tempParent.getParent();
        }
        if (tempParent == null) {
            return null;
        }
        zoomLayout = (ZoomLayout) tempParent;
        return zoomLayout;
    }

    /**
     * The popup is measured with UNSPECIFIED specs to get its natural size. It is placed above the
     * mapped point when there is room, otherwise at the point, and horizontally centred on it when
     * half its width fits on both sides.
     */
    private void showPastePopWindow(View view, HwPopupWindow popWindow) {
        if (popWindow == null) {
            Log.e(TAG, "some object is null.");
            return;
        }
        if (view == null) {
            Log.e(TAG, "view == null");
            return;
        }
        final View contentView = popWindow.getContentView();
        if (contentView == null) {
            Log.e(TAG, "contentView == null");
            return;
        }
        Context context = contentView.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                Log.e(TAG, "activity is isFinishing or isDestroyed");
                return;
            }
        }

        // The early returns above leave the select layer's popup flag and lasso state untouched.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupViewHeight = contentView.getMeasuredHeight();
        int popupViewWidth = contentView.getMeasuredWidth();
        int viewWidth = view.getWidth();

        float offX = 0;
        float offY;
        if (pasteLocation == null) {
            return;
        }
        Matrix matrix = getZoomLayoutTranslateMatrix();

        float ltX = pasteLocation.x;
        float ltY = pasteLocation.y;
        float[] values = new float[2];
        values[0] = ltX;
        values[1] = ltY;
        matrix.mapPoints(values);

        int ltInt = (int) (values[0]);
        int rightLtInt = (int) (values[1]);

        offY = rightLtInt;
        if (rightLtInt > popupViewHeight) {
            offY = rightLtInt - popupViewHeight;
        }

        // Example: view width 1000 and popup width 200. At x 500 offX is 400; at x 950 it is 800
        // (right-aligned); at x 50 it stays 0 (left-aligned).
        if (ltInt > popupViewWidth / 2 && viewWidth - ltInt > popupViewWidth / 2) {
            offX = ltInt - (float) popupViewWidth / 2;
        } else if (viewWidth - ltInt <= popupViewWidth / 2) {
            offX = viewWidth - popupViewWidth;
        }

        if (selectLayer != null) {
            selectLayer.setPastePopWindowShow(true);
            selectLayer.finishLasso();
        }

        // The offsets are relative to the ZoomLayout anchor, because the point was mapped into
        // that layout's coordinates.
        popWindow.showAsDropDown(view, (int) offX, (int) offY);
    }

    /**
     * Non-negative coordinates pass through unchanged. Otherwise the visible centre is converted
     * to page units by dividing by zoom, then shifted diagonally by the same offset on both axes.
     * Example: offsetIndex 1 adds dpToPixel(20.64).
     */
    private float[] getPasteCoordinates(float x, float y) {
        float pasteX;
        float pasteY;
        int offsetX = DisplayUtils.dpToPixel(offsetIndex * 8 * 2.58F, getContext()); // 计算粘贴位置的偏移量
        if (x < 0 || y < 0) {
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            // 需要把粘贴内容放到屏幕中间，由于页面被放大了zoom倍，所以需要除以相应的倍数

            if (getZoomLayout() == null) {
                Logger.e(TAG, "getZoomLayout() == null");
                // Without a ZoomLayout the paste lands at the origin, and offsetIndex is not
                // advanced.
                return new float[] {0, 0};
            }
            float zoom = getZoomLayout().getCurrentZoom();
            pasteX = rect.centerX() / zoom + offsetX;
            // pasteY is truncated to an int before the offset is added; pasteX is not.
            pasteY = (int) (rect.centerY() / zoom) + offsetX;
            offsetIndex++;
            //为保证不被遮挡逻辑，粘贴时一轮粘贴八个后，该点会叠加粘贴
            if (offsetIndex >= 9) {
                offsetIndex = 0;
            }
        } else {
            pasteX = x;
            pasteY = y;
        }
        return new float[] {pasteX, pasteY};
    }

    private GradientDrawable createPageNumBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(getResources().getColor(R.color.page_number_background));
        return drawable;
    }

    /**
     * Only builds the label; it is attached later by refreshPageNum and sized by
     * updatePageNumLayout.
     */
    private void initPageNumView() {
        pageNumView = new HwTextView(getContext());
        pageNumLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pageNumBackground = createPageNumBackground();
        pageNumView.setLayoutParams(pageNumLayoutParams);
    }

    /**
     * Every content type uses the same coordinates. Raw byte data goes through the canvas's
     * selection as a paste action and is skipped when the canvas has no selection.
     */
    private void pasteContent(Object content, float x, float y) {
        float[] coord = getPasteCoordinates(x, y);
        float pasteX = coord[0];
        float pasteY = coord[1];
        if (content instanceof SelectionClip) {
            selectLayer.pasteWithEditMode(pasteX, pasteY);
        } else if (content instanceof StickerElement) {
            elementLayer.onTapElement(pasteX, pasteY, (StickerElement) content);
        } else if (content instanceof String) {
            elementLayer.insertText(pasteX, pasteY, (String) content);
        } else if (content instanceof byte[]) {
            final IHnSelection selection = noteWritingView.getSelection();
            if (selection == null) {
                return;
            }
            selection.setCopyData((byte[]) content);
            selection.setPasteLocation(pasteX, pasteY);
            selection.doSelectAction(IHnSelection.ACTION_PASTE);
        }
    }

    /**
     * pageIndex is 0-based, so pageIndex 0 with totalCount 5 shows "1/5"; the label keeps its
     * current place among the children.
     */
    public void setPageNumText(int pageIndex, int totalCount) {
        if (pageNumView != null) {
            String text = String.format("%s/%s", pageIndex + 1, totalCount);
            pageNumView.setText(text);
            pageNumView.invalidate();
        }
    }

    /**
     * Removing and re-adding the label attaches it on first use and moves it to the top of the
     * stack, above any layers added since.
     */
    public void refreshPageNum(int pageIndex, int totalCount) {
        if (pageNumView != null) {
            String text = String.format("%s/%s", pageIndex + 1, totalCount);
            pageNumView.setText(text);
            removeView(pageNumView);
            addView(pageNumView);
        }
    }
}
