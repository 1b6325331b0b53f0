/*
 * Lets the user trace a freehand outline over a possibly rotated image element and turns the
 * enclosed area into a new upright image element. startClip loads the element's size, rotation and
 * bitmap into matrices, blocks the parent views and records one undo step. Touch events then build
 * clipPath in view coordinates, kept on the image's edges, while a floating menu offers reset, ok
 * and cancel. Confirming cuts the bitmap along the path, saves it as a PNG beside the source
 * attachment and passes the new element to the ClipFinishListener; cancelling passes null. Both
 * paths unblock the parents and drop the clip's undo tasks.
 */
package com.hihonor.penkit.impl.note.element.view.image.clip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.ClipUndoRedoCommand;
import com.hihonor.penkit.impl.note.element.view.image.DragImageView;
import com.hihonor.penkit.impl.note.element.view.image.bubble.BubbleRelativeLayout;
import com.hihonor.penkit.impl.note.element.view.image.bubble.RulerTipsPopup;
import com.hihonor.penkit.impl.note.manager.NotePageRegistry;
import com.hihonor.penkit.impl.note.view.ParentBlocker;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.FileUtil;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.Utils;
import app.draw.ImageElement;
import sticker.model.ElementPosition;
import sticker.model.SizeUnit;
import beltanix.CacheItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 自由裁剪view
 */
@SuppressLint("ViewConstructor")
public class FreeClipImageView extends View implements ClipElementHost {
    /**
     * Outline stroke width and dash/gap length before initPaints divides them by scale.
     */
    private static final Integer dashStrokeWidth = 4;
    private static final Integer dashLength = 24;
    /**
     * Shared by all instances: whether the one-time tip was shown, reloaded from tipPrefs in each
     * constructor and set by showTips.
     */
    private static boolean tipsShown = false;
    private static SharedPreferences tipPrefs;
    /**
     * Zoom factor of the host; paint sizes are divided by it, and the menu rect and tip offsets
     * are multiplied by it.
     */
    private final float scale;
    /**
     * Image bounds in the element's unrotated local frame, (0,0,width,height) after
     * initParamsByElement; onDraw scales the bitmap into it, and undo/redo restore it together
     * with initialRect.
     */
    private final RectF cropRect = new RectF();
    /**
     * Bounds that mapTouchPoint clamps to and that anchor the floating menu.
     */
    private final RectF initialRect = new RectF();
    /**
     * Traced outline in view coordinates; mapTouchPoint converts each touch back to view space
     * before it is appended.
     */
    private final Path clipPath = new Path();
    /**
     * Maps the local frame to the view: rotate about the image center, then shift by the element's
     * translation.
     */
    private final Matrix displayMatrix = new Matrix();
    private final Matrix inverseDisplayMatrix = new Matrix();
    /**
     * elementMatrix maps view points into the local frame and inverseElementMatrix maps them back
     * out.
     */
    private final Matrix elementMatrix = new Matrix();
    private final Matrix inverseElementMatrix = new Matrix();
    private final Paint maskPaint = new Paint();
    /**
     * ADD fires from push in startClip and registers a clip command with the note's undo manager;
     * UNDO and REDO restore the snapshot rectangles and reopen the menu so it follows the restored
     * bounds.
     */
    private final UndoStack undoStack = new UndoStack(new UndoListener() {
        @Override
        public void onChange(ChangeType type, RectF cropRect,
                             RectF initRectF) {
            if (ChangeType.ADD.equals(type)) {
                // 1 is the same id that onFinishClip later removes with removeTasksOfStroke.
                undoManager.addUndoTask(new ClipUndoRedoCommand(undoStack, 1));
                undoManager.clearRedoTasks();
                // Clearing isCropping enables the reset menu item.
                isCropping = false;
            } else {
                FreeClipImageView.this.cropRect.set(cropRect);
                initialRect.set(initRectF);
                invalidate();
                if (actionMode != null) {
                    actionMode.finish();
                }
                startActionMode(actionModeCallback, ActionMode.TYPE_FLOATING);
            }
        }

        // Called when undo reaches the first snapshot, so undoing past the start of the clip
        // cancels it.
        @Override
        public void onFinish() {
            cancelClip();
        }
    });
    private final ActionMode.Callback2 actionModeCallback = new ActionMode.Callback2() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.picture_clip_pop_menu, menu);
            actionMode = mode;
            MenuItem reset = menu.findItem(R.id.reset);
            // While isCropping is true, reset is tinted with clip_text_color and its click is
            // ignored in onActionItemClicked.
            if (isCropping) {
                CharSequence title = reset.getTitle();
                SpannableString span = new SpannableString(title);
                int resetClipColor = getResources().getColor(R.color.clip_text_color, getContext().getTheme());
                span.setSpan(new ForegroundColorSpan(resetClipColor), 0, span.length(), 0);
                reset.setTitle(span);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False: the menu built in onCreateActionMode is not changed afterwards.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.reset && !isCropping) {
                resetClip();
            } else if (itemId == R.id.ok) {
                confirmClip();
            } else if (itemId == R.id.cancel) {
                cancelClip();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        // Anchors the floating menu on the image's displayed bounds in view pixels; with
        // initialRect (0,0,100,50), no rotation, translation (10,20) and scale 2 the rect is
        // (20,40,220,140).
        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            RectF rectF = new RectF(initialRect);
            displayMatrix.mapRect(rectF);
            outRect.set((int) (rectF.left * scale), (int) (rectF.top * scale), (int) (rectF.right * scale),
                    (int) (rectF.bottom * scale));
        }
    };
    private final Matrix drawMatrix = new Matrix();
    private final Path outlinePath = new Path();
    private DragImageView imageView;
    private ImageElement clipElement;
    private ClipFinishListener clipListener;
    private Paint borderPaint = new Paint();
    private ActionMode actionMode;
    private ParentBlocker clipController;
    private RulerTipsPopup tipsPopup;
    private UndoRedoManager undoManager;
    private Bitmap sourceBitmap;
    private boolean isCropping = false;
    private SharedPreferences.Editor tipsEditor;

    /**
     * 初始化可裁剪ImageView
     *
     * @param context   上下文
     * @param scale     缩放值
     * @param imageView imageView
     */
    public FreeClipImageView(Context context, float scale, DragImageView imageView) {
        super(context);
        this.imageView = imageView;
        this.scale = scale;
        initPaints();
        initTips(context);
    }

    // 根据路径裁剪图像
    private Bitmap clipBitmapByPath(Bitmap bitmap, Path clip, ElementPosition
        position, float oldX, float oldY) {
        // clip arrives in view units; removing the old translation and multiplying by bitmap
        // pixels per local unit puts it in pixel space, e.g. a 400 px bitmap over a cropRect width
        // of 200 gives scaleX 2. The path is then moved so its bounds start at (0,0), and the
        // bitmap is drawn rotated about its center and shifted by the same offset, giving an
        // upright bitmap the size of the bounds. clip is changed in place.
        int x0 = 0;
        int y0 = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleX = width / cropRect.width();
        float scaleY = height / cropRect.height();
        Matrix mapMatrix = new Matrix();
        mapMatrix.postTranslate(x0 - oldX, y0 - oldY);
        mapMatrix.postScale(scaleX, scaleY, x0, y0);
        clip.transform(mapMatrix);
        RectF boundsRect = new RectF();
        clip.computeBounds(boundsRect, true);
        // Bounds under one pixel wide or tall, such as from a tap or a straight stroke, give null,
        // which clipImageElement answers by returning the original element.
        if ((int) boundsRect.width() <= 0 || (int) boundsRect.height() <= 0) {
            Logger.e(FreeClipImageView.class.getSimpleName(), "clipByPath: "
                + "bounds width <= 0 or bounds height <= 0.");
            return null;
        }
        mapMatrix.setTranslate(-boundsRect.left, -boundsRect.top);
        clip.transform(mapMatrix);
        mapMatrix.reset();
        // Bitmap transform: rotate by the element's rotation about the bitmap center, matching
        // displayMatrix in pixel units, then apply the same offset as the path.
        mapMatrix.postTranslate(-width / 2.0f, -height / 2.0f);
        mapMatrix.postRotate(position.getRotate());
        mapMatrix.postTranslate(width / 2.0f, height / 2.0f);
        mapMatrix.postTranslate(-boundsRect.left, -boundsRect.top);
        Bitmap clipped = Bitmap.createBitmap((int) boundsRect.width(), (int) boundsRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        canvas.save();
        canvas.clipPath(clip);
        Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bitmap, mapMatrix, clipPaint);
        canvas.restore();
        return clipped;
    }

    /**
     * A press hides the floating menu and lifting shows it again, so it is hidden while a finger
     * is down.
     */
    private void handleActionModeShow(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                startActionMode(actionModeCallback, ActionMode.TYPE_FLOATING);
                break;
            case MotionEvent.ACTION_DOWN:
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends the clip without a result: the listener gets null, parents are unblocked and the menu
     * closes. Runs on the cancel item, on undo past the first snapshot and on configuration
     * change.
     */
    private void cancelClip() {
        if (clipListener != null) {
            onFinishClip(null);
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Reads size, rotation and translation in pixels plus the bitmap; a null element or null
     * drawable stops here with only a log, leaving the earlier matrices and sourceBitmap
     * unchanged.
     */
    private void initParamsByElement(ImageElement element) {
        // 渲染精细裁剪视图相关数据来自ImageElement元素
        if (element == null) {
            Logger.e(FreeClipImageView.class.getSimpleName(), "initParamsByElement: element == null");
            return;
        }
        ElementPosition position = element.getFrame();
        float imageWidth = position.getWidth(SizeUnit.PX);
        float imageHeight = position.getHeight(SizeUnit.PX);
        float imageRotation = position.getRotate();
        float originX = position.getTransX(SizeUnit.PX);
        float originY = position.getTransY(SizeUnit.PX);
        float pivotX = position.getWidth(SizeUnit.PX) / 2 + originX;
        float pivotY = position.getHeight(SizeUnit.PX) / 2 + originY;
        BitmapDrawable bitmapDrawable = (BitmapDrawable) element.getDrawable();
        if (bitmapDrawable == null) {
            Logger.e(FreeClipImageView.class.getSimpleName(), "initParamsByElement: bitmapDrawable == null");
            return;
        }
        sourceBitmap = bitmapDrawable.getBitmap();
        cropRect.set(0, 0, imageWidth, imageHeight);
        initialRect.set(cropRect);
        displayMatrix.reset();
        // Example: width 100, height 50, rotation 90 and translation (10,20) send local (0,0) to
        // (-50,-25), then (25,-50), then (75,-25), then (85,-5).
        displayMatrix.postTranslate(-imageWidth / 2, -imageHeight / 2);
        displayMatrix.postRotate(imageRotation);
        displayMatrix.postTranslate(imageWidth / 2, imageHeight / 2);
        displayMatrix.postTranslate(originX, originY);
        displayMatrix.invert(inverseDisplayMatrix);
        // Set before the first menu opens; push in startClip clears it through the ADD callback
        // when an undo manager is found.
        isCropping = true;

        // Inverse of displayMatrix built from the view-space pivot: rotating back about
        // translation plus center and then removing the translation lands a view point in the
        // frame where initialRect is (0,0,width,height).
        elementMatrix.reset();
        elementMatrix.setTranslate(-pivotX, -pivotY);
        elementMatrix.postRotate(-position.getRotate());
        elementMatrix.postTranslate(pivotX, pivotY);
        elementMatrix.postTranslate(-originX, -originY);
        elementMatrix.invert(inverseElementMatrix);
        startActionMode(actionModeCallback, ActionMode.TYPE_FLOATING);
    }

    /**
     * The popup is made per view, not focusable and dismissed by outside touches; the preferences
     * are static and loaded once.
     */
    private void initTips(Context context) {
        if (tipsPopup == null) {
            tipsPopup = new RulerTipsPopup(context);
            tipsPopup.setFocusable(false);
            tipsPopup.setOutsideTouchable(true);
        }
        if (tipPrefs == null) {
            tipPrefs = context.getSharedPreferences("com.hihonor.penkit.impl.note.element.view.image", Context.MODE_PRIVATE);
        }
        tipsShown = tipPrefs.getBoolean("free_clip_tips_key", false);
    }

    /**
     * Builds the cropped element only when a listener will receive it, then closes the menu.
     */
    private void confirmClip() {
        if (clipListener != null) {
            onFinishClip(clipImageElement(clipElement));
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Shared end of confirm and cancel: notifies the listener, releases the parent block from
     * startClip and removes the clip's tasks, id 1, from the note undo history.
     */
    private void onFinishClip(ImageElement newElement) {
        if (clipListener != null) {
            clipListener.onClipFinish(newElement);
        }
        if (clipController != null) {
            clipController.unblockParents();
        }
        if (undoManager != null) {
            undoManager.removeTasksOfStroke(1);
        }
    }

    /**
     * Drops the traced path and reruns startClip with the same element and listener, which
     * recomputes the rectangles, blocks parents again and pushes a new undo snapshot.
     */
    private void resetClip() {
        if (actionMode != null) {
            actionMode.finish();
        }
        clipPath.reset();
        invalidate();
        startClip(clipElement, clipListener);
    }

    /**
     * Shows the tip at most once per preference store by persisting free_clip_tips_key.
     */
    private void showTips() {
        if (tipPrefs != null) {
            tipsEditor = tipPrefs.edit();
        }
        if (tipsShown) {
            return;
        }
        // Marked shown before the editor check, so with no preferences the tip is skipped for
        // every later view too.
        tipsShown = true;
        // 显示第一次操作裁剪提示
        if (tipsEditor == null) {
            return;
        }
        tipsEditor.putBoolean("free_clip_tips_key", true);
        tipsEditor.apply();
        int[] ivLocation = new int[2];
        imageView.getLocationInWindow(ivLocation);
        if (tipsPopup != null) {
            TextView textView = tipsPopup.getTipsTextView();
            if (textView != null) {
                textView.setText(getResources().getString(R.string.free_clip_tip));
            }
            // Centers the bubble horizontally over the scaled image with its bottom at mid-height:
            // width 300, scale 2 and content width 200 give an x offset of 300 - 100 = 200.
            tipsPopup.showBubble(imageView, (int) (imageView.getWidth() * scale / 2 -
                tipsPopup.getContentWidth() / 2), (int) (imageView.getHeight() *
                scale / 2 - tipsPopup.getContentHeight()), BubbleRelativeLayout.ArrowPosition.BOTTOM);
        }
    }

    /**
     * The new frame takes the path's bounds in view units as translation and size, and rotation 0
     * because the rotation is baked into the cut bitmap.
     */
    private ImageElement clipImageElement(ImageElement imgElement) {
        ElementPosition newPosition = new ElementPosition(imgElement.getFrame());
        float oldX = newPosition.getTransX(SizeUnit.PX);
        float oldY = newPosition.getTransY(SizeUnit.PX);
        RectF clipRect = new RectF();
        clipPath.computeBounds(clipRect, true);
        float clipWidth = clipRect.width();
        float clipHeight = clipRect.height();
        float newX = clipRect.left;
        float newY = clipRect.top;
        newPosition.setTransX(newX, SizeUnit.PX);
        newPosition.setTransY(newY, SizeUnit.PX);
        newPosition.setWidth((int) clipWidth, SizeUnit.PX);
        newPosition.setHeight((int) clipHeight, SizeUnit.PX);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imgElement.getDrawable();
        Bitmap bitmap = bitmapDrawable.getBitmap();
        // Closed copy of the path; clipBitmapByPath transforms its argument in place, so passing
        // clipPath would move the outline still drawn on screen.
        Path clipScalePath = new Path();
        clipScalePath.addPath(clipPath);
        clipScalePath.close();
        Bitmap bitmapClip = clipBitmapByPath(bitmap, clipScalePath, newPosition, oldX, oldY);
        if (bitmapClip == null) {
            Logger.e(FreeClipImageView.class.getSimpleName(), "clipImageElement: bitmapClip is null.");
            return imgElement;
        }
        newPosition.setRotate(0f);
        // The unique prefix names both the PNG in the source attachment's directory and the new
        // CacheItem.
        String clipTimeStamp = FileUtil.getUniqueAttachmentPrefix();
        String clipImageName = FileUtil.constructImageFileName(clipTimeStamp);
        ImageElement imgElementNew = new ImageElement(newPosition);
        if (imgElement.getFirstAttachment() != null) {
            String imagePath = imgElement.getFirstAttachment().getDirectory();
            // 保存裁剪图像到工作区
            Utils.saveBitmapToPng(bitmapClip, imagePath + "/" + clipImageName);
            List<CacheItem> cacheItems = new ArrayList<>();
            // 把新的元素的缓存详细信息填入imgElementNew
            cacheItems.add(0, new CacheItem(clipTimeStamp, clipImageName, imagePath));
            imgElementNew.setAttachments(cacheItems);
            // 更新图像元素的图片为裁剪完成的图像
            imgElementNew.setDrawable(new BitmapDrawable(getResources(), bitmapClip));
        }
        return imgElementNew;
    }

    /**
     * Keeps a touch on the image: inside initialRect it stays; beside an edge, with one coordinate
     * in range, the other is clamped; in a corner region with both out of range it is rejected as
     * {-1,-1}. With initialRect (0,0,100,50), local (120,20) becomes (100,20) and (120,60) is
     * rejected. Accepted points go back to view coordinates.
     */
    private float[] mapTouchPoint(float touchX, float touchY) {
        float[] pathPoints = new float[3];
        pathPoints[0] = touchX;
        pathPoints[1] = touchY;
        elementMatrix.mapPoints(pathPoints);
        if (!initialRect.contains(pathPoints[0], pathPoints[1])) {
            if (pathPoints[0] >= initialRect.left && pathPoints[0] <= initialRect.right ||
                pathPoints[1] >= initialRect.top && pathPoints[1] <= initialRect.bottom) {
                if (pathPoints[0] < initialRect.left) {
                    pathPoints[0] = initialRect.left;
                } else if (pathPoints[0] > initialRect.right) {
                    pathPoints[0] = initialRect.right;
                }
                if (pathPoints[1] < initialRect.top) {
                    pathPoints[1] = initialRect.top;
                } else if (pathPoints[1] > initialRect.bottom) {
                    pathPoints[1] = initialRect.bottom;
                }
            } else {
                return new float[]{-1, -1};
            }
        }
        inverseElementMatrix.mapPoints(pathPoints);
        return new float[]{pathPoints[0], pathPoints[1]};
    }

    /**
     * maskPaint's alpha of 96 out of 255 dims the image outside the outline. Stroke and dash
     * lengths are divided by scale: with scale 2 the stroke is 2 and each dash and gap 12.
     */
    private void initPaints() {
        maskPaint.setAlpha(96);
        float strokeWidth = (float) dashStrokeWidth / scale;
        DashPathEffect pathEffect = new DashPathEffect(new float[]{(float) dashLength / scale, (float) dashLength / scale}, 0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setColor(getResources().getColor(R.color.lasso_color_stylus));
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setPathEffect(pathEffect);
    }

    @Override
    public void startClip(ImageElement imageElement, ClipFinishListener listener) {
        // Order matters: initParamsByElement fills the rectangles before push snapshots them, and
        // undoManager is assigned before push because the ADD callback uses it. Without a note id
        // no snapshot is pushed, so isCropping stays true and reset stays off.
        this.clipElement = imageElement;
        this.clipListener = listener;
        initParamsByElement(clipElement);
        showTips();
        clipController = new ParentBlocker();
        clipController.blockParents(this);
        String noteId = ZoomLayout.findNoteId(this);
        if (noteId != null && noteId.length() != 0) {
            undoManager = NotePageRegistry.getInstance().getOrCreateUndoRedoManager(noteId);
            undoStack.push(cropRect, initialRect);
        }
    }

    @Override
    public void finishClip() {
        confirmClip();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change ends the clip as a cancel, giving the listener null.
        cancelClip();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Needs sourceBitmap from initParamsByElement, so startClip must come before the first
        // draw. drawMatrix scales bitmap pixels into cropRect, then applies displayMatrix: a
        // 400x200 bitmap in a 200x100 cropRect is halved.
        drawMatrix.reset();
        outlinePath.reset();
        int originBitmapW = sourceBitmap.getWidth();
        int originBitmapH = sourceBitmap.getHeight();
        RectF rect1 = new RectF(0f, 0f, originBitmapW, originBitmapH);
        Path sourceRectPath = new Path();
        sourceRectPath.addRect(rect1, Path.Direction.CW);
        drawMatrix.postScale(cropRect.width() / originBitmapW, cropRect.height() / originBitmapH);
        drawMatrix.postTranslate(cropRect.left, cropRect.top);
        drawMatrix.postConcat(displayMatrix);
        sourceRectPath.transform(drawMatrix);
        // Clips to the rotated image area; this clip is not restored, so the dashed outline below
        // is cut at the image edges too.
        canvas.clipPath(sourceRectPath);
        canvas.drawBitmap(sourceBitmap, drawMatrix, maskPaint);
        canvas.save();
        outlinePath.addPath(clipPath);
        outlinePath.close();
        canvas.clipPath(outlinePath);
        // The enclosed region is drawn again with borderPaint instead of maskPaint, so its alpha
        // rather than 96 applies.
        canvas.drawBitmap(sourceBitmap, drawMatrix, borderPaint);
        canvas.restore();
        canvas.drawPath(outlinePath, borderPaint);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Rejected touches only drive the menu; returning false on a rejected press means the rest
        // of that gesture is not delivered here.
        float[] touchPoint = mapTouchPoint(event.getX(), event.getY());
        if (touchPoint[0] == -1) {
            handleActionModeShow(event);
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press starts a fresh outline; ACTION_UP adds no point, and the outline
                // is closed when drawn or cut.
                clipPath.reset();
                clipPath.moveTo(touchPoint[0], touchPoint[1]);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                clipPath.lineTo(touchPoint[0], touchPoint[1]);
                invalidate();
                break;
            default:
                break;
        }
        handleActionModeShow(event);
        return true;
    }
}
