/*
 * Lets the user crop an ImageElement in a note: the source bitmap is drawn dimmed over its whole
 * extent, and again at full opacity inside a crop rectangle framed by eight drag handles.
 * mImageRect and mCropRect both live in the element's unrotated local space. The fixed
 * mImageMatrix, a rotation about the frame centre plus a translation, maps them to the view, and
 * touches are mapped back through mInverseMatrix. startClip loads the element and records a
 * baseline in an UndoStack, and each finished gesture pushes a new state that is mirrored as a
 * task in the note's UndoRedoManager. Confirming cuts the bitmap and passes a new element to the
 * ClipFinishListener; cancelling passes null.
 */
package com.hihonor.penkit.impl.note.element.view.image.clip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.ClipUndoRedoCommand;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.manager.NotePageRegistry;
import com.hihonor.penkit.impl.note.view.ParentBlocker;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.FileUtil;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.Utils;

import app.draw.ImageElement;
import beltanix.CacheItem;
import sticker.model.ElementPosition;
import sticker.model.SizeUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ClipElementHost through startClip and finishClip; the rest of a session runs from
 * touch events and from the floating menu's reset, ok and cancel items.
 */
@SuppressLint("ViewConstructor") public class ClipImageView extends View implements ClipElementHost {
    private static final String TAG = "ClipImageView";

    // stroke id used for the clip undo/redo tasks
    private static final int STROKE_CLIP = 1;

    /**
     * Subtracted in moveCropRect's minimum crop side; with a corner size of 32 and a handle offset
     * of 4 that minimum is 96 - 8 - 4 = 84.
     */
    private static final int MIN_CLIP_SIZE = 4;

    /**
     * Together with HANDLE_STROKE_WIDTH this gives the ratio 8 / 64, so mHandleOffset is one
     * eighth of mCornerSize, the distance handles are shifted outward past the crop edge.
     */
    private static final int HANDLE_SIZE = 64;

    private static final int HANDLE_STROKE_WIDTH = 8;

    /**
     * Duration in milliseconds of the snap-back animation in animateCropRect.
     */
    private static final int ANIM_DURATION = 300;

    // number of drag handles around the crop rect
    private static final int HANDLE_COUNT = 8;

    // bounds of cropped image
    private final RectF mImageRect = new RectF();

    // bounds of crop rect
    private final RectF mCropRect = new RectF();

    // the displaying matrix
    private final Matrix mImageMatrix = new Matrix();

    /**
     * Inverse of mImageMatrix, refreshed only in initParamsByElement; it converts touch points and
     * the pinch focus from view coordinates into the local space of mImageRect and mCropRect.
     */
    private final Matrix mInverseMatrix = new Matrix();

    // displaying paint
    private final Paint mBitmapPaint = new Paint();

    // clipped paint
    private final Paint mClipPaint = new Paint();

    // scale detector
    private ScaleGestureDetector mScaleDetector;

    // bitmap source
    private Bitmap mSrcBitmap;

    // handle region
    private ClipHandle mDragRegion;

    // handle left
    private Drawable mLeftHandle;

    /**
     * Corner handle drawables; initDrawables gives every handle the same square bounds of
     * mCornerSize.
     */
    private Drawable mLeftTopHandle;

    // handle top
    private Drawable mTopHandle;

    private Drawable mRightTopHandle;

    // handle right
    private Drawable mRightHandle;

    private Drawable mRightBottomHandle;

    // handle bottom
    private Drawable mBottomHandle;

    private Drawable mLeftBottomHandle;

    // callback when clip finish
    private ClipFinishListener mClipCallback;

    // manager of action mode(pop menu)
    private ActionMode mActionMode;

    // callback for action mode
    private ActionMode.Callback2 mActionModeCallback;

    /**
     * Stays unset when startClip finds no note id, so each use is null-checked and such a session
     * records no note-level undo tasks.
     */
    private UndoRedoManager mUndoManager;

    // screen density
    private final float mDensity;

    // event: down x
    private float mDownX = -1;

    // event: down y
    private float mDownY = -1;

    // event: last x
    private float mLastX = -1;

    // event: last y
    private float mLastY = -1;

    // the corner size
    private float mCornerSize;

    // the handle offset
    private float mHandleOffset;

    // crop rect backup
    private final RectF mDownCropRect = new RectF();

    // flag: whether is animating
    private boolean mAnimating = false;

    // flag: whether the imageElement is loaded
    private boolean mIsElementLoaded = false;

    // handler of clip viewer
    private ParentBlocker mClipViewer;

    // path for clip
    private final Path mClipPath = new Path();

    // the image element to be clipped
    private ImageElement mImageElement;

    /**
     * Each state holds the image bounds and the crop rect. An ADD notification mirrors the push
     * into the note-wide undo manager and clears its redo tasks. Any other change type, such as an
     * undo or redo step, restores both rects and reopens the floating menu so it matches the
     * restored crop.
     */
    private final UndoStack mCropHistory = new UndoStack(new UndoListener() {
        @Override
        public void onChange(UndoListener.ChangeType type, RectF bounds, RectF clip) {
            if (ChangeType.ADD.equals(type)) {
                if (mUndoManager != null) {
                    mUndoManager.addUndoTask(new ClipUndoRedoCommand(mCropHistory, STROKE_CLIP));
                    mUndoManager.clearRedoTasks();
                }
                // Marks the crop as changed, which makes the reset menu item act again.
                mIsElementLoaded = false;
            } else {
                mImageRect.set(bounds);
                mCropRect.set(clip);
                invalidate();

                // close action mode
                if (mActionMode != null) {
                    // The menu is finished and started again rather than kept, so it is rebuilt
                    // around the restored crop rect.
                    mActionMode.finish();
                }

                // start action mode
                startActionMode(mActionModeCallback, ActionMode.TYPE_FLOATING);
            }
        }

        @Override
        public void onFinish() {
            // When the history stack reports it is finished, the session ends as a cancel, passing
            // null to the listener.
            cancelClip();
        }
    });

    // matrix of draw bitmap
    private final Matrix mDrawMatrix = new Matrix();

    /**
     * density converts between resource pixels and this view's units: initDrawables divides by it
     * and onGetContentRect multiplies by it.
     */
    public ClipImageView(Context context, float density) {
        super(context);
        mDensity = density;
        initDrawables();
        initPaint();
        initListeners();
    }

    /**
     * Wires the pinch detector and the floating menu callback; both act on the shared rects and
     * flags of this view.
     */
    private void initListeners() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // A pinch counts as an image gesture, so moves handled by handleMove during the
                // pinch pan the image instead of dragging an edge.
                mDragRegion = ClipHandle.IMAGE;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor is rejected before it can reach mImageRect.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }

                // The factor is raised so the scaled image stays at least as large as the crop
                // rect: with image width 200 and crop width 150, a factor of 0.5 would give 100,
                // so it becomes 150 / 200 = 0.75; height is checked the same way.
                if (mImageRect.width() * factor < mCropRect.width()) {
                    factor = mCropRect.width() / mImageRect.width();
                }
                if (mImageRect.height() * factor < mCropRect.height()) {
                    factor = mCropRect.height() / mImageRect.height();
                }
                if (mImageRect.width() * factor < mCropRect.width() || mImageRect.height() * factor < mCropRect.height()) {
                } else {
                    // The focus is mapped into local space so the scale pivots about the finger
                    // midpoint on the unrotated image rect.
                    float[] pts = {detector.getFocusX(), detector.getFocusY()};
                    mInverseMatrix.mapPoints(pts);
                    Matrix matrix = new Matrix();
                    matrix.postScale(factor, factor, pts[0], pts[1]);
                    updateImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Clearing the region lets the next single-finger event pick a handle again.
                mDragRegion = null;
            }
        });

        mActionModeCallback = new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.picture_clip_pop_menu, menu);
                // The live mode is kept so other paths can finish it before restarting it.
                mActionMode = mode;
                MenuItem reset = menu.findItem(R.id.reset);
                // Right after a load nothing has changed, so the reset title gets the
                // clip_text_color span and clicks on reset are ignored below.
                if (mIsElementLoaded) {
                    CharSequence title = reset.getTitle();
                    SpannableString spString = new SpannableString(title);
                    int color = getResources().getColor(R.color.clip_text_color, getContext().getTheme());
                    spString.setSpan(new ForegroundColorSpan(color), 0, spString.length(), 0);
                    reset.setTitle(spString);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports no menu change; a new state is shown by finishing and
                // starting the mode instead.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                // Reset acts only once the crop has changed since the last load.
                if (id == R.id.reset && !mIsElementLoaded) {
                    resetClip();
                } else if (id == R.id.ok) {
                    confirmClip();
                } else if (id == R.id.cancel) {
                    cancelClip();
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                // The crop is mapped to view space through mImageMatrix and multiplied by
                // mDensity, undoing the division in initDrawables, to give the rect the floating
                // menu positions itself against.
                RectF rect = new RectF(mCropRect);
                mImageMatrix.mapRect(rect);
                outRect.set((int) (rect.left * mDensity), (int) (rect.top * mDensity), (int) (rect.right * mDensity),
                        (int) (rect.bottom * mDensity));
            }
        };
    }

    private void initPaint() {
        // Alpha 96 of 255 dims the full image; onDraw draws the cropped part again with the opaque
        // mClipPaint.
        mBitmapPaint.setAlpha(96);
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Distances of mCornerSize or more become Float.MAX_VALUE so they cannot win the
     * nearest-handle search.
     */
    private float limitDistance(float d) {
        return d < mCornerSize ? d : Float.MAX_VALUE;
    }

    /**
     * Works in the local coordinates passed from handleMove. Each handle point is a corner or edge
     * midpoint of mCropRect; the nearest one within mCornerSize wins, and ties go to the lower
     * index because of the strict less-than.
     */
    private ClipHandle getTouchRegion(float x, float y) {
        float[] dis = new float[HANDLE_COUNT];
        dis[ClipHandle.LEFT.getIndex()] = limitDistance(distance(x, y, mCropRect.left, mCropRect.centerY()));
        dis[ClipHandle.LEFT_TOP.getIndex()] = limitDistance(distance(x, y, mCropRect.left, mCropRect.top));
        dis[ClipHandle.TOP.getIndex()] = limitDistance(distance(x, y, mCropRect.centerX(), mCropRect.top));
        dis[ClipHandle.RIGHT_TOP.getIndex()] = limitDistance(distance(x, y, mCropRect.right, mCropRect.top));
        dis[ClipHandle.RIGHT.getIndex()] = limitDistance(distance(x, y, mCropRect.right, mCropRect.centerY()));
        dis[ClipHandle.RIGHT_BOTTOM.getIndex()] = limitDistance(distance(x, y, mCropRect.right, mCropRect.bottom));
        dis[ClipHandle.BOTTOM.getIndex()] = limitDistance(distance(x, y, mCropRect.centerX(), mCropRect.bottom));
        dis[ClipHandle.LEFT_BOTTOM.getIndex()] = limitDistance(distance(x, y, mCropRect.left, mCropRect.bottom));
        int retIndex = -1;
        float minDis = Float.MAX_VALUE;
        for (int i = 0; i < HANDLE_COUNT; i++) {
            if (dis[i] < minDis) {
                minDis = dis[i];
                retIndex = i;
            }
        }

        // With no handle close enough retIndex stays -1; when fromIndex gives null, a point inside
        // the image rect means a pan and anything else means NONE, which onTouchEvent turns into a
        // confirm on ACTION_DOWN.
        ClipHandle handle = ClipHandle.fromIndex(retIndex);
        if (handle != null) {
            return handle;
        }
        if (mImageRect.contains(x, y)) {
            return ClipHandle.IMAGE;
        } else {
            return ClipHandle.NONE;
        }
    }

    /**
     * The floating menu is finished on touch down and started again on lift, where
     * onGetContentRect places it by the final crop rect.
     */
    private void handleActionModeShow(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                break;
            case MotionEvent.ACTION_UP:
                startActionMode(mActionModeCallback, ActionMode.TYPE_FLOATING);
                break;
            default:
                break;
        }
    }

    /**
     * Touch points are mapped into local space first, so the edge and pan math ignores the
     * element's rotation. The first event of a gesture, or the first move after a pinch ends, only
     * records the region, anchor points and a copy of the crop rect; later events move relative to
     * them.
     */
    private void handleMove(MotionEvent event) {
        float[] pts = new float[] {event.getX(), event.getY()};
        mInverseMatrix.mapPoints(pts);
        float x = pts[0];
        float y = pts[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mDragRegion == null) {
                    // record the touched region
                    mDragRegion = getTouchRegion(x, y);
                    mDownX = x;
                    mDownY = y;
                    mLastX = x;
                    mLastY = y;
                    // record the touched crop rect
                    mDownCropRect.set(mCropRect);
                } else {
                    moveCropRect(x, y);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // -1 marks no active gesture, and a null region makes the next event start a new
                // one.
                mDownX = -1;
                mDownY = -1;
                mLastX = -1;
                mLastY = -1;
                mDragRegion = null;
                invalidate();
                break;
            default:
                // Other actions, such as a second pointer going down or up, change no state and
                // only redraw.
                invalidate();
                break;
        }
    }

    /**
     * The scale detector sees events only while no drag region is set or more than one pointer is
     * down, so a single-finger handle drag does not feed it.
     */
    private void handleScale(MotionEvent event) {
        if (mDragRegion == null || event.getPointerCount() > 1) {
            mScaleDetector.onTouchEvent(event);
        }
    }

    /**
     * moves the dragged edges of the crop rect, or pans the image when the image itself is dragged
     */
    private void moveCropRect(float x, float y) {
        if (mDragRegion == null) {
            return;
        }

        // Edge offsets are measured from the down point and applied to mDownCropRect, so each move
        // sets the edge from where the drag began; the image pan below uses the step since the
        // last event instead.
        float offsetX = x - mDownX;
        float offsetY = y - mDownY;
        // Minimum crop side in local units: with mCornerSize 32 and mHandleOffset 4 it is (int)
        // (96 - 8 - 4) = 84, about three handle widths.
        int minMargin = (int) ((mCornerSize + 0) * 3 - mHandleOffset * 2 - MIN_CLIP_SIZE);
        if (mDragRegion.isLeftHandle()) {
            // Each dragged edge is first kept minMargin away from the opposite edge and then
            // clamped to the image rect; a handle for which two of these checks hold moves both
            // edges.
            mCropRect.left = Math.min(mDownCropRect.left + offsetX, mCropRect.right - minMargin);
            mCropRect.left = Math.max(mCropRect.left, mImageRect.left);
        }
        if (mDragRegion.isRightHandle()) {
            mCropRect.right = Math.max(mDownCropRect.right + offsetX, mCropRect.left + minMargin);
            mCropRect.right = Math.min(mCropRect.right, mImageRect.right);
        }
        if (mDragRegion.isTopHandle()) {
            mCropRect.top = Math.min(mDownCropRect.top + offsetY, mCropRect.bottom - minMargin);
            mCropRect.top = Math.max(mCropRect.top, mImageRect.top);
        }
        if (mDragRegion.isBottomHandle()) {
            mCropRect.bottom = Math.max(mDownCropRect.bottom + offsetY, mCropRect.top + minMargin);
            mCropRect.bottom = Math.min(mCropRect.bottom, mImageRect.bottom);
        }

        if (ClipHandle.IMAGE.equals(mDragRegion)) {
            // Pans by the step since the last event; handleMove updates mLastX and mLastY after
            // this call returns.
            float[] offset = new float[] {x - mLastX, y - mLastY};
            Matrix matrix = new Matrix();
            matrix.postTranslate(offset[0], offset[1]);
            updateImageMatrix(matrix);
        }
    }

    /**
     * Returns its input unchanged, so updateImageMatrix keeps the mapped rect as it is.
     */
    private float adjustValue(float value) {
        return value;
    }

    /**
     * Resets both rects to the frame size at the local origin and rebuilds mImageMatrix; the cast
     * assumes a BitmapDrawable. On a null element or drawable it logs and returns, leaving the
     * previous bitmap and rects in place.
     */
    private void initParamsByElement(ImageElement imageElement) {
        if (imageElement == null) {
            Logger.e(TAG, "initParamsByElement: element == null");
            return;
        }

        ElementPosition position = imageElement.getFrame();
        float frameWidth = position.getWidth(SizeUnit.PX);
        float frameHeight = position.getHeight(SizeUnit.PX);
        float rotate = position.getRotate();
        float transX = position.getTransX(SizeUnit.PX);
        float transY = position.getTransY(SizeUnit.PX);
        BitmapDrawable drawable = (BitmapDrawable) imageElement.getDrawable();
        if (drawable == null) {
            Logger.e(TAG, "initParamsByElement: bitmapDrawable == null");
            return;
        }
        mSrcBitmap = drawable.getBitmap();
        mImageRect.set(0, 0, frameWidth, frameHeight);
        mCropRect.set(mImageRect);
        mImageMatrix.reset();
        // Rotation about the frame centre: move the centre to the origin, rotate, move back, then
        // add transX and transY. For a 200 x 100 frame rotated 90 degrees with translation (10,
        // 20), the local centre (100, 50) maps to (110, 70).
        mImageMatrix.postTranslate(-frameWidth / 2, -frameHeight / 2);
        mImageMatrix.postRotate(rotate);
        mImageMatrix.postTranslate(frameWidth / 2, frameHeight / 2);
        mImageMatrix.postTranslate(transX, transY);
        mImageMatrix.invert(mInverseMatrix);

        // Set after each fresh load; the ADD notification from the next history push clears it
        // again.
        mIsElementLoaded = true;
        startActionMode(mActionModeCallback, ActionMode.TYPE_FLOATING);
    }

    /**
     * Applies the matrix to mImageRect in local space and leaves mImageMatrix unchanged.
     * adjustRectInBounds shows how far the result would have to shift to cover the crop, but
     * because adjustValue returns its input each edge ends equal to its mapped value, so the rect
     * may leave the crop during a gesture and is pulled back when the finger lifts.
     */
    private void updateImageMatrix(Matrix matrix) {
        RectF oldRect = new RectF(mImageRect);
        matrix.mapRect(oldRect);
        RectF newRect = adjustRectInBounds(oldRect);
        if (!sameRect(oldRect, newRect)) {
            oldRect.left = newRect.left + adjustValue(oldRect.left - newRect.left);
            oldRect.right = newRect.right + adjustValue(oldRect.right - newRect.right);
            oldRect.top = newRect.top + adjustValue(oldRect.top - newRect.top);
            oldRect.bottom = newRect.bottom + adjustValue(oldRect.bottom - newRect.bottom);
        }

        mImageRect.set(oldRect);
    }

    /**
     * Animates mImageRect, not the crop rect, from src to dest with deceleration over
     * ANIM_DURATION. Both ends are copied first because the caller passes mImageRect itself, which
     * the update listener overwrites each frame.
     */
    private void animateCropRect(final RectF src, final RectF dest) {
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(new RectF(src), new RectF(dest));
        animator.setEvaluator((TypeEvaluator<RectF>) (fraction, startValue, endValue) ->
                interpolateRect(fraction, startValue, endValue));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            RectF temp = (RectF) animation.getAnimatedValue();
            if (temp == null) {
                Logger.e(TAG, "temp == null");
                return;
            }
            mImageRect.set(temp);
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While this is true onTouchEvent swallows every event, so no gesture runs against
                // the moving rect.
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
            }
        });
        animator.setDuration(ANIM_DURATION);
        animator.start();
    }

    /**
     * Linear blend per edge; at fraction 0.5 a left edge going from 0 to 40 is 20. The
     * DecelerateInterpolator shapes fraction before it arrives here.
     */
    private static RectF interpolateRect(float fraction, RectF startValue, RectF endValue) {
        return new RectF(startValue.left + (endValue.left - startValue.left) * fraction,
                startValue.top + (endValue.top - startValue.top) * fraction,
                startValue.right + (endValue.right - startValue.right) * fraction,
                startValue.bottom + (endValue.bottom - startValue.bottom) * fraction);
    }

    private void initDrawables() {
        // Handle size in this view's units: the resource dimension in pixels divided by density.
        // If it comes to 32, mHandleOffset is 32 * 8 / 64 = 4.
        mCornerSize = getResources().getDimension(R.dimen.dimen_32dp) / mDensity;
        mHandleOffset = mCornerSize * HANDLE_STROKE_WIDTH / HANDLE_SIZE;
        mLeftHandle = getResources().getDrawable(R.drawable.clip_left, getContext().getTheme());
        mLeftTopHandle = getResources().getDrawable(R.drawable.clip_left_top, getContext().getTheme());
        mTopHandle = getResources().getDrawable(R.drawable.clip_top, getContext().getTheme());
        mRightTopHandle = getResources().getDrawable(R.drawable.clip_right_top, getContext().getTheme());
        mRightHandle = getResources().getDrawable(R.drawable.clip_right, getContext().getTheme());
        mRightBottomHandle = getResources().getDrawable(R.drawable.clip_right_bottom, getContext().getTheme());
        mBottomHandle = getResources().getDrawable(R.drawable.clip_bottom, getContext().getTheme());
        mLeftBottomHandle = getResources().getDrawable(R.drawable.clip_left_bottom, getContext().getTheme());

        // Each handle gets the same square bounds at the origin; drawHandles positions them by
        // translating the canvas.
        mLeftHandle.setBounds(0, 0, (int) mCornerSize, (int) mCornerSize);
        mLeftTopHandle.setBounds(0, 0, (int) mCornerSize, (int) mCornerSize);
        mTopHandle.setBounds(0, 0, (int) mCornerSize, (int) mCornerSize);
        mRightTopHandle.setBounds(0, 0, (int) mCornerSize, (int) mCornerSize);
        mRightHandle.setBounds(0, 0, (int) mCornerSize, (int) mCornerSize);
        mRightBottomHandle.setBounds(0, 0, (int) mCornerSize, (int) mCornerSize);
        mBottomHandle.setBounds(0, 0, (int) mCornerSize, (int) mCornerSize);
        mLeftBottomHandle.setBounds(0, 0, (int) mCornerSize, (int) mCornerSize);
    }

    /**
     * Starts a session for element; onDraw and the touch code rely on the bitmap, rects and
     * matrices it sets.
     */
    @Override
    public void startClip(ImageElement element, ClipFinishListener listener) {
        mImageElement = element; // replace the old element
        mClipCallback = listener;

        // History from an earlier session is dropped before loading the new element.
        mCropHistory.clear();
        initParamsByElement(element);

        // block the operation of notePage viewer
        mClipViewer = new ParentBlocker();
        // onFinishClip releases the parent views through this same ParentBlocker.
        mClipViewer.blockParents(this);

        // Without a note id the method returns here: no undo manager is fetched and no baseline
        // state is pushed.
        String findNoteId = ZoomLayout.findNoteId(this);
        if (findNoteId == null || findNoteId.length() == 0) {
            return;
        }
        mUndoManager = NotePageRegistry.getInstance().getOrCreateUndoRedoManager(findNoteId);

        // The initial state becomes the bottom of the history; its ADD notification also clears
        // mIsElementLoaded.
        mCropHistory.push(mImageRect, mCropRect);
    }

    /**
     * The clipped element is built only when a listener exists to receive it; the menu is closed
     * in either case.
     */
    private void confirmClip() {
        if (mClipCallback != null) {
            ImageElement clipImage = clipImageElement(mImageElement);
            onFinishClip(clipImage);
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void finishClip() {
        // External confirm, taking the same path as the ok menu item.
        confirmClip();
    }

    /**
     * Ends the session by passing null to the listener, then closes the menu.
     */
    private void cancelClip() {
        if (mClipCallback != null) {
            onFinishClip(null);
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Shared end of confirm and cancel: notifies the listener, releases the parent views blocked
     * in startClip and removes this session's STROKE_CLIP tasks from the note's undo manager.
     */
    private void onFinishClip(ImageElement element) {
        if (mClipCallback != null) {
            mClipCallback.onClipFinish(element);
        }

        if (mClipViewer != null) {
            mClipViewer.unblockParents();
        }

        if (mUndoManager != null) {
            mUndoManager.removeTasksOfStroke(STROKE_CLIP);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change ends the session as a cancel.
        cancelClip();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The draw matrix and clip path are rebuilt from scratch on every frame.
        mDrawMatrix.reset();
        mClipPath.reset();
        if (mSrcBitmap == null) {
            Logger.e(TAG, "onDraw: mSrcBitmap is null");
            return;
        }
        int srcWidth = mSrcBitmap.getWidth();
        int srcHeight = mSrcBitmap.getHeight();
        // Source pixels are scaled to mImageRect's size, moved to its position, then carried to
        // view space by mImageMatrix; a 1000 x 500 bitmap in a 400 x 200 rect is scaled by 0.4 on
        // both axes.
        mDrawMatrix.postScale(mImageRect.width() / srcWidth, mImageRect.height() / srcHeight);
        mDrawMatrix.postTranslate(mImageRect.left, mImageRect.top);
        mDrawMatrix.postConcat(mImageMatrix);
        canvas.drawBitmap(mSrcBitmap, mDrawMatrix, mBitmapPaint);

        canvas.save();
        // The canvas clip works in view space, so the crop path gets the same mImageMatrix
        // transform as the bitmap; the second draw with mClipPaint then shows the cropped part at
        // full opacity over the dimmed copy.
        mClipPath.addRect(mCropRect, Path.Direction.CW);
        mClipPath.close();
        mClipPath.transform(mImageMatrix);
        canvas.clipPath(mClipPath);
        canvas.drawBitmap(mSrcBitmap, mDrawMatrix, mClipPaint);
        canvas.restore();

        // draw handles after restore()
        drawHandles(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed and ignored while the snap-back animation runs.
        if (mAnimating) {
            return true;
        }

        int action = event.getAction();

        // handleMove runs first so mDragRegion is known both for the tap-outside check and for
        // handleScale's gate.
        handleMove(event);
        // A touch down away from the handles and outside the image confirms the clip and ends the
        // session.
        if (action == MotionEvent.ACTION_DOWN && ClipHandle.NONE.equals(mDragRegion)) {
            this.confirmClip();
            return true;
        }
        handleScale(event);
        handleActionModeShow(event);

        // At the end of each gesture the image rect is checked against the crop. If it still
        // covers the crop the state is pushed as is; otherwise the shifted rect is pushed and the
        // current rect animates to it, so history holds the resting position.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // operate the undo stack
            RectF newRect = adjustRectInBounds(mImageRect);
            if (sameRect(mImageRect, newRect)) {
                mCropHistory.push(mImageRect, mCropRect);
            } else {
                mCropHistory.push(newRect, mCropRect);
                animateCropRect(mImageRect, newRect);
            }
        }

        return true;
    }

    /**
     * The crop centre is mapped to note space, and since mImageMatrix rotates about the frame
     * centre, subtracting half the crop size gives the translation of an unrotated frame of that
     * size: a 100 x 60 crop centred at (300, 200) gets transX 250 and transY 170.
     */
    private ImageElement clipImageElement(ImageElement element) {
        ElementPosition position = new ElementPosition(element.getFrame());
        float[] center = new float[] {mCropRect.centerX(), mCropRect.centerY()};
        mImageMatrix.mapPoints(center);
        // The int casts truncate, so a crop 150.7 wide yields width 150.
        int width = (int) (mCropRect.width());
        int height = (int) (mCropRect.height());
        float left = center[0] - width / 2.0F;
        float top = center[1] - height / 2.0F;

        position.setTransX(left, SizeUnit.PX);
        position.setTransY(top, SizeUnit.PX);
        position.setWidth(width, SizeUnit.PX);
        position.setHeight(height, SizeUnit.PX);

        BitmapDrawable drawable = (BitmapDrawable) element.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        Path path = new Path();
        path.addRect(mCropRect, Path.Direction.CW);
        path.close();
        // The crop is cut from the full-resolution bitmap, with mImageRect as the area that bitmap
        // currently fills.
        Bitmap bitmapClip = clipBitmapByPath(bitmap, path, mImageRect);
        if (bitmapClip == null) {
            Logger.e(TAG, "clipImageElement: bitmapClip is null.");
            // If the crop covers no pixels, the original element is returned unchanged.
            return element;
        }
        String name = FileUtil.getUniqueAttachmentPrefix();
        String fileName = FileUtil.constructImageFileName(name);
        ImageElement newImageElement = new ImageElement(position);
        CacheItem oldHit = element.getFirstAttachment();
        // The PNG is written into the old attachment's directory under a unique name; when the old
        // element has no attachment, neither an attachment nor a drawable is set on the new
        // element here.
        if (oldHit != null) {
            String directory = element.getFirstAttachment().getDirectory();
            Utils.saveBitmapToPng(bitmapClip, directory + "/" + fileName);
            List<CacheItem> hits = new ArrayList<>();
            hits.add(0, new CacheItem(name, fileName, directory));
            newImageElement.setAttachments(hits);
            newImageElement.setDrawable(new BitmapDrawable(getResources(), bitmapClip));
        }
        return newImageElement;
    }

    /**
     * Maps the path from local space into bitmap pixels by shifting the rect's corner to the
     * origin and scaling by bitmap size over rect size. For a 1000 x 500 bitmap in rect (-50, -20,
     * 350, 180), kx and ky are 2.5, so crop (0, 0, 200, 100) becomes (125, 50, 625, 300).
     */
    private Bitmap clipBitmapByPath(final Bitmap bitmap, Path path, final RectF rect) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float kx = width / rect.width();
        float ky = height / rect.height();
        float dx = 0 - rect.left;
        float dy = 0 - rect.top;
        Matrix matrix = new Matrix();
        matrix.postTranslate(dx, dy);
        matrix.postScale(kx, ky, 0, 0);
        path.transform(matrix);

        Region region = new Region();
        Region clipRegion = new Region(0, 0, width, height);
        // Clipping the region to the bitmap bounds keeps it inside real pixels, and its integer
        // bounds size the output bitmap.
        region.setPath(path, clipRegion);
        Rect bounds = region.getBounds();
        if (bounds.width() > 0 && bounds.height() > 0) {
            // The path is moved to the output's origin and the source is drawn offset by the same
            // amount, so only pixels inside the region are copied; the rest of the ARGB_8888
            // output stays transparent.
            matrix.setTranslate(-bounds.left, -bounds.top);
            path.transform(matrix);
            Bitmap bitmapClip =
                    Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapClip);
            canvas.save();
            canvas.clipPath(path);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(bitmap, -bounds.left, -bounds.top, paint);
            canvas.restore();
            return bitmapClip;
        } else {
            Logger.e(TAG, "clipByPath: bounds width <= 0 or bounds height <= 0.");
        }
        return null;
    }

    /**
     * Exact float equality through Float.compare on all four edges, with no tolerance.
     */
    private boolean sameRect(RectF r1, RectF r2) {
        return Float.compare(r1.left, r2.left) == 0 && Float.compare(r1.right, r2.right) == 0
                && Float.compare(r1.top, r2.top) == 0 && Float.compare(r1.bottom, r2.bottom) == 0;
    }

    /**
     * Returns a copy of rect that is shifted, never resized, toward covering mCropRect; on each
     * axis a gap on the leading side is closed first, otherwise one on the trailing side. Image
     * (10, 0, 210, 100) with crop (0, 0, 150, 100) shifts left by 10 to (0, 0, 200, 100).
     */
    private RectF adjustRectInBounds(RectF rect) {
        RectF result = new RectF(rect);
        if (result.left > mCropRect.left) {
            result.offset(mCropRect.left - result.left, 0);
        } else if (result.right < mCropRect.right) {
            result.offset(mCropRect.right - result.right, 0);
        }

        if (result.top > mCropRect.top) {
            result.offset(0, mCropRect.top - result.top);
        } else if (result.bottom < mCropRect.bottom) {
            result.offset(0, mCropRect.bottom - result.bottom);
        }
        return result;
    }

    /**
     * Draws in local space by concatenating mImageMatrix, so the handles follow the element's
     * rotation; the origin starts mHandleOffset up and left of the crop's top-left corner.
     */
    private void drawHandles(Canvas canvas) {
        canvas.save();
        canvas.concat(mImageMatrix);
        // translate the crop rect
        canvas.translate(mCropRect.left, mCropRect.top);
        canvas.translate(-mHandleOffset, -mHandleOffset);
        {
            canvas.save();
            mLeftTopHandle.draw(canvas);
            // A step of h / 2 - (mCornerSize / 2 - mHandleOffset) centres the next handle on the
            // side's midpoint, and a second step puts the last one mHandleOffset past the far
            // edge. With h 200, mCornerSize 32 and offset 4 the step is 88: handles start at -4,
            // 84 and 172 from the top, so the middle one spans 84 to 116 around 100.
            canvas.translate(0, mCropRect.height() / 2 - (mCornerSize / 2 - mHandleOffset));
            mLeftHandle.draw(canvas);
            canvas.translate(0, mCropRect.height() / 2 - (mCornerSize / 2 - mHandleOffset));
            mLeftBottomHandle.draw(canvas);
            canvas.restore();

            // The same step horizontally reaches the top and bottom midpoint handles; the bottom
            // one sits h - (mCornerSize - 2 * mHandleOffset) lower, ending mHandleOffset below the
            // crop.
            canvas.translate(mCropRect.width() / 2 - (mCornerSize / 2 - mHandleOffset), 0);
            {
                canvas.save();
                mTopHandle.draw(canvas);
                canvas.translate(0, mCropRect.height() - (mCornerSize - mHandleOffset * 2));
                mBottomHandle.draw(canvas);
                canvas.restore();
            }

            // A second horizontal step reaches the right column, which needs no save or restore of
            // its own because the outer restore undoes every translation.
            canvas.translate(mCropRect.width() / 2 - (mCornerSize / 2 - mHandleOffset), 0);
            {
                mRightTopHandle.draw(canvas);
                canvas.translate(0, mCropRect.height() / 2 - (mCornerSize / 2 - mHandleOffset));
                mRightHandle.draw(canvas);
                canvas.translate(0, mCropRect.height() / 2 - (mCornerSize / 2 - mHandleOffset));
                mRightBottomHandle.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Reloads the element's full frame as both image and crop, then restarts history from that
     * state; initParamsByElement also starts a new floating menu.
     */
    private void resetClip() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
        initParamsByElement(mImageElement);
        invalidate();
        mCropHistory.clear();
        mCropHistory.push(mImageRect, mCropRect);
    }
}
