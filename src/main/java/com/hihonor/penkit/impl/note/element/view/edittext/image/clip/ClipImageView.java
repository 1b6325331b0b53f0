/*
 * Crops an image element on screen. The element's bounds and rotation build displayMatrix, which
 * draws the bitmap dimmed with the in-frame part redrawn at full strength plus eight handles.
 * Touches are mapped through inverseMatrix into element coordinates, where they either move a
 * frame edge or corner inside cropRect or slide the image. On release the image is animated back
 * to cover the frame. bindElement must run before the first draw, because onDraw needs
 * sourceBitmap. Committing writes the frame's pixels to a new PNG, builds a new ImageElement,
 * hands it to the listener and releases the session and proxy.
 */
package com.hihonor.penkit.impl.note.element.view.edittext.image.clip;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.ProxyRegistry;
import com.hihonor.penkit.impl.note.element.penkit.DimensionUnit;
import com.hihonor.penkit.impl.note.element.penkit.ElementBounds;
import com.hihonor.penkit.impl.note.element.penkitq.ImageElement;
import com.hihonor.penkit.impl.note.manager.NoteManager2;
import com.hihonor.penkit.impl.note.penkitq.ImageFileInfo;
import com.hihonor.penkit.impl.note.view.ClipSession;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.FileUtil;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.Utils;

/**
 * View for clipping an image element.
 * The element is drawn through a display matrix built from its bounds and rotation; touch points are mapped back
 * through the inverse matrix to drag the frame handles or move the image. Committing crops the bitmap to the frame
 * and creates a new element.
 */
@SuppressLint("ViewConstructor")
public class ClipImageView extends View {
    /**
     * Bounds of the image in element coordinates.
     */
    final RectF cropRect = new RectF();

    /**
     * Clip frame in element coordinates.
     */
    final RectF frameRect = new RectF();

    /**
     * Maps element coordinates to view coordinates, including the element's rotation.
     */
    final Matrix displayMatrix = new Matrix();

    /**
     * Inverse of the display matrix, used to convert the finger touch information into element coordinates.
     */
    final Matrix inverseMatrix = new Matrix();

    /**
     * Alpha 96 of 255, so the full image drawn with this paint in onDraw appears dimmed outside
     * the frame.
     */
    private final Paint shadePaint = new Paint();

    /**
     * Default opaque paint, used to redraw only the part inside the frame at full strength.
     */
    private final Paint clipPaint = new Paint();

    /**
     * Divides the handle dimension, so a larger scale gives smaller handles in element units.
     */
    final float scale;

    private Drawable leftHandle;
    private Drawable leftTopHandle;
    private Drawable topHandle;
    private Drawable rightTopHandle;
    private Drawable rightHandle;
    private Drawable rightBottomHandle;
    private Drawable bottomHandle;
    private Drawable leftBottomHandle;
    /**
     * Side length of each handle drawable in element units, and also the touch radius used by
     * clampDistance.
     */
    private float handleSize;
    /**
     * Amount the handle drawables reach outside the frame edges, always one eighth of handleSize.
     */
    private float handleInset;
    private ScaleGestureDetector scaleDetector;

    /**
     * Element-space point of the touch that started the gesture, or -1 between gestures; frame
     * drags are measured from it.
     */
    private float downX = -1.0f;
    private float downY = -1.0f;

    /**
     * Element-space point of the previous touch event, used for incremental image moves; -1
     * between gestures.
     */
    private float lastX = -1.0f;
    private float lastY = -1.0f;
    /**
     * Copy of frameRect taken when a gesture starts, so each handle move is applied to the
     * starting frame rather than accumulating.
     */
    private final RectF frameOnDown = new RectF();
    private Bitmap sourceBitmap;
    private ClipFinishListener clipListener;

    /**
     * When set, touch events are ignored.
     */
    boolean touchLocked = false;

    /**
     * Set once the parameters have been initialized from the element.
     */
    boolean paramsReady = false;
    private ClipSession clipHelper;
    ProxyRegistry elementProxy;

    /**
     * Receives the current cropRect and frameRect through update after binding, reloading and each
     * gesture.
     */
    private final FrameController frameController = new FrameController(new ClipViewCallback(this));

    /**
     * Rebuilt on every draw to map bitmap pixels into view coordinates.
     */
    private final Matrix bitmapMatrix = new Matrix();

    private final Path clipPath = new Path();

    ActionMode.Callback2 actionModeCallback;
    ActionMode actionMode;
    private ImageElement element;
    /**
     * Null between gestures; set by findTouchRegion on the first DOWN or MOVE and cleared on UP or
     * CANCEL.
     */
    TouchRegion touchRegion;

    public ClipImageView(Context context, float scale) {
        super(context);
        this.scale = scale;
        initHandles();
        initPaints();
        initGestures();
    }

    private void initHandles() {
        // Example: a 64px dimension at scale 2 gives handleSize 32 and handleInset 4.
        handleSize = getResources().getDimension(R.dimen.dimen_32dp) / scale;
        handleInset = 8 * handleSize / 64;
        leftHandle = getResources().getDrawable(R.drawable.clip_left, getContext().getTheme());
        leftTopHandle = getResources().getDrawable(R.drawable.clip_left_top, getContext().getTheme());
        topHandle = getResources().getDrawable(R.drawable.clip_top, getContext().getTheme());
        rightTopHandle = getResources().getDrawable(R.drawable.clip_right_top, getContext().getTheme());
        rightHandle = getResources().getDrawable(R.drawable.clip_right, getContext().getTheme());
        rightBottomHandle = getResources().getDrawable(R.drawable.clip_right_bottom, getContext().getTheme());
        bottomHandle = getResources().getDrawable(R.drawable.clip_bottom, getContext().getTheme());
        leftBottomHandle = getResources().getDrawable(R.drawable.clip_left_bottom, getContext().getTheme());

        // Bounds start at the origin; drawHandles places each drawable by translating the canvas
        // instead.
        leftHandle.setBounds(0, 0, (int) handleSize, (int) handleSize);
        leftTopHandle.setBounds(0, 0, (int) handleSize, (int) handleSize);
        topHandle.setBounds(0, 0, (int) handleSize, (int) handleSize);
        rightTopHandle.setBounds(0, 0, (int) handleSize, (int) handleSize);
        rightHandle.setBounds(0, 0, (int) handleSize, (int) handleSize);
        rightBottomHandle.setBounds(0, 0, (int) handleSize, (int) handleSize);
        bottomHandle.setBounds(0, 0, (int) handleSize, (int) handleSize);
        leftBottomHandle.setBounds(0, 0, (int) handleSize, (int) handleSize);
    }

    private void initPaints() {
        shadePaint.setAlpha(96);
    }

    private void initGestures() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener(this));
        actionModeCallback = new ActionModeCallback(this);
    }

    /**
     * Applies the matrix to the image rect.
     */
    final void applyMatrix(Matrix m) {
        // Works on a copy mapped through m and then stores it in cropRect; dragRegion passes a
        // pure translation here to move the image.
        RectF copy = new RectF(cropRect);
        m.mapRect(copy);
        RectF fix = constrainToFrame(copy);
        if (!isSameRect(copy, fix)) {
            copy.left = fix.left + identity(copy.left - fix.left);
            copy.right = fix.right + identity(copy.right - fix.right);
            copy.top = fix.top + identity(copy.top - fix.top);
            copy.bottom = fix.bottom + identity(copy.bottom - fix.bottom);
        }
        cropRect.set(copy);
    }

    private boolean isSameRect(RectF rect1, RectF rect2) {
        return Float.compare(rect1.left, rect2.left) == 0 && Float.compare(rect1.right, rect2.right) == 0
            && Float.compare(rect1.top, rect2.top) == 0 && Float.compare(rect1.bottom, rect2.bottom) == 0;
    }

    /**
     * Offsets a copy of the rect so that it covers the clip frame.
     */
    private RectF constrainToFrame(RectF rect) {
        // Shifts without resizing, and each axis is handled on its own. Example: frame 10..90,
        // rect 20..120 has left 20 > 10, so it is shifted by -10 to 10..110. A rect already
        // covering the frame comes back equal.
        RectF fix = new RectF(rect);

        if (fix.left > frameRect.left) {
            fix.offset(frameRect.left - fix.left, 0);
        } else if (fix.right < frameRect.right) {
            fix.offset(frameRect.right - fix.right, 0);
        }

        if (fix.top > frameRect.top) {
            fix.offset(0, frameRect.top - fix.top);
        } else if (fix.bottom < frameRect.bottom) {
            fix.offset(0, frameRect.bottom - fix.bottom);
        }

        return fix;
    }

    /**
     * Reset Parameters.
     */
    final void reload() {
        // Finishes any floating menu first; initParamsByElement starts a new one.
        if (actionMode != null) {
            actionMode.finish();
        }
        // Resets cropRect and frameRect to the element's full size and rebuilds both matrices,
        // discarding any drag or move.
        initParamsByElement(element);
        invalidate();
        // The controller is reloaded and then sent the fresh rects, in that order, as in
        // bindElement.
        frameController.reload();
        frameController.update(cropRect, frameRect);
    }

    /**
     * 确认并保存本次裁剪.
     */
    final void commitClip() {
        // Without a listener nothing is cropped or saved and the session is not released; only the
        // menu is closed.
        if (clipListener != null) {
            onFinishClip(cropElement(element));
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Cancels this clip.
     */
    final void cancelClip() {
        // Passes null to the listener to signal that no new element was produced.
        if (clipListener != null) {
            onFinishClip(null);
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes events while locked, so nothing underneath receives them either.
        if (touchLocked) {
            return true;
        }

        int action = event.getAction();
        // Must run first: it sets touchRegion on DOWN, which the NONE check below and handleScale
        // both read.
        handleMove(event);

        // A touch down that hits neither a handle nor the image commits the clip.
        if (action == MotionEvent.ACTION_DOWN && TouchRegion.NONE.equals(touchRegion)) {
            commitClip();
            return true;
        }

        // Scaling comes after handleMove, so on UP touchRegion is already null and the detector
        // still receives the UP.
        handleScale(event);
        handleActionModeShow(event);

        // On up or cancel, animate the image back so that it covers the frame.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // cropRect may have been dragged off the frame; if it still covers the frame no
            // animation is needed.
            RectF fix = constrainToFrame(cropRect);
            if (isSameRect(cropRect, fix)) {
                frameController.update(cropRect, frameRect);
            } else {
                // The controller gets the target rect at once, while cropRect reaches it over the
                // animation.
                frameController.update(fix, frameRect);
                animateRect(cropRect, fix);
            }
        }
        return true;
    }

    private void animateRect(RectF from, RectF to) {
        ValueAnimator animator = new ValueAnimator();
        // Copies are animated because the update listener writes into cropRect, which is passed in
        // as the start value.
        animator.setObjectValues(new RectF(from), new RectF(to));
        animator.setEvaluator(
            (TypeEvaluator<RectF>) (fraction, startValue, endValue) -> interpolateRect(fraction, startValue, endValue));
        animator.setInterpolator(new DecelerateInterpolator());
        // Each frame writes the interpolated rect into cropRect and redraws.
        animator.addUpdateListener(animation -> {
            RectF temp = (RectF) animation.getAnimatedValue();
            if (temp == null) {
                Logger.e("ClipImageView", "temp == null");
                return;
            }
            cropRect.set(temp);
            invalidate();
        });
        animator.addListener(new ClipAnimatorListener(this));
        animator.setDuration(300);
        animator.start();
    }

    private static RectF interpolateRect(float fraction, RectF startValue, RectF endValue) {
        // Linearly interpolates left, top, right and bottom separately; at fraction 0.5, left 0 to
        // 20 gives 10.
        float fleft = startValue.left + (endValue.left - startValue.left) * fraction;
        float fright = startValue.top + (endValue.top - startValue.top) * fraction;
        float ffra = startValue.right + (endValue.right - startValue.right) * fraction;
        float fjoss = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction;
        return new RectF(fleft, fright, ffra, fjoss);
    }

    private void handleActionModeShow(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch hides the floating menu, and lifting the finger shows it again.
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case MotionEvent.ACTION_UP:
                startActionMode(actionModeCallback, ActionMode.TYPE_FLOATING);
                break;
            default:
                break;
        }
    }

    private void handleScale(MotionEvent event) {
        // The detector only sees events when no region is active or more than one pointer is down,
        // so single-finger handle drags never scale.
        if (touchRegion == null || event.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(event);
        }
    }

    private void handleMove(MotionEvent event) {
        int action = event.getAction();
        // Touch points are converted to element coordinates, so all hit tests and drags below
        // ignore rotation.
        float[] pen = new float[]{event.getX(), event.getY()};
        inverseMatrix.mapPoints(pen);
        float x = pen[0];
        float y = pen[1];

        // getAction is not masked, so pointer-down and pointer-up events of extra fingers carry
        // index bits and fall to the default branch.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The first DOWN or MOVE of a gesture only picks the region and records the start;
                // dragging begins with the next event.
                if (touchRegion == null) {
                    touchRegion = findTouchRegion(x, y);
                    downX = x;
                    downY = y;
                    lastX = x;
                    lastY = y;
                    frameOnDown.set(frameRect);
                    break;
                }
                // The region's drag is applied before lastX and lastY are updated, since image
                // moves use the step from the previous point.
                dragRegion(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Reset to -1 so the next gesture starts by choosing a region again.
                downX = -1;
                downY = -1;
                lastX = -1;
                lastY = -1;
                touchRegion = null;
                invalidate();
                break;
            default:
                invalidate();
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // matrix = displayMatrix * bitmapMatrix.
        bitmapMatrix.reset();
        clipPath.reset();

        // Draw the whole image with the dimmed paint.
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        // Scales the bitmap to cropRect's size. Example: a 400x200 bitmap in a 200x100 cropRect is
        // scaled by 0.5 on both axes.
        bitmapMatrix.postScale(cropRect.width() / w, cropRect.height() / h);
        bitmapMatrix.postTranslate(cropRect.left, cropRect.top);
        bitmapMatrix.postConcat(displayMatrix);
        canvas.drawBitmap(sourceBitmap, bitmapMatrix, shadePaint);

        // Draw the part inside the frame again with the normal paint.
        canvas.save();
        // The frame is built in element coordinates and then mapped by displayMatrix, so the clip
        // follows the rotation.
        clipPath.addRect(frameRect, Path.Direction.CW);
        clipPath.close();
        clipPath.transform(displayMatrix);
        canvas.clipPath(clipPath);
        canvas.drawBitmap(sourceBitmap, bitmapMatrix, clipPaint);
        canvas.restore();

        // Draw the handles.
        drawHandles(canvas);
    }

    private void drawHandles(Canvas canvas) {
        canvas.save();
        // Handles are drawn in element space, so they rotate with the image and line up with
        // frameRect.
        canvas.concat(displayMatrix);
        canvas.translate(frameRect.left, frameRect.top);
        canvas.translate(-handleInset, -handleInset);
        // Draw Left
        canvas.save();
        leftTopHandle.draw(canvas);
        // Two such steps add up to height - handleSize + 2 * handleInset, so the bottom handle
        // ends handleInset below the frame's bottom, mirroring the top.
        canvas.translate(0, frameRect.height() / 2 - (handleSize / 2 - handleInset));
        leftHandle.draw(canvas);
        canvas.translate(0, frameRect.height() / 2 - (handleSize / 2 - handleInset));
        leftBottomHandle.draw(canvas);
        canvas.restore();

        // Draw top
        canvas.translate(frameRect.width() / 2 - (handleSize / 2 - handleInset), 0);
        canvas.save();
        topHandle.draw(canvas);
        // Moves from the top edge to the bottom handle position in one step, the same total as the
        // two left-column steps.
        canvas.translate(0, frameRect.height() - (handleSize - 2 * handleInset));
        bottomHandle.draw(canvas);
        canvas.restore();

        // Draw right
        canvas.translate(frameRect.width() / 2 - (handleSize / 2 - handleInset), 0);
        rightTopHandle.draw(canvas);
        canvas.translate(0, frameRect.height() / 2 - (handleSize / 2 - handleInset));
        rightHandle.draw(canvas);
        canvas.translate(0, frameRect.height() / 2 - (handleSize / 2 - handleInset));
        rightBottomHandle.draw(canvas);

        canvas.restore();
    }

    /**
     * 初始化Element.
     */
    public void bindElement(ImageElement element, ClipFinishListener listener) {
        // Listener and element are stored before the params, because commit and reload read them
        // later.
        this.element = element;
        clipListener = listener;
        frameController.reload();
        initParamsByElement(element);
        clipHelper = new ClipSession();
        clipHelper.bind(this);

        // With no zoom id the method returns early, so no proxy is registered and the controller
        // gets no initial rects.
        String id = ZoomLayout.getZoomId(this);
        if (id == null || id.length() == 0) {
            return;
        }

        // The controller is registered with this zoom area's registry; onFinishClip clears it
        // again.
        elementProxy = NoteManager2.getInstance().getProxyRegistry(id);
        elementProxy.registerProxy(frameController);
        frameController.update(cropRect, frameRect);
    }

    public void confirmClip() {
        commitClip();
    }

    /**
     * Notifies the listener first, then releases the session and clears the proxy registry.
     */
    private void onFinishClip(ImageElement element) {
        if (clipListener != null) {
            clipListener.onClipFinish(element);
        }

        if (clipHelper != null) {
            clipHelper.release();
        }
        if (elementProxy != null) {
            elementProxy.clear();
        }
    }

    /**
     * Initializes the rects and matrices used for display and touch from the element's bounds.
     */
    private void initParamsByElement(ImageElement element) {
        // Sizes come in pixels; cropRect and frameRect both start as the full element at the
        // origin.
        ElementBounds bounds = element.getBounds();
        float width = bounds.getWidth(DimensionUnit.PX);
        float height = bounds.getHeight(DimensionUnit.PX);
        float rotation = bounds.getRotation();
        float pivotX = bounds.getX(DimensionUnit.PX);
        float pivotY = bounds.getY(DimensionUnit.PX);
        // The element's drawable must be a BitmapDrawable, or this cast throws ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) element.getDrawable();
        sourceBitmap = drawable.getBitmap();
        cropRect.set(0, 0, width, height);
        frameRect.set(cropRect);
        displayMatrix.reset();
        // Rotates about the element centre, then moves to the element's position. Example: width
        // 200, height 100, rotation 90 maps (0,0) to (-100,-50), then (50,-100), then (150,-50),
        // plus x and y.
        displayMatrix.postTranslate(-width / 2, -height / 2);
        displayMatrix.postRotate(rotation);
        displayMatrix.postTranslate(width / 2, height / 2);
        displayMatrix.postTranslate(pivotX, pivotY);
        // The inverse is refreshed with every rebuild, so touch mapping always matches drawing.
        displayMatrix.invert(inverseMatrix);
        paramsReady = true;
        // The floating menu is shown as soon as parameters are ready.
        startActionMode(actionModeCallback, ActionMode.TYPE_FLOATING);
    }

    /**
     * Creates the clipped element from the frame rect.
     */
    private ImageElement cropElement(ImageElement element) {
        // Create New Element
        ElementBounds newBounds = new ElementBounds(element.getBounds());
        // The frame centre is mapped to view coordinates, and the new box is centred there. This
        // keeps the cropped image in place under a rotation carried over from the old bounds.
        float[] ps = new float[]{frameRect.centerX(), frameRect.centerY()};
        displayMatrix.mapPoints(ps);
        // The int casts drop fractions, so a 100.7-wide frame gives width 100.
        int width = (int) frameRect.width();
        int height = (int) frameRect.height();
        float pivotX = ps[0];
        float pivotY = ps[1];
        // Example: centre (170,135) with width 100 and height 50 gives x 120 and y 110.
        pivotX = pivotX - width / 2f;
        pivotY = pivotY - height / 2f;
        newBounds.setX(pivotX, DimensionUnit.PX);
        newBounds.setY(pivotY, DimensionUnit.PX);
        newBounds.setWidth(width, DimensionUnit.PX);
        newBounds.setHeight(height, DimensionUnit.PX);


        // New Bitmap
        Bitmap bitmap = ((BitmapDrawable) element.getDrawable()).getBitmap();
        Path frame = new Path();
        frame.addRect(frameRect, Path.Direction.CW);
        frame.close();
        // frameRect and cropRect are in element coordinates; cropBitmap converts them to bitmap
        // pixels.
        Bitmap croped = cropBitmap(bitmap, frame, cropRect);

        // Save cropped picture.
        String newId = FileUtil.getUniqueAttachmentPrefix();
        // The new picture gets its own id and file name in the same directory as the old element's
        // storage.
        String newName = FileUtil.constructImageFileName(newId);
        String newDir = element.getStorage().getDirPath();
        Utils.saveBitmapToPng(croped, newDir + "/" + newName);
        ImageElement newElement = new ImageElement(newBounds);
        newElement.setImageData(new ImageFileInfo(newId, newName, newDir));
        newElement.setDrawable(new BitmapDrawable(getResources(), croped));
        return newElement;
    }

    /**
     * Crops the bitmap to the frame path.
     */
    private Bitmap cropBitmap(Bitmap bitmap, Path frame, RectF cropRect) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Element to pixel scale. Example: a 400x200 bitmap in a 200x100 cropRect gives 2, so
        // frame 20..120 by 10..60 becomes pixels 40..240 by 20..120.
        float xScale = w / cropRect.width();
        float yScale = h / cropRect.height();
        float xTrans = 0 - cropRect.left;
        float yTrans = 0 - cropRect.top;
        Matrix matrix = new Matrix();
        matrix.postTranslate(xTrans, yTrans);
        matrix.postScale(xScale, yScale, 0, 0);
        frame.transform(matrix);

        Region region = new Region();
        // Clipping the region to the bitmap keeps the resulting bounds inside real pixels.
        region.setPath(frame, new Region(0, 0, w, h));
        Rect bounds = region.getBounds();
        // Shifts the path so its bounding box starts at the origin of the result bitmap.
        matrix.setTranslate(-bounds.left, -bounds.top);
        frame.transform(matrix);
        // Bitmap.createBitmap rejects a zero width or height, so the frame must overlap the
        // bitmap.
        Bitmap result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.save();
        canvas.clipPath(frame);
        canvas.drawBitmap(bitmap, -bounds.left, -bounds.top, new Paint(Paint.ANTI_ALIAS_FLAG));
        canvas.restore();
        return result;
    }

    /**
     * Drag Frame Area within the range.
     */
    private void dragRegion(float x, float y) {
        if (touchRegion == null) {
            return;
        }
        // Handles use the total offset from the down point applied to frameOnDown, so rounding
        // does not build up over moves.
        float offX = x - downX;
        float offY = y - downY;
        // Smallest frame side allowed. Example: handleSize 64 and handleInset 8 give 192 - 16 - 4
        // = 172.
        int minSpace = (int) (handleSize * 3 - handleInset * 2 - 4);
        if (touchRegion.hasLeft()) {
            // Each edge is first held minSpace from the opposite edge and then kept inside
            // cropRect. Example: left 0, right 500, offX 400 gives min(400, 328) = 328.
            frameRect.left = Math.min(frameOnDown.left + offX, frameRect.right - minSpace);
            frameRect.left = Math.max(frameRect.left, cropRect.left);
        }

        if (touchRegion.hasRight()) {
            frameRect.right = Math.max(frameOnDown.right + offX, frameRect.left + minSpace);
            frameRect.right = Math.min(frameRect.right, cropRect.right);
        }

        if (touchRegion.hasTop()) {
            frameRect.top = Math.min(frameOnDown.top + offY, frameRect.bottom - minSpace);
            frameRect.top = Math.max(frameRect.top, cropRect.top);
        }

        if (touchRegion.hasBottom()) {
            frameRect.bottom = Math.max(frameOnDown.bottom + offY, frameRect.top + minSpace);
            frameRect.bottom = Math.min(frameRect.bottom, cropRect.bottom);
        }

        if (TouchRegion.IMAGE.equals(touchRegion)) {
            // The image moves by the step since the previous event, unlike the frame, which uses
            // the offset from the down point.
            float[] offs = new float[]{x - lastX, y - lastY};
            Matrix matrix = new Matrix();
            matrix.postTranslate(offs[0], offs[1]);
            applyMatrix(matrix);
        }
    }

    private TouchRegion findTouchRegion(float x, float y) {
        // One distance slot per handle, indexed by each region's getIndex; slots out of reach hold
        // Float.MAX_VALUE.
        float[] arr = new float[8];
        // Left Middle Point.
        arr[TouchRegion.LEFT.getIndex()] = clampDistance(distance(x, y, frameRect.left, frameRect.centerY()));

        // Top Left Corner.
        arr[TouchRegion.LEFT_TOP.getIndex()] = clampDistance(distance(x, y, frameRect.left, frameRect.top));

        // Top Middle Point.
        arr[TouchRegion.TOP.getIndex()] = clampDistance(distance(x, y, frameRect.centerX(), frameRect.top));

        // Top Right Corner.
        arr[TouchRegion.RIGHT_TOP.getIndex()] = clampDistance(distance(x, y, frameRect.right, frameRect.top));

        // Right Middle Point.
        arr[TouchRegion.RIGHT.getIndex()] = clampDistance(distance(x, y, frameRect.right, frameRect.centerY()));

        // Bottom Right Corner.
        arr[TouchRegion.RIGHT_BOTTOM.getIndex()] = clampDistance(distance(x, y, frameRect.right, frameRect.bottom));

        // Bottom Middle Point.
        arr[TouchRegion.BOTTOM.getIndex()] = clampDistance(distance(x, y, frameRect.centerX(), frameRect.bottom));

        // Bottom Left Corner.
        arr[TouchRegion.LEFT_BOTTOM.getIndex()] = clampDistance(distance(x, y, frameRect.left, frameRect.bottom));

        // find minimum.
        int minIndex = -1;
        // Only a distance strictly below MAX_VALUE wins, so when no handle is within handleSize,
        // minIndex stays -1.
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] < minDistance) {
                minIndex = i;
                minDistance = arr[i];
            }
        }

        // A handle within reach wins; otherwise the image or nothing.
        TouchRegion region = TouchRegion.fromIndex(minIndex);
        // Handles take priority over the image, even where a handle overlaps it.
        if (region != null) {
            return region;
        }

        // Touches outside both the handles and cropRect give NONE, which makes onTouchEvent commit
        // the clip.
        if (cropRect.contains(x, y)) {
            return TouchRegion.IMAGE;
        } else {
            return TouchRegion.NONE;
        }
    }

    private float clampDistance(float distance) {
        // Distances of handleSize or more are treated as unreachable, so they never win the
        // minimum search.
        if (distance < handleSize) {
            return distance;
        }
        return Float.MAX_VALUE;
    }

    private float distance(float x, float y, float targetX, float targetY) {
        float xx = x - targetX;
        float yy = y - targetY;
        return (float) Math.sqrt(xx * xx + yy * yy);
    }

    private float identity(float f) {
        return f;
    }
}
