/*
 * Turns touch input over a note page into a lasso selection, freehand when mLassoMode is 0 or a
 * rectangle when it is 1, and hands the closed path to HnSelectionController, which holds the
 * selected content. It then draws the crawling dashed outline, a move handle, or shape edit points
 * with angle labels. The integer in mCurrentStatus drives the flow: new lassos are drawn only in
 * status 0, onObjectSelected moves to status 1 (or 8 for shape editing) and schedules the floating
 * menu, and finishLasso followed by resetSelection returns to 0. Zoom and scroll callbacks pause
 * touch handling and update mZoomScale, which divides every stroke width, dash length and handle
 * size so they keep a constant on-screen size. Copy, cut, delete and colour come from Ctrl
 * shortcuts or the menu, while colour picking, text conversion and font adjusting go through
 * LassoEventDispatcher, which calls back into this view's listener methods.
 */
package com.hihonor.penkit.impl.note.select;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumNoteMode;
import com.hihonor.featurelayer.sharedfeature.note.shape.HnShapeEditInfo;
import com.hihonor.featurelayer.sharedfeature.note.shape.HnShapeType;
import com.hihonor.featurelayer.sharedfeature.note.view.ILayerView;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.core.ElementEngine;
import com.hihonor.penkit.impl.note.element.core.ElementSelection;
import com.hihonor.penkit.impl.note.element.layer.ElementLayer;
import com.hihonor.penkit.impl.note.manager.LassoEventDispatcher;
import com.hihonor.penkit.impl.note.manager.NotepadReportDispatcher;
import com.hihonor.penkit.impl.note.manager.PageSelectionManager;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipConverter;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipboardManager;
import com.hihonor.penkit.impl.note.view.HnPageRecyclerView;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.FileUtil;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.ShareUtils;
import com.hihonor.penkit.impl.utils.Utils;

import note.font.FontConfig;
import note.font.FontEngineController;
import sticker.model.SizeUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ralletra.NoteCanvas;

/**
 * pen select layer
 *
 */
public class SelectLayer extends View
    implements PathSelectionListener, ZoomLayout.ZoomListener, ZoomLayout.ScrollListener,
    PageSelectionManager.SelectionListener, ILayerView, LassoEventDispatcher.LassoActionListener {
    private static final String TAG = "SelectLayer";

    /**
     * Outline width at zoom 1; it is divided by mZoomScale when drawn, so at scale 2 the path uses
     * 2F and still appears 4 px wide on screen.
     */
    private static final float STROKE_WIDTH = 4F;

    /**
     * Length of each dash and each gap of the outline, also divided by the zoom.
     */
    private static final float GAP_WIDTH = 24F;

    /**
     * Outline alpha of 204 out of 255, about 80 percent opacity.
     */
    private static final int DASH_ALPHA = 204;

    /**
     * Half the width of the move handle, so the handle spans 64 px at zoom 1.
     */
    private static final float SELECT_IMG_SIZE_X = 32;

    private static final float SELECT_IMG_SIZE_Y = 32;

    /**
     * End value of the dash phase animation; 48 equals one dash plus one gap (24 + 24), so
     * restarting from 0 gives a seamless loop.
     */
    private static final float PLANE_PHASE = 48f;

    /**
     * Wait between lifting the finger and running onObjectSelected.
     */
    private static final long DELAY_SHOW_ACTION_MODE = 300L;

    /**
     * Serves as both the period of the dash animation and the delay before the first menu attempt
     * on Android Q and later.
     */
    private static final long ANIMATION_DURING = 500L;

    /**
     * Radius of the white outer disc of an edit point; also the starting hit tolerance for edit
     * points.
     */
    private static final int dotSizeOne = 10;

    /**
     * Radius of the coloured dot drawn on top of the white disc, leaving a ring 2 px wide at zoom
     * 1.
     */
    private static final int dotSizeTwo = 8;

    private static final int colorPadding = 3;

    /**
     * Extra leftward shift for angle labels of 15 degrees or less.
     */
    private static final int MARGIN = 50;

    /**
     * Rebuilt on every draw so it carries the current phase and zoom.
     */
    private Paint mDashPaint;

    /**
     * The lasso outline in this view's coordinates; it is hit-tested, drawn, passed to the
     * controller and measured to place the menu.
     */
    private RecordedPath mSelectPath;

    private Paint mStrokePaint;

    private Paint mTextPaint;

    /**
     * While true, onTouchEvent consumes every event without acting on it.
     */
    private boolean mPastePopWindowShow;

    /**
     * Closed by dismissPopups when it is non-null and showing.
     */
    private HwPopupWindow mPastePopWindow;

    /**
     * Set in onCreateActionMode and cleared when the menu is destroyed or finished.
     */
    private ActionMode mActionMode;

    private GestureDetector mGestureDetector;

    /**
     * Bound to the thread that creates the view; it carries only mShowActionModeRunnable.
     */
    private Handler mHandler = new Handler();

    /**
     * Snapshot of mSelectPath taken when the move handle is pressed.
     */
    private RecordedPath mLassoPath;

    private Drawable mControllerDrawable;

    private EnumNoteMode mNoteMode;

    /**
     * Shape edit points as flat x,y pairs, refreshed in onDraw during status 8 and read by
     * hitTestEditPoint.
     */
    private float[] mEditPoint;

    /**
     * One angle record per edit point; labels are drawn only when its length equals the edit point
     * count.
     */
    private HnShapeEditInfo[] mShapeArr;

    /**
     * The edit points rebuilt as PointF on each draw; its size is checked against mShapeArr.
     */
    private ArrayList<PointF> mPointF = new ArrayList<>();

    /**
     * Found lazily by walking up the ancestors, then cached.
     */
    private HnPageRecyclerView mRecyclerView;

    private ZoomLayout mZoomLayout;

    /**
     * Shape selection type taken from the controller; 0, -1, -2 and -3 are the values for which
     * the dashed outline is drawn.
     */
    private int mShapeType;

    /**
     * Animates the "phase" property through setPhase so the dashes move along the outline.
     */
    private ObjectAnimator mPlaneAnimator;

    private float mPhase;

    /**
     * Centre of the move handle, set to the first point of the selection path by
     * updateTouchOffset; with both at zero the handle is not drawn unless the status is 8.
     */
    private float mTouchDownX;

    private float mTouchDownY;

    /**
     * Hit box of the handle, recomputed in onDraw; a down event strictly inside it starts a move
     * or scale gesture.
     */
    private RectF mShadowRectF;

    /**
     * True from a handle press until the finger lifts; while it is set, long press and click
     * switch to status 2.
     */
    private boolean mTouchDown;

    /**
     * Time of the handle press, used for the duration reported when a status 3 gesture ends.
     */
    private long mStartTime;

    /**
     * Subtracted from the lift time in the duration reported when a status 2 gesture ends.
     */
    private long mLastTouchTime;

    /**
     * State code. Values used here are 0 (no selection, lasso drawing allowed), 1 (selection
     * shown), 2 (set by long press or click while the handle is held), 3 (handle pressed), 6
     * (colour picking), 7 (text conversion), 8 (shape edit points) and 9 (font adjusting); -1 and
     * 4 only hide the outline.
     */
    private int mCurrentStatus;

    private FontEngineController mFontController;

    /**
     * -10 marks "unset"; onText uses it only when it is positive.
     */
    private float mFontSize;

    /**
     * Key passed to every per-page manager and dispatcher.
     */
    private String mPageId;

    /**
     * Holds the actual selection; every copy, cut, delete, paste and edit goes through it.
     */
    private HnSelectionController mPageSelectAdapter;

    /**
     * When false, onTouchEvent returns false at once.
     */
    private boolean mScaleMode;

    /**
     * Makes sure each touch sequence starts with ACTION_DOWN; events that arrive without a
     * preceding down are swallowed.
     */
    private boolean mStrokeStarted;

    private ElementLayer mElementLayer;

    /**
     * Current zoom reported by ZoomLayout; used as the divisor for all drawn sizes.
     */
    private float mZoomScale;

    /**
     * 0 is freehand, 1 is rectangle, 2 is set by enterEditMode for shape editing.
     */
    private int mLassoMode;

    /**
     * True between onScaleStart and onScaleEnd; touch handling, long press and click are skipped
     * meanwhile.
     */
    private boolean mScaling;

    /**
     * dispatchSelectionAction runs only while this is false.
     */
    private boolean mDirty;

    private boolean mMultiSelection;

    /**
     * True between onScrollStart and onScrollEnd, with the same effect as mScaling.
     */
    private boolean mScrolling;

    private NoteCanvas mNoteCanvas;

    /**
     * 8 forces shape edit mode in onObjectSelected; 7 or 8 makes an outside tap hide the layer.
     */
    private int mToolAction;

    /**
     * Anchor corner of a rectangle lasso; null between gestures.
     */
    private PointF mLassoStartPoint;

    /**
     * Last visibility seen in onVisibilityChanged, used when window focus returns.
     */
    private int mVisibility;

    private boolean mFontRegionSet;

    /**
     * Half the side of the square hit box around each edit point, before division by the zoom.
     */
    private float mTouchTolerance;

    /**
     * Either starts the font engine or shows the menu; posted on mHandler.
     */
    private Runnable mShowActionModeRunnable;

    private ActionMode.Callback2 mActionModeCallback;

    /**
     * set lasso type
     *
     * @param lassoType lassoType
     */
    public void setLassoType(int lassoType) {
        // onTouchEvent reads this type back and auto-selects only when bits 1 and 8 are both
        // clear.
        mPageSelectAdapter.setSelectType(lassoType);
    }

    /**
     * pen select layer
     *
     * @param context context
     * @param attrs attribute set
     * @param defStyleAttr style attribute
     */
    public SelectLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run here because the other constructor uses mPageSelectAdapter right after
        // chaining.
        init();
    }

    /**
     * pen select layer of a page
     *
     * @param context context
     * @param noteId note id
     * @param elementLayer element layer of the page
     */
    public SelectLayer(Context context, String noteId, ElementLayer elementLayer) {
        // Chaining creates mPageSelectAdapter, which must exist before the element selection
        // operator is attached.
        this(context, null, 0);
        mPageId = noteId;
        mElementLayer = elementLayer;
        ElementEngine engine = elementLayer.getElementEngine();
        mPageSelectAdapter.setElementSelectOperator(new ElementSelection(context,
            engine.getNoteElementManager(), engine.getElementManager(), engine.getBounds()));
        // The layer stays hidden until a selection is made.
        setVisibility(View.GONE);
    }

    public void setToolAction(int toolAction) {
        mToolAction = toolAction;
    }

    /**
     * mZoomScale must be set before initPaints, which divides by it, and the controller must exist
     * before any setter forwards to it.
     */
    private void init() {
        mZoomScale = 1f;
        mScaleMode = true;
        mSelectPath = new RecordedPath();
        mLassoMode = 0;
        mCurrentStatus = 0;
        mRecyclerView = null;
        mZoomLayout = null;
        mPageSelectAdapter = new HnSelectionController();
        mFontSize = -10f;
        mTouchTolerance = dotSizeOne;
        initShadowRectF();
        initDrawable();
        mFontController = new FontEngineController(getContext());
        mLassoPath = new RecordedPath();
        mTextPaint = new Paint();
        mStrokePaint = new Paint();
        initPaints();
        initHandlerRunnable();
        initActionModeCallback();
    }

    private void initShadowRectF() {
        mShadowRectF = new RectF();
    }

    private void initDrawable() {
        mControllerDrawable =
            getResources().getDrawable(R.drawable.pen_selectarea_controller, getContext().getTheme());
    }

    /**
     * Also called from onDraw before the angle labels are drawn, so text size and arc width track
     * the zoom; at scale 2 the text is 7 dp and the stroke 2 px.
     */
    private void initPaints() {
        mTextPaint.setColor(getResources().getColor(R.color.lasso_color_stylus));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(Utils.dipToPx(getContext(), 14.0F) / mZoomScale);
        mStrokePaint.setColor(getResources().getColor(R.color.lasso_color_stylus));
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(STROKE_WIDTH / mZoomScale);
        mStrokePaint.setDither(true);
    }

    /**
     * Returns the nearest ZoomLayout ancestor and caches it, or null when there is none; the cache
     * is not cleared later.
     */
    private ZoomLayout getZoomLayout() {
        View parent;
        parent = this;
        if (mZoomLayout != null) {
            return mZoomLayout;
        }
        ViewParent viewParent = parent.getParent();
        while (viewParent != null && !(viewParent instanceof ZoomLayout)) {
            viewParent = viewParent.getParent();
        }
        if (viewParent == null) {
            return null;
        }

        mZoomLayout = (ZoomLayout) viewParent;
        return mZoomLayout;
    }

    /**
     * Same lookup as getZoomLayout, for the nearest HnPageRecyclerView ancestor.
     */
    private RecyclerView getRecyclerView() {
        View parent;
        parent = this;
        if (mRecyclerView != null) {
            return mRecyclerView;
        }
        ViewParent viewParent = parent.getParent();
        while (viewParent != null && !(viewParent instanceof HnPageRecyclerView)) {
            viewParent = viewParent.getParent();
        }

        if (viewParent == null) {
            return null;
        }
        mRecyclerView = (HnPageRecyclerView) viewParent;
        return mRecyclerView;
    }

    /**
     * Maps view coordinates into the zoom layout, including the current scale.
     */
    private Matrix getZoomLayoutTranslateMatrix() {
        // Scales by the zoom, then shifts by this view's screen position minus the ZoomLayout's.
        // With the view at (100,300), the layout at (0,200) and scale 2, local (10,10) becomes
        // (20,20) and then (120,120).
        Matrix matrix = new Matrix();
        matrix.postScale(mZoomScale, mZoomScale);
        int[] location = new int[2];
        getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Without a ZoomLayout, location still holds this view's own position, so the shift is
        // zero.
        if (getZoomLayout() != null) {
            getZoomLayout().getLocationOnScreen(location);
        }
        matrix.postTranslate(x - location[0], y - location[1]);
        return matrix;
    }

    public boolean containsPoint(float x, float y) {
        return Utils.isInPath(mSelectPath, x, y);
    }

    /**
     * Each edit point gets a square of plus or minus tolerance divided by zoom; a tolerance of 10
     * at zoom 2 gives plus or minus 5. An odd-length array is rejected.
     */
    public boolean hitTestEditPoint(float x, float y) {
        if (mEditPoint == null) {
            return false;
        }
        if (mEditPoint.length % 2 != 0) {
            return false;
        }
        float offset = mTouchTolerance / mZoomScale;
        for (int i = 0; i < mEditPoint.length / 2; i++) {
            if (x >= mEditPoint[i * 2] - offset
                && x <= mEditPoint[i * 2] + offset
                && y >= mEditPoint[i * 2 + 1] - offset
                && y <= mEditPoint[i * 2 + 1] + offset) {
                if (i == -1) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Maps in place through the handwriting matrix and returns the same array; without a
     * NoteCanvas it logs and returns null, leaving the input unchanged.
     */
    private float[] transformPoints(float[] points) {
        if (mNoteCanvas != null) {
            mNoteCanvas.getHandWritingMatrix().mapPoints(points);
            return points;
        }
        Logger.e(TAG, "processCoordinates is error");
        return null;
    }

    public void setCurrentStatus(int currentStatus) {
        mCurrentStatus = currentStatus;
    }

    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * Colour updates are applied only while the colour picker is active (status 6).
     */
    @Override
    public void onPointUpdated(int colorIndex, int newColor) {
        if (mCurrentStatus == 6) {
            mPageSelectAdapter.setSelectedColor(colorIndex, newColor);
        }
    }

    /**
     * Only sets the undo label on the controller; mPageId keeps the value given to the
     * constructor.
     */
    public void setPageId(String pageId) {
        mPageSelectAdapter.setUndoLabel(pageId);
    }

    /**
     * Resetting the shape type to 0 makes onDraw draw the outline for the next lasso.
     */
    public void setLassoMode(int lassoMode) {
        mLassoMode = lassoMode;
        mShapeType = 0;
    }

    public void setHnNoteWritingView(NoteCanvas lv) {
        mNoteCanvas = lv;
    }

    public void setPastePopWindowShow(boolean pastePopWindowShow) {
        mPastePopWindowShow = pastePopWindowShow;
    }

    public void setHandWritingSelection(IHnSelection selection) {
        mPageSelectAdapter.setHandWritingSelection(selection);
    }

    public void setNoteMode(EnumNoteMode noteMode) {
        mNoteMode = noteMode;
    }

    public void setHnNoteUndoRedoTask(UndoRedoManager task) {
        mPageSelectAdapter.setHnNoteUndoRedoTask(task);
    }

    public void setElementSelectOperator(ElementSelection selectOperator) {
        mPageSelectAdapter.setElementSelectOperator(selectOperator);
    }

    public void setElementLayer(ElementLayer elementLayer) {
        mElementLayer = elementLayer;
    }

    /**
     * can hand on keyDown
     *
     * @param keyCode keyCode
     * @param event event
     * @return true or false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shortcuts work only while a selection is shown (status 1); Ctrl+C and Ctrl+X are
        // consumed, and either delete key works without Ctrl.
        if (mCurrentStatus != 1) {
            return super.onKeyDown(keyCode, event);
        }
        if (event.isCtrlPressed() && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_C) {
                copySelection();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_X) {
                cutSelection();
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL || keyCode == KeyEvent.KEYCODE_DEL) {
            deleteSelection();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends font adjusting; status 9 drops back to 1 before the controller finishes the edit with
     * the enabled flag.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        Logger.i(TAG, "font adjust finish");
        if (mFontController != null) {
            mFontRegionSet = enabled;
            if (mCurrentStatus == 9) {
                setCurrentStatus(1);
            }
            mFontController.finishEdit(mPageSelectAdapter, enabled);
        }
    }

    /**
     * Runs only during text conversion (status 7). The size defaults to the base text size; a set
     * font size is clamped to 10..48, so 60 becomes 48 and 5 becomes 10.
     */
    @Override
    public void onText(String text) {
        if (mCurrentStatus == 7) {
            setCurrentStatus(1);
            float size = Utils.getBaseTextSize();
            if (mFontSize > 0) {
                size = Math.min(Math.max(mFontSize, 10.0F), 48.0F);
            }
            Logger.d(TAG, "onConvertToTextElement, textSize = " + size);
            final String textId = mPageSelectAdapter.insertText(text, size);
            LassoEventDispatcher.getInstance().removeLassoCallback(mPageId);
            resetSelection();
            // textId is captured for the posted lambda, and the new text element enters editing
            // 300 ms after the selection has been reset.
            postDelayed(() -> applyElementEdit(textId), 300L);
        }
    }

    @Override
    public void setFinishLassoEdit() {
        LassoEventDispatcher.getInstance().removeLassoCallback(mPageId);
        setCurrentStatus(1);
    }

    /**
     * A valid font and intensity start adjusting; otherwise this view registers as the lasso
     * callback and cancels the lasso.
     */
    @Override
    public void onTouch(int colorIndex, int fontSizeIndex) {
        if (mFontController != null
            && FontConfig.getInstance().isValidFont(colorIndex)
            && FontConfig.getInstance().isValidIntensity(fontSizeIndex)) {
            mFontController.setFontParam(colorIndex, fontSizeIndex);
            mFontController.startAdjust(mPageSelectAdapter);
        } else {
            LassoEventDispatcher.getInstance().setLassoCallback(mPageId, this);
            LassoEventDispatcher.getInstance().cancelLasso(mPageId);
        }
    }

    /**
     * can hand on window FocusChanged
     *
     * @param hasWindowFocus hasWindowFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The menu is shown only when focus returns while status is 1 and the view is visible;
        // every other case closes it.
        super.onWindowFocusChanged(hasWindowFocus);
        Logger.i(TAG, "onWindowFocusChanged, hasWindowFocus: " + hasWindowFocus
            + ", mCurrentStatus = " + mCurrentStatus);
        if (hasWindowFocus
            && mCurrentStatus == 1
            && mVisibility == View.VISIBLE) {
            tryShowActionMode();
        } else {
            finishActionMode();
        }
    }

    /**
     * can hand on ConfigurationChanged
     *
     * @param newConfig newConfig
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Closes the floating menu and the paste popup.
        super.onConfigurationChanged(newConfig);
        dismissPopups();
    }

    /**
     * can hand on Detached FromWindow
     *
     */
    @Override
    protected void onDetachedFromWindow() {
        // Clears the selection so the controller and managers hold nothing for a detached view.
        super.onDetachedFromWindow();
        resetSelection();
    }

    /**
     * can hand on VisibilityChanged
     *
     * @param changedView changedView
     * @param visibility visibility
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Hiding the layer while a selection is shown finishes the lasso.
        super.onVisibilityChanged(changedView, visibility);
        mVisibility = visibility;
        if (visibility == View.GONE && mCurrentStatus == 1) {
            finishLasso();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d(TAG, "onTouchEvent, action: " + event.getAction() +
            ", mCurrentStatus = " + mCurrentStatus);

        // While the NoteCanvas is pinch-scaling, events are consumed and any page fling is
        // stopped.
        if (mNoteCanvas != null && mNoteCanvas.getIsScaling()) {
            if (getRecyclerView() != null) {
                getRecyclerView().stopScroll();
            }
            return true;
        }

        if (mPastePopWindowShow) {
            Logger.e(TAG, "mPastePopWindowShow = " + mPastePopWindowShow);
            return true;
        }
        if (!mScaleMode) {
            Logger.e(TAG, "mIsScaleMode = " + mScaleMode);
            return false;
        }
        // Events other than DOWN with no stroke in progress are swallowed; UP and CANCEL end the
        // stroke.
        if (!mStrokeStarted) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                Logger.i(TAG, "stroke not complete sequence");
                return true; // stroke not complete sequence
            }
            mStrokeStarted = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mStrokeStarted = false;
        }

        // Cancel clears a half-drawn lasso but keeps a selection that is already shown, and
        // releases the page's selection flag.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!(mCurrentStatus == 1)) {
                resetSelection();
            }
            mLassoStartPoint = null;
            PageSelectionManager.getInstance().setSelectionEnabled(mPageId, false);
            return false;
        }

        // During scaling or scrolling the method returns false so the event can go elsewhere.
        if (!mScaling && !mScrolling) {
            if (mNoteMode == EnumNoteMode.READ_ONLY) {
                return false;
            }

            // Strict comparisons mean an untouched all-zero box never matches; a down inside it
            // starts the handle gesture and consumes the event.
            if (mShadowRectF.left < event.getX()
                && mShadowRectF.right > event.getX()
                && mShadowRectF.top < event.getY()
                && mShadowRectF.bottom > event.getY()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onSelectionTapped();
                    return true;
                }
            }

            // A touch inside the selection marks this page's selection as active in the manager.
            if (containsPoint(event.getX(), event.getY())) {
                PageSelectionManager.getInstance().setSelectionEnabled(mPageId, true);
            }

            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }

            // New lassos are drawn only in status 0; in EDIT_BY_PEN mode only a stylus draws them,
            // so finger touches are ignored.
            if (mCurrentStatus == 0) {
                boolean isGettingIntoLassoState = (mNoteMode != EnumNoteMode.EDIT_BY_PEN) ||
                    (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS);
                if (isGettingIntoLassoState) {
                    float x = event.getX();
                    float y = event.getY();

                    switch (event.getAction()) {
                        // Freehand starts the path at the down point; rectangle mode only records
                        // the anchor.
                        case MotionEvent.ACTION_DOWN:
                            mSelectPath.reset();
                            if (mLassoMode == 0) {
                                mSelectPath.moveTo(x, y);
                            }
                            mLassoStartPoint = new PointF(event.getX(), event.getY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mLassoMode == 0) {
                                if (mSelectPath.isEmpty()) {
                                    mSelectPath.moveTo(x, y);
                                } else {
                                    mSelectPath.lineTo(x, y);
                                }
                            } else if (mLassoMode == 1) {
                                if (mLassoStartPoint == null) {
                                    mLassoStartPoint = new PointF(event.getX(), event.getY());
                                } else {
                                    mSelectPath.set(createRectPath(mLassoStartPoint, event));
                                }
                            }
                            invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            // A freehand tap with no move leaves only a moveTo, which Path.isEmpty
                            // reports as empty, so no line is added and no selection follows.
                            if (mLassoMode == 0) {
                                if (!mSelectPath.isEmpty()) {
                                    mSelectPath.lineTo(x, y);
                                    mSelectPath.close();
                                }
                            } else if (mLassoMode == 1) {
                                mSelectPath.set(createRectPath(mLassoStartPoint, event));
                            }
                            // With select type 2 the selection is shown 300 ms later; with type 9
                            // (bits 1 and 8 set) it is not.
                            if (!mSelectPath.isEmpty()) {
                                mDirty = false;
                                mPageSelectAdapter.applyPath(mSelectPath);
                                int curActionType = mPageSelectAdapter.getSelectType();
                                if ((curActionType & 1) == 0 && (curActionType & 8) == 0) {
                                    postDelayed(this::onObjectSelected, DELAY_SHOW_ACTION_MODE);
                                }
                            }
                            mLassoStartPoint = null;
                            break;
                        default:
                            break;
                    }
                }
            }

            // The lift ends a handle gesture; status 2 and 3 commit the element edit and report
            // durations measured from mLastTouchTime and mStartTime.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mTouchDown = false;
                long end = System.currentTimeMillis();
                if (mCurrentStatus == 2) {
                    NotepadReportDispatcher.getInstance()
                        .reportEvent(
                            751,
                            "{duration:"
                                + (end - mLastTouchTime)
                                + "}");
                    mPageSelectAdapter.commitElementEdit();
                }
                if (mCurrentStatus == 3) {
                    NotepadReportDispatcher.getInstance()
                        .reportEvent(
                            755,
                            "{duration:"
                                + (end - mStartTime)
                                + "}");
                    mPageSelectAdapter.commitElementEdit();
                }

                // If the controller reports edit state 3 after the lift, onObjectSelected runs
                // again so the menu comes back.
                if (mPageSelectAdapter.getSelectionEditState() == 3) {
                    postDelayed(this::onObjectSelected, DELAY_SHOW_ACTION_MODE);
                }

                PageSelectionManager.getInstance().setSelectionEnabled(mPageId, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the controller's edit state and chooses how to present it: 4 and 2 refresh the path
     * and handle, 1 and 3 keep the current path, and any other state resets the selection.
     */
    public void onObjectSelected() {
        int state = mPageSelectAdapter.getSelectionEditState();
        Logger.d(TAG, "onObjectSelected, type = " + state);
        // A rectangle lasso shrinks to the bounds of what was actually selected.
        if (mLassoMode == 1) {
            mSelectPath.set(getSelectedRectPath());
        }
        switch (state) {
            case 4:
                // With tool action 8, the layer moves to shape edit points (status 8) and the
                // handle goes to the path start; an existing status 2 keeps its path.
                if (mToolAction == 8) {
                    if (mCurrentStatus != 2) {
                        mSelectPath.set(mPageSelectAdapter.getSelectPath());
                    }
                    updateTouchOffset(mSelectPath);
                    enterEditMode();
                    setCurrentStatus(8);
                }
                PageSelectionManager.getInstance().startSelecting(mPageId, this);
                startAnimator();
                setVisibility(View.VISIBLE);
                invalidate();
                return;
            case 2:
                // For shape type -1 on devices lacking both feature checks, status 1 is set right
                // away, skipping the path refresh and the dirty check.
                if (mShapeType == -1
                    && !Utils.isSupportLeastDevice801()
                    && !Utils.isSupportDevice800()) {
                    setCurrentStatus(1);
                    PageSelectionManager.getInstance().startSelecting(mPageId, this);
                    startAnimator();
                    invalidate();
                    if (((state != 2 && state != 1)
                        || mShapeType == -1
                        || mShapeType == -3)
                        && ToolBoxParamsManager.getInstance().isAIBeautifyingHandwriting(mPageId)) {
                        finishLasso();
                        return;
                    }
                    scheduleSelectionCheck();
                    return;
                }
                // Freehand takes the controller's path; rectangle mode already holds the bounds
                // rectangle.
                if (mLassoMode == 0) {
                    mSelectPath.set(mPageSelectAdapter.getSelectPath());
                }
                updateTouchOffset(mSelectPath);
                break;
            case 1:
            case 3:
                break;
            default:
                resetSelection();
                return;
        }
        // dispatch select state action
        if (mCurrentStatus != 7
            && mCurrentStatus != 6
            && mCurrentStatus != 9) {
            setCurrentStatus(1);
        }
        PageSelectionManager.getInstance().startSelecting(mPageId, this);
        startAnimator();

        invalidate();
        // If the toolbox reports handwriting beautifying for this page and either the state is
        // neither 1 nor 2 or the shape type is -1 or -3, the lasso ends instead of showing a menu.
        if (((state != 2 && state != 1)
            || mShapeType == -1
            || mShapeType == -3)
            && ToolBoxParamsManager.getInstance().isAIBeautifyingHandwriting(mPageId)) {
            finishLasso();
            return;
        }
        scheduleSelectionCheck();
        if (!mDirty) {
            dispatchSelectionAction();
        }
    }

    /**
     * Routes by status: 6 reopens the colour picker, 7 sends the selection rect for text
     * conversion and 9 sends it to the font flow; any other status does nothing. The rects are in
     * ZoomLayout coordinates.
     */
    private void dispatchSelectionAction() {
        if (mCurrentStatus == 6) {
            startRecognition();
        } else if (mCurrentStatus == 7) {
            LassoEventDispatcher.getInstance().notifyLassoSelection(mPageId, "", getSelectRectF());
        } else if (mCurrentStatus == 9) {
            LassoEventDispatcher.getInstance().dispatchLassoRect(mPageId, getSelectRectF());
        }
    }

    @Override
    public void finishLasso() {
        Logger.d(TAG, "finishLasso");
        // Handler.hasCallbacks exists only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mHandler.hasCallbacks(mShowActionModeRunnable)) {
                mHandler.removeCallbacks(mShowActionModeRunnable);
            }
        }
        mSelectPath.reset();
        cancelAnimator();
        dismissPopups();
        mTouchDownX = 0;
        mTouchDownY = 0;
        mScaling = false;
        mScrolling = false;
        // Back to the "unset" marker read by onText.
        mFontSize = -10.0F;
        if (mCurrentStatus != 0) {
            if (null == mPageSelectAdapter) {
                Logger.e(TAG, "mPageSelectAdapter == null");
                return;
            }
            mPageSelectAdapter.clearSelection();
            PageSelectionManager.getInstance().clearSelecting(mPageId);
            PageSelectionManager.getInstance().setSelectionEnabled(mPageId, false);
            NotepadReportDispatcher.getInstance()
                .reportEvent(752, "");
            if (mNoteCanvas != null) {
                // Restarts part recognition for the canvas's own page.
                mNoteCanvas.startPartRecognizeTaskImmediately(mNoteCanvas.getPageId());
            }
        }
        invalidate();
        if (mCurrentStatus == 6
            || mCurrentStatus == 7
            || mCurrentStatus == 9) {
            LassoEventDispatcher.getInstance().notifyFinishLassoEdit(mPageId);
        }
    }

    @Override
    public void onPathSelected(IHnSelection path) {
        Logger.d(TAG, "onPathSelected");
        if (mCurrentStatus == 0) {
            NotepadReportDispatcher.getInstance()
                .reportEvent(750, "");
        }
        mPageSelectAdapter.setHandWritingSelection(path);
        mShapeType = mPageSelectAdapter.getShapeSelectType();
        mMultiSelection = mPageSelectAdapter.isMarkPenOnly();
        Logger.d(TAG, "onPathSelected mShapeType = " + mShapeType);
        if ((mPageSelectAdapter.getEditPoints() != null)
            && (mShapeType != -1)
            && (mShapeType != -2)
            && (mShapeType != -3)) {
            mToolAction = 8;
        }
        onObjectSelected();
    }

    @Override
    public void onSelectionStopped() {
        if (mCurrentStatus != 0) {
            resetSelection();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelectPath != null) {
            mDashPaint = createDashPaint();
            if (mCurrentStatus != -1
                && mCurrentStatus != 4
                && mCurrentStatus != 8) {
                if (mShapeType == 0
                    || mShapeType == -2
                    || mShapeType == -1
                    || mShapeType == -3) {
                    canvas.drawPath(mSelectPath, mDashPaint);
                }
            }
        }
        if ((mTouchDownX != 0 && mTouchDownY != 0)
            || mCurrentStatus == 8) {
            // The hit box is updated even when no handle is drawn, and the int casts round it to
            // whole pixels.
            mShadowRectF.left = (int) (mTouchDownX - SELECT_IMG_SIZE_X / mZoomScale);
            mShadowRectF.right = (int) (mTouchDownX + SELECT_IMG_SIZE_X / mZoomScale);
            mShadowRectF.top = (int) (mTouchDownY - SELECT_IMG_SIZE_Y / mZoomScale);
            mShadowRectF.bottom = (int) (mTouchDownY + SELECT_IMG_SIZE_Y / mZoomScale);
            if (mSelectPath != null && mDashPaint != null) {
                if (mCurrentStatus == 1
                    && mToolAction != 8) {
                    if (mShapeType == 0 || mShapeType == -3) {
                        mControllerDrawable.setBounds(
                            (int) (mTouchDownX - SELECT_IMG_SIZE_X / mZoomScale),
                            (int) (mTouchDownY - SELECT_IMG_SIZE_Y / mZoomScale),
                            (int) (mTouchDownX + SELECT_IMG_SIZE_X / mZoomScale),
                            (int) (mTouchDownY + SELECT_IMG_SIZE_Y / mZoomScale));
                        mControllerDrawable.draw(canvas);
                    }
                } else if (mCurrentStatus == 8) {
                    if (mPageSelectAdapter != null) {
                        // Edit points are read fresh each frame, so hitTestEditPoint sees the
                        // latest positions.
                        mEditPoint = mPageSelectAdapter.getEditPoints();
                        HnShapeType shapeType = mPageSelectAdapter.getShapeType();
                        if (mEditPoint == null) {
                            Logger.w(TAG, "mEditPoint is null");
                            return;
                        }
                        if (mEditPoint.length > 0 && mEditPoint.length % 2 == 0) {
                            mPointF.clear();
                            // Each point is a white disc of radius 10/zoom under a coloured dot of
                            // 8/zoom.
                            for (int i = 0; i < mEditPoint.length / 2; i++) {
                                canvas.drawCircle(
                                    mEditPoint[2 * i],
                                    mEditPoint[2 * i + 1],
                                    dotSizeOne / mZoomScale,
                                    createEditPointPaint(1));
                                canvas.drawCircle(
                                    mEditPoint[2 * i],
                                    mEditPoint[2 * i + 1],
                                    dotSizeTwo / mZoomScale,
                                    createEditPointPaint(0));
                                mPointF.add(new PointF(mEditPoint[2 * i], mEditPoint[2 * i + 1]));
                            }
                        }
                        mShapeArr = mPageSelectAdapter.getShapePointAngles();
                        if (mShapeArr == null) {
                            return;
                        }
                        if (mShapeArr.length > 0 && mShapeArr.length == mPointF.size()) {
                            initPaints();
                            for (int i = 0; i < mShapeArr.length; i++) {
                                // For a fold line only the second vertex gets a label.
                                if (shapeType == HnShapeType.FOLD_LINE && i != 1) {
                                    continue;
                                }
                                HnShapeEditInfo editInfo = mShapeArr[i];
                                // The angle is truncated and a degree sign added, so 89.7 becomes
                                // "89°", centred on the text location.
                                String angle = ((int) editInfo.getAngle()) + "°";
                                Rect bounds = new Rect();
                                mTextPaint.getTextBounds(angle, 0, angle.length(), bounds);

                                // 角度小于15°，显示的角度大小往左移
                                if (((int) editInfo.getAngle()) <= 15) {
                                    canvas.drawText(
                                        angle,
                                        editInfo.getTextLocation().x - bounds.width() / 2
                                            - MARGIN,
                                        editInfo.getTextLocation().y + bounds.height() / 2,
                                        mTextPaint);
                                } else {
                                    canvas.drawText(
                                        angle,
                                        editInfo.getTextLocation().x - bounds.width() / 2,
                                        editInfo.getTextLocation().y + bounds.height() / 2,
                                        mTextPaint);
                                }
                                float[] points = editInfo.getPoints();
                                if (points == null) {
                                    Logger.w(TAG, "points is null");
                                    return;
                                }
                                // Two floats give an arc centre with a zoom-scaled radius; six
                                // floats give a two-segment line through three points.
                                if (points.length == 2) {
                                    float rr = editInfo.getRadius() / mZoomScale;
                                    RectF r = new RectF(points[0] - rr, points[1] - rr,
                                        points[0] + rr, points[1] + rr);
                                    canvas.drawArc(
                                        r,
                                        editInfo.getStartAngle(),
                                        editInfo.getSweepAngle(),
                                        false,
                                        mStrokePaint);
                                } else if (points.length == 6) {
                                    Path path = new Path();
                                    path.moveTo(points[0], points[1]);
                                    path.lineTo(points[2], points[3]);
                                    path.lineTo(points[4], points[5]);
                                    canvas.drawPath(path, mStrokePaint);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStart() {
        Logger.d(TAG, "onScrollStart");
        mScrolling = true;
        dismissPopups();
    }

    @Override
    public void onScroll() {
    }

    @Override
    public void onScrollEnd() {
        Logger.d(TAG, "onScrollEnd, isScrolling(): " + isRecyclerScrolling());
        if (!isRecyclerScrolling() && mCurrentStatus == 1) {
            post(this::onObjectSelected);
        }
        mScrolling = false;
    }

    @Override
    public void onScaleStart() {
        mScaling = true;
        dismissPopups();
    }

    /**
     * The live zoom is used by every redraw during the pinch.
     */
    @Override
    public void onScale(float scale) {
        Logger.d(TAG, "onScale, scale = " + scale);
        mZoomScale = scale;
    }

    @Override
    public void onScaleEnd(float scale) {
        Logger.d(TAG, "onScaleEnd, scale = " + scale);
        mZoomScale = scale;
        mScaling = false;
        // The menu is brought back only if the page is idle, a selection is shown and the
        // controller reports edit state 3.
        if (!isRecyclerScrolling()
            && mCurrentStatus == 1
            && mPageSelectAdapter.getSelectionEditState() == 3) {
            post(this::onObjectSelected);
        }
    }

    /**
     * False when there is no page list ancestor.
     */
    private boolean isRecyclerScrolling() {
        final RecyclerView recyclerView = getRecyclerView();
        return recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        Logger.i(TAG, "onLongPress");
        if (mScaling || mScrolling) {
            return false;
        }
        if (mTouchDown) {
            setCurrentStatus(2);
            return true;
        } else {
            if (mPageSelectAdapter != null && containsPoint(event.getX(), event.getY())) {
                tryShowActionMode();
                NotepadReportDispatcher.getInstance()
                    .reportEvent(753, "");
                return true;
            } else {
                if (mPageSelectAdapter == null) {
                    Logger.e(TAG, "mPageSelectAdapter == null");
                }
                resetSelection();
                return false;
            }
        }
    }

    /**
     * Copies through the controller using the current path; if the controller then reports edit
     * state 3 the selection is dropped. The report type is 1 for copy, 0 for cut and 2 for delete.
     */
    private void copySelection() {
        if (null != mPageSelectAdapter) {
            mPageSelectAdapter.copyPath(mSelectPath);
            if (mPageSelectAdapter.getSelectionEditState() == 3) {
                resetSelection();
            }
            NotepadReportDispatcher.getInstance()
                .reportEvent(754, "{type:1}");
        }
    }

    private void cutSelection() {
        if (null != mPageSelectAdapter) {
            mPageSelectAdapter.cutPath(mSelectPath);
            if (mPageSelectAdapter.getSelectionEditState() == 3) {
                resetSelection();
            }
            NotepadReportDispatcher.getInstance()
                .reportEvent(754, "{type:0}");
        }
    }

    /**
     * Unlike copy and cut, delete always resets the selection.
     */
    private void deleteSelection() {
        if (null != mPageSelectAdapter) {
            mPageSelectAdapter.deleteSelected();
            resetSelection();
            NotepadReportDispatcher.getInstance()
                .reportEvent(754, "{type:2}");
        }
    }

    /**
     * Opens the colour picker anchored at the selection bounds in ZoomLayout coordinates with the
     * current colour, registers for callbacks, and sets status 6 so onPointUpdated applies
     * changes.
     */
    private void startRecognition() {
        if (mSelectPath.isEmpty()) {
            return;
        }
        RectF bounds = new RectF();
        mSelectPath.computeBounds(bounds, true);
        getZoomLayoutTranslateMatrix().mapRect(bounds);
        LassoEventDispatcher.getInstance().setLassoCallback(mPageId, this);
        int oldColor = mPageSelectAdapter.resolveColor();
        LassoEventDispatcher.getInstance().dispatchColorPickPopupShow(mPageId, oldColor, bounds);
        setCurrentStatus(6);
    }

    private void tryShowActionMode() {
        if (mPageSelectAdapter == null) {
            Logger.e(TAG, "some object is null.");
            return;
        }
        if (ToolBoxParamsManager.getInstance().isAIBeautifyingHandwriting(mPageId)) {
            return;
        }

        int state = mPageSelectAdapter.getSelectionEditState();
        // An open menu with visible items is kept, except in edit state 2, where it is rebuilt.
        if (mActionMode != null && mActionMode.getMenu().hasVisibleItems() && (state != 2)) {
            return;
        }
        finishActionMode();
        if (isRecyclerScrolling()) {
            Logger.e(TAG, "RecyclerView is Scrolling");
            return;
        }
        if (mCurrentStatus == 6
            || mCurrentStatus == 7
            || mCurrentStatus == 9) {
            return;
        }
        if (mSelectPath.isEmpty()) {
            return;
        }
        RectF bounds = new RectF();
        mSelectPath.computeBounds(bounds, true);
        getZoomLayoutTranslateMatrix().mapRect(bounds);
        View view = getZoomLayout();
        if (view == null) {
            return;
        }
        int maxWidth = view.getWidth();
        int maxHeight = view.getHeight();
        // A selection lying entirely outside the ZoomLayout, such as one with bounds.right below 0
        // after a scroll, gets no menu.
        if (bounds.right < 0
            || bounds.left > maxWidth
            || bounds.bottom < 0
            || bounds.top > maxHeight) {
            finishActionMode();
            return;
        }
        // Started on the ZoomLayout; onGetContentRect supplies the selection rect used to place
        // the floating toolbar.
        view.startActionMode(mActionModeCallback, ActionMode.TYPE_FLOATING);
    }

    private void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    public void dismissPopups() {
        finishActionMode();
        dismiss(mPastePopWindow);
    }

    private void dismiss(HwPopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Selection bounds in ZoomLayout coordinates.
     */
    private RectF getSelectRectF() {
        RectF box = new RectF();
        mSelectPath.computeBounds(box, true);
        getZoomLayoutTranslateMatrix().mapRect(box);
        return box;
    }

    /**
     * Shows the action mode or starts the font engine; on Android Q and later a pending request runs at once,
     * otherwise it is posted with a delay.
     */
    private void scheduleSelectionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A second call within 500 ms runs the pending request at once instead of queuing
            // another; the first call waits one animation period. Before Q the choice is made
            // immediately.
            if (mHandler.hasCallbacks(mShowActionModeRunnable)) {
                mHandler.removeCallbacks(mShowActionModeRunnable);
                mShowActionModeRunnable.run();
            } else {
                mHandler.postDelayed(mShowActionModeRunnable, ANIMATION_DURING);
            }
        } else {
            if (ToolBoxParamsManager.getInstance().isAIBeautifyingHandwriting(mPageId)) {
                startFontEngine();
            } else {
                tryShowActionMode();
            }
        }
    }

    /**
     * Status 9 is set before the engine starts so onEnabledChanged can return it to 1, and
     * registering the callback routes the engine's results back here.
     */
    private void startFontEngine() {
        if (mFontController == null) {
            Logger.e(TAG, "font Engine is null");
            return;
        }
        NotepadReportDispatcher.getInstance().reportEvent(847, null);
        setCurrentStatus(9);
        mFontController.startNbiEngine(mPageSelectAdapter);
        LassoEventDispatcher.getInstance().setLassoCallback(mPageId, this);
    }

    /**
     * PathMeasure at distance 0 gives the translation of the path's first point, where the handle
     * goes. For an empty path the matrix stays identity, both offsets become 0 and the handle is
     * hidden.
     */
    private void updateTouchOffset(Path path) {
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        Matrix matrix = new Matrix();
        pathMeasure.getMatrix(0, matrix, PathMeasure.POSITION_MATRIX_FLAG);
        float[] data = new float[9];
        matrix.getValues(data);

        // touch offset
        mTouchDownX = data[Matrix.MTRANS_X];
        mTouchDownY = data[Matrix.MTRANS_Y];
    }

    /**
     * Closed rectangle of the controller's bounds, built in the same vertex order as
     * createRectPath, so the handle sits at the bottom-right corner.
     */
    private RecordedPath getSelectedRectPath() {
        RectF r = mPageSelectAdapter.getBounds();
        RecordedPath path = new RecordedPath();
        path.moveTo(r.right, r.bottom);
        path.lineTo(r.left, r.bottom);
        path.lineTo(r.left, r.top);
        path.lineTo(r.right, r.top);
        path.lineTo(r.right, r.bottom);
        path.close();
        return path;
    }

    /**
     * Normalises the corners so drag direction does not matter: from (50,80) to (20,30) gives left
     * 20, right 50, top 30, bottom 80, starting at (50,80). A null input gives an empty path,
     * which onTouchEvent treats as no selection.
     */
    private RecordedPath createRectPath(PointF from, MotionEvent event) {
        RecordedPath path = new RecordedPath();
        if (from == null || event == null) {
            return path;
        }
        float xLeft = Math.min(from.x, event.getX());
        float xRight = Math.max(from.x, event.getX());
        float yTop = Math.min(from.y, event.getY());
        float yBottom = Math.max(from.y, event.getY());
        path.moveTo(xRight, yBottom);
        path.lineTo(xLeft, yBottom);
        path.lineTo(xLeft, yTop);
        path.lineTo(xRight, yTop);
        path.lineTo(xRight, yBottom);
        path.close();
        return path;
    }

    /**
     * Lasso mode 2 is neither freehand nor rectangle, so onObjectSelected will not swap the path
     * for the bounds rectangle.
     */
    private void enterEditMode() {
        mLassoMode = 2;
        setCurrentStatus(8);
        if (mPageSelectAdapter != null) {
            mPageSelectAdapter.performAction(IHnSelection.ACTION_SHAPE_EDIT);
        }
    }

    /**
     * Tap handler: ignored during scaling, scrolling or font adjusting. While the handle is held
     * it switches to status 2; otherwise a tap inside shows the menu and a tap outside resets,
     * hiding the layer under tool action 7 or 8 and otherwise stopping the page's selection.
     */
    public void clickProcess(MotionEvent event) {
        if (mScaling || mScrolling) {
            return;
        }
        if (mCurrentStatus == 9) {
            Logger.i(TAG, "font adjust return.");
            return;
        }
        if (!mTouchDown) {
            if ((mPageSelectAdapter != null) && containsPoint(event.getX(), event.getY())) {
                tryShowActionMode();
                NotepadReportDispatcher.getInstance()
                    .reportEvent(753, "");
            } else {
                if (mToolAction == 8
                    || mToolAction == 7) {
                    resetSelection();
                    setVisibility(View.GONE);
                } else {
                    resetSelection();
                    PageSelectionManager.getInstance().stopSelecting(mPageId, this);
                }
            }
        } else {
            setCurrentStatus(2);
        }
    }

    /**
     * can reset Selection
     *
     */
    public void resetSelection() {
        if (null == mPageSelectAdapter) {
            Logger.e(TAG, "mPageSelectAdapter == null");
            return;
        } else {
            finishLasso();
            setCurrentStatus(0);
            mPageSelectAdapter.performAction(IHnSelection.ACTION_SELECT);
        }
    }

    /**
     * Pastes the clipboard content centred at (x,y). With a clip centred at (100,100) pasted at
     * (300,250), the clip's touch path is shifted by (200,150); shape types other than 0, -2, -3
     * (and -1 on devices lacking both features) get no outline.
     */
    public void pasteWithEditMode(float x, float y) {
        ToolBoxParamsManager toolBoxManager = ToolBoxParamsManager.getInstance();
        if (toolBoxManager == null) {
            Logger.e(TAG, "toolBoxManager == null");
            return;
        }
        // Paint parameters of kind 5 must exist; they are reapplied as the page's current paint
        // for the outline-drawing shape types.
        if (toolBoxManager.getPaintParams(mPageId, 5) == null) {
            Logger.e(TAG, "toolBoxManager.getPaint() == null");
            return;
        }
        ClipData clipData = NoteClipboardManager.getInstance().getClip();
        if (clipData == null) {
            return;
        }
        int shapeType = 0;
        Object object = NoteClipConverter.fromClipData(clipData);
        if (object instanceof SelectionClip) {
            SelectionClip clip = (SelectionClip) object;
            if (clip.getHandWritingDataBean() != null) {
                shapeType = clip.getHandWritingDataBean().getSelectType();
            }
        }
        if ((shapeType == 0)
            || (shapeType == -2)
            || (shapeType == -3)
            || ((shapeType == -1)
            && (!Utils.isSupportLeastDevice801() && !Utils.isSupportDevice800()))) {
            String pageId = mPageId;
            toolBoxManager.setPaintParams(
                pageId, toolBoxManager.getPaintParams(pageId, 5));
        }
        PageSelectionManager.getInstance().stopSelecting(mPageId, this);
        mPageSelectAdapter.pasteAt(x, y);
        if (object instanceof SelectionClip) {
            SelectionClip clip = (SelectionClip) object;
            clip.getPosition().setContext(getContext());
            RectF selectRectF = clip.getPosition().getRectF(SizeUnit.PX);
            final Matrix matrix = new Matrix();
            matrix.postTranslate(x - selectRectF.centerX(), y - selectRectF.centerY());
            if ((shapeType == 0)
                || (shapeType == -2)
                || (shapeType == -3)
                || ((shapeType == -1)
                && (!Utils.isSupportLeastDevice801() && !Utils.isSupportDevice800()))) {
                mSelectPath.set(clip.getTouchPath());
                mSelectPath.transform(matrix);
            } else {
                mSelectPath.reset();
            }
            // Clips without handwriting data are shown right away; handwriting clips are shown
            // later through onPathSelected.
            if (clip.getHandWritingDataBean() == null) {
                onObjectSelected();
            }
        }
    }

    private void applyElementEdit(String id) {
        if (mElementLayer != null) {
            mElementLayer.setElementEdit(id);
        }
    }

    /**
     * Handle press: records the start time and the held flag, switches the controller to scale and
     * rotate, closes popups, sets status 3, snapshots the path and marks the page's selection as
     * active.
     */
    private void onSelectionTapped() {
        mStartTime = System.currentTimeMillis();
        mTouchDown = true;
        mPageSelectAdapter.performAction(IHnSelection.ACTION_SCALE_AND_ROTATE);
        dismissPopups();
        setCurrentStatus(3);
        mLassoPath.set(mSelectPath);
        PageSelectionManager.getInstance().setSelectionEnabled(mPageId, true);
    }

    /**
     * can cancel planned animator
     *
     */
    public void cancelAnimator() {
        // The cancelled instance is kept, but startAnimator replaces it because a cancelled
        // animator is no longer started.
        if (mPlaneAnimator != null) {
            mPlaneAnimator.cancel();
        }
    }

    /**
     * Runs from 0 to 48/zoom in 500 ms, linearly and forever; at zoom 2 it runs 0 to 24, one 12 +
     * 12 dash period, so every loop is seamless.
     */
    public void initPhaseAnimator() {
        if (mPlaneAnimator != null) {
            mPlaneAnimator.cancel();
        }

        mPlaneAnimator =
            ObjectAnimator.ofFloat(
                this, "phase", 0.0f, (PLANE_PHASE) / mZoomScale);
        mPlaneAnimator.setDuration(ANIMATION_DURING);
        mPlaneAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mPlaneAnimator.setRepeatMode(ValueAnimator.RESTART);
        mPlaneAnimator.setInterpolator(new LinearInterpolator());
    }

    @SuppressWarnings("unused")
    private float getPhase() {
        return mPhase;
    }

    /**
     * set dash phase, used by the phase animator
     *
     * @param phase phase
     */
    public void setPhase(float phase) {
        mPhase = phase;
    }

    /**
     * A running animator is reused; otherwise a new one is built at the current zoom. The update
     * listener redraws each frame so onDraw rebuilds the dash paint with the new phase.
     */
    public void startAnimator() {
        if (mPlaneAnimator == null || !mPlaneAnimator.isStarted()) {
            initPhaseAnimator();
        }
        mPlaneAnimator.addUpdateListener(animation -> invalidate());
        mPlaneAnimator.start();
    }

    /**
     * Advancing the phase offsets the dash pattern, so the dashes crawl along the path.
     */
    public Paint createDashPaint() {
        float strokeWidth = STROKE_WIDTH / mZoomScale;
        DashPathEffect pathEffect =
            new DashPathEffect(new float[]{GAP_WIDTH / mZoomScale, GAP_WIDTH / mZoomScale}, mPhase);
        Paint dashBorderPaint = new Paint();
        dashBorderPaint.setStyle(Paint.Style.STROKE);
        dashBorderPaint.setAntiAlias(true);
        dashBorderPaint.setDither(true);
        dashBorderPaint.setColor(getResources().getColor(R.color.lasso_color_stylus));
        dashBorderPaint.setAlpha(DASH_ALPHA);
        dashBorderPaint.setStrokeWidth(strokeWidth);
        dashBorderPaint.setPathEffect(pathEffect);
        return dashBorderPaint;
    }

    /*
     * 创建描边画笔
     */
    private Paint createEditPointPaint(int style) {
        Paint editPaint = new Paint();
        editPaint.setAntiAlias(true);
        editPaint.setDither(true);
        if (style == 0) {
            editPaint.setStyle(Paint.Style.FILL);
            editPaint.setColor(getResources().getColor(R.color.lasso_color_stylus));
            editPaint.setStrokeWidth((dotSizeTwo - colorPadding) / mZoomScale);
        } else {
            editPaint.setStyle(Paint.Style.FILL);
            editPaint.setColor(-1);
            editPaint.setStrokeWidth(STROKE_WIDTH / mZoomScale);
        }
        return editPaint;
    }

    /**
     * 设置套索选框倾斜度
     * @param editPoint 选区倾斜倾斜度
     */
    public void selectRotatedRect(float[] editPoint) {
        if ((editPoint == null) || (editPoint.length == 0)) {
            Log.e(TAG,
                "saveInkRestoration location" + (editPoint == null) + " ,location.length=0 "
                    + (editPoint == null || editPoint.length == 0));
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(editPoint[2], editPoint[0] + editPoint[3] / 2.0f,
            editPoint[1] + editPoint[4] / 2.0f);
        mDirty = false;
        List<Point> points = new ArrayList<Point>();
        // cal point1
        float point1[] = new float[] {editPoint[0], editPoint[1]};
        matrix.mapPoints(point1);
        transformPoints(point1);
        points.add(new Point((int) point1[0], (int) point1[1]));
        // cal point2
        float point2[] = new float[] {editPoint[0] + editPoint[3], editPoint[1]};
        matrix.mapPoints(point2);
        transformPoints(point2);
        points.add(new Point((int) point2[0], (int) point2[1]));
        // cal point3
        float point3[] = new float[] {editPoint[0] + editPoint[3], editPoint[1] + editPoint[4]};
        matrix.mapPoints(point3);
        transformPoints(point3);
        points.add(new Point((int) point3[0], (int) point3[1]));
        // cal point4
        float point4[] = new float[] {editPoint[0], editPoint[1] + editPoint[4]};
        matrix.mapPoints(point4);
        transformPoints(point4);
        points.add(new Point((int) point4[0], (int) point4[1]));
        mNoteCanvas.setHighlightPoints(points);
    }

    /**
     * Empties the lasso share directory and returns a new image file path inside it, or an empty
     * string without a context.
     */
    private String getLassoPictureSharePathAndClearCache() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        ShareUtils.ensureLassoSharePicDirExists(context);
        String dir = Utils.getCurrentStoragePath(context) + ShareUtils.LASSO_SHARE_SUBDIR;
        FileUtil.clearDir(new File(dir));
        return dir + ShareUtils.constructLassoImageFileName(ShareUtils.LASSO_PICTURE_PREFIX);
    }

    /**
     * onCreateActionMode records the mode and inflates the menu; onPrepareActionMode returns false
     * because nothing changes; each item runs its action and closes the menu; onGetContentRect
     * places the toolbar over the selection bounds.
     */
    private void initActionModeCallback() {
        mActionModeCallback = new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActionMode = mode;
                mode.getMenuInflater().inflate(R.menu.lasso_select_pop_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.copy) {
                    copySelection();
                } else if (id == R.id.cut) {
                    cutSelection();
                } else if (id == R.id.delete) {
                    deleteSelection();
                } else if (id == R.id.color) {
                    startRecognition();
                }
                finishActionMode();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                getSelectRectF().roundOut(outRect);
            }
        };
    }

    /**
     * The same choice as the pre-Q branch of scheduleSelectionCheck, made when the handler runs
     * it.
     */
    private void initHandlerRunnable() {
        mShowActionModeRunnable = () -> {
            if (ToolBoxParamsManager.getInstance().isAIBeautifyingHandwriting(mPageId)) {
                startFontEngine();
            } else {
                tryShowActionMode();
            }
        };
    }

}
