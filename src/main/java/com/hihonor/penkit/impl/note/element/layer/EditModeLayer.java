/*
 * Runs the in-place editing overlay of a note canvas: a FrameLayout that holds at most one
 * DragView for the element being edited, plus optional placeholder stubs marking where an image or
 * formula will go. Touches arrive in onTouchEvent, which closes any open action mode and stops
 * editing on ACTION_DOWN, then feed a single-tap detector. Its handleSingleTap either picks up the
 * element under the finger from the ElementManager or, according to the current NoteLayerMode,
 * creates a text element or shows a stub and notifies a listener. Element views go in through
 * addElementView, which registers them with ElementEditManager; the removeView override hands the
 * edited element back to the ElementEngine. Zoom callbacks keep the stored scale current, and stub
 * dimensions are divided by it.
 */
package com.hihonor.penkit.impl.note.element.layer;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.draw.Element;
import app.draw.ImageElement;
import app.draw.MathElement;
import app.draw.TextElement;

import com.hihonor.android.widget.Button;
import com.hihonor.android.widget.HwTextView;
import com.hihonor.android.widget.ImageView;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnCanvasTouchListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnCanvasTouchMathListener;
import com.hihonor.featurelayer.sharedfeature.note.view.ILayerView;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.element.core.ElementManager;
import com.hihonor.penkit.impl.note.element.view.DragView;
import com.hihonor.penkit.impl.note.element.view.edittext.DragEditTextView;
import com.hihonor.penkit.impl.note.element.view.image.DragImageView;
import com.hihonor.penkit.impl.note.element.view.math.DragMathView;
import com.hihonor.penkit.impl.note.manager.ElementEditManager;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;
import com.hihonor.penkit.impl.utils.DisplayUtils;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.ReporterTool;
import com.hihonor.penkit.impl.utils.Utils;

import com.hihonor.penkit.impl.note.element.core.ElementBuilder;
import com.hihonor.penkit.impl.note.element.core.ElementType;

import note.errors.NoteStateException;

import beltanix.CacheItem;

import sticker.model.SizeUnit;

import java.util.ArrayList;
import java.util.List;

public class EditModeLayer extends FrameLayout implements ZoomLayout.ZoomListener, ILayerView {
    /**
     * Key into ZoomLayoutRegistry, ToolBoxParamsManager and ElementEditManager; when it is empty,
     * addDragView and the stub methods keep the last stored scale instead of reading the registry.
     */
    private final String engineId;
    /**
     * Placeholder shown where an image will be inserted; non-null from showImageStub until
     * removeImageStub.
     */
    @Nullable
    View imageStubView;
    /**
     * Placeholder for a formula; relayoutMathView checks whether it is present to decide whether
     * to rebuild it after a zoom.
     */
    @Nullable
    View mathStubView;
    /**
     * The single element view being edited; non-null means an edit session is open, and removeView
     * clears it after committing the element.
     */
    @Nullable
    private DragView dragView;
    /**
     * Supplies builders, drag views, bounds and sort orders; most methods dereference it without a
     * check, so setElementEngine must run before elements are added or stubs placed.
     */
    @Nullable
    private ElementEngine elementEngine;
    /**
     * Last point given to showMathStub, kept so relayoutMathView can rebuild the stub at the same
     * place after a zoom ends.
     */
    private int lastX;
    private int lastY;
    @Nullable
    private OnCanvasTouchListener canvasTouchListener;
    @Nullable
    private OnCanvasTouchMathListener canvasMathListener;
    @Nullable
    private String pageId;
    /**
     * Current zoom factor; it is handed to the drag view and divides every stub dimension, so 1.0
     * leaves dp sizes unchanged.
     */
    private float scale = 1.0f;
    /**
     * Decides what a tap on empty canvas creates; DEFAULT makes handleSingleTap ignore taps.
     */
    private NoteLayerMode mLayerMode = NoteLayerMode.DEFAULT;

    /**
     * Taps reach handleSingleTap only through this detector, fed from onTouchEvent after its own
     * ACTION_DOWN handling.
     */
    private final SingleTapDetector gestureHandler = new SingleTapDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent event) {
            return handleSingleTap(event);
        }
    });

    public EditModeLayer(@NonNull Context context, @NonNull String engineId) {
        super(context);
        // Starts hidden; it becomes visible when setLayerMode picks an editing mode or addDragView
        // shows an element.
        setVisibility(GONE);
        this.engineId = engineId;
    }

    private void addDragView(@NonNull DragView dragView) {
        // Reads the zoom afresh so a new drag view matches the canvas even if no onScale callback
        // has arrived.
        if (!TextUtils.isEmpty(engineId)) {
            scale = ZoomLayoutRegistry.getInstance().getZoom(engineId);
        }
        dragView.setScale(scale);
        setVisibility(VISIBLE);
        this.dragView = dragView;
        addView(dragView);
    }

    // Returns a bit mask of two flags derived from the element's top state, sort weight and the given orders.
    public static int computeTopStatus(@Nullable Element element, float topOrder, float bottomOrder) {
        // When either order is -1 the sort weight is not compared: a top element yields 2 and any
        // other yields 1.
        if (topOrder == -1 || bottomOrder == -1) {
            return element.isTop() ? 2 : 1;
        }
        // lowFlag is 0 only for a top element whose weight is at least topOrder; highFlag is 0
        // only for a non-top element whose weight is at most bottomOrder and not Float.MIN_VALUE.
        // Example: non-top, weight 3, topOrder 10000, bottomOrder 5 gives 1 | 0 = 1; top, weight
        // 10000, topOrder 10000 gives 0 | 2 = 2.
        int lowFlag = element.isTop() && !(element.getSortWeight() < topOrder) ? 0 : 1;
        int highFlag = !element.isTop() && !(element.getSortWeight() > bottomOrder)
                && element.getSortWeight() != Float.MIN_VALUE ? 0 : 2;
        return lowFlag | highFlag;
    }

    private void scheduleImageRefresh() {
        // Only AI ink restoration needs the image extracted from a freshly opened image view; in
        // other modes this returns at once.
        if (!ToolBoxParamsManager.getInstance().isAiInkRestoration(engineId)) {
            return;
        }
        if (this.dragView instanceof DragImageView) {
            // Posted to the view's queue so extractImage runs on a later turn of the UI thread,
            // after the view has been added.
            this.dragView.post(() -> refreshImage());
        }
    }

    private void refreshImage() {
        ((DragImageView) this.dragView).extractImage();
    }

    /**
     * Does nothing unless a math stub is shown; otherwise rebuilds it at lastX/lastY with the zoom
     * then in effect.
     */
    private void relayoutMathView() {
        if (mathStubView != null) {
            showMathStub(lastX, lastY);
        }
    }

    /**
     * Hides the resize, rotate and centre handles of a drag view; INVISIBLE keeps their layout
     * space, so the frame does not shift. Called only in AI ink restoration mode.
     */
    private void hideEditHandles(DragView editElementView) {
        Button buttonLeft = editElementView.findViewById(R.id.btn_width_left);
        Button buttonTop = editElementView.findViewById(R.id.btn_height_top);
        Button buttonRotate = editElementView.findViewById(R.id.btn_rotate);
        Button buttonRight = editElementView.findViewById(R.id.btn_scale_top_start);
        Button buttonWidth = editElementView.findViewById(R.id.btn_width_right);
        Button buttonHeight = editElementView.findViewById(R.id.btn_height_bottom);
        View view = editElementView.findViewById(R.id.v_center);
        buttonLeft.setVisibility(INVISIBLE);
        buttonTop.setVisibility(INVISIBLE);
        buttonRotate.setVisibility(INVISIBLE);
        buttonRight.setVisibility(INVISIBLE);
        buttonWidth.setVisibility(INVISIBLE);
        buttonHeight.setVisibility(INVISIBLE);
        view.setVisibility(INVISIBLE);
    }

    private boolean handleSingleTap(@NonNull MotionEvent event) {
        Log.d("EditModeLayer", "onSingleTouch");
        // Returning false in DEFAULT mode or without an engine tells the detector the tap was not
        // consumed.
        if (mLayerMode == NoteLayerMode.DEFAULT) {
            return false;
        }
        if (elementEngine == null) {
            return false;
        }
        // Captured before stopEditing, so a tap made while an element was open only ends that edit
        // and neither picks nor creates another element.
        boolean isInEdit = dragView != null;
        // A tap while an image or formula action mode is showing only dismisses that mode; the
        // edit stays open.
        if (this.dragView instanceof DragImageView && ((DragImageView) dragView).isActionModeActive()) {
            ((DragImageView) dragView).exitActionMode();
            return true;
        }
        if (this.dragView instanceof DragMathView && ((DragMathView) dragView).isActionModeShowing()) {
            ((DragMathView) dragView).cancelActionMode();
            return true;
        }
        ElementEditManager.getInstance().stopEditing(engineId);
        if (isInEdit) {
            return true;
        }
        ElementManager elementManager = elementEngine.getElementManager();
        ElementType type = this.mLayerMode.toEditMode();
        // removeAt hit-tests the point for an element of the mode's type, and the result is also
        // passed to removeElement, so a found element leaves the manager while its drag view edits
        // it and goes back through removeView.
        Element editElement = elementManager.removeAt(event.getX(), event.getY(), type);
        elementManager.removeElement(editElement);
        if (editElement != null) {
            addElementView(elementEngine, editElement);
            scheduleImageRefresh();
        } else {
            switch (this.mLayerMode) {
                case EDIT_TEXT:
                    // An empty tap in text mode starts a new empty text element near the tap
                    // point.
                    Element element = createTextElement(elementEngine, event.getX(), event.getY(), "");
                    addElementView(elementEngine, element);
                    return true;
                case IMAGE_VIEW:
                    if (canvasTouchListener == null) {
                        return true;
                    }
                    // No image stub is offered while AI ink restoration is on or an ink
                    // restoration is running; the tap is still consumed.
                    if (ToolBoxParamsManager.getInstance().isAiInkRestoration(engineId) ||
                            ToolBoxParamsManager.getInstance().isInkRestorationRunning(engineId)) {
                        return true;
                    }
                    // The stub marks the spot, and the listener receives the raw event together
                    // with the current page id.
                    showImageStub((int) event.getX(), (int) event.getY());
                    canvasTouchListener.onCanvasTouch(event, pageId);
                    break;
                case MATH:
                    if (canvasMathListener == null) {
                        return true;
                    }
                    // Same pattern for formulas: stub first, then the listener with the event and
                    // page id.
                    showMathStub((int) event.getX(), (int) event.getY());
                    canvasMathListener.onCanvasTouchMath(event, pageId);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    public void addImageElement(float x, float y, @Nullable Bitmap bitmap) {
        // A null or recycled bitmap adds nothing; only its width and height are read.
        if (bitmap == null || (bitmap.isRecycled())) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double spaceDefaultHeight = 192.0f;
        // The shorter side is set to 192 dp times 2.58 in pixels, and the longer side is scaled to
        // keep the bitmap's aspect ratio. Example: if dpToPixel gives 576, defaultMaxHeight is
        // 1486, and a 400×200 bitmap becomes 2972×1486 before checkImgSize.
        int defaultMaxHeight = (int) (DisplayUtils.dpToPixel((float) spaceDefaultHeight, getContext()) * 2.58d);
        ElementBuilder elementBuilder = elementEngine.createBuilder(ElementType.IMAGE_VIEW);
        int defaultWidth;
        int defaultHeight;
        if (width > height) {
            defaultWidth = (int) ((double) defaultMaxHeight * width / height);
            defaultHeight = defaultMaxHeight;
        } else if (width < height) {
            defaultWidth = defaultMaxHeight;
            defaultHeight = (int) ((double) defaultMaxHeight * height / width);
        } else {
            defaultWidth = defaultMaxHeight;
            defaultHeight = defaultMaxHeight;
        }
        // Utils.checkImgSize returns the width and height actually used; the element is then
        // centred on (x, y) and kept inside the canvas by clampToCanvas.
        int [] resultArrays = Utils.checkImgSize(defaultWidth, defaultHeight);
        defaultWidth = resultArrays[0];
        defaultHeight = resultArrays[1];

        elementBuilder.setSize(defaultWidth, defaultHeight);
        int[] screenPos = clampToCanvas((int) x, (int) y, defaultWidth, defaultHeight);
        elementBuilder.setPosition(screenPos[0], screenPos[1]);
        ImageElement element = (ImageElement) elementBuilder.build();
        addElementView(elementEngine, element);
    }

    /**
     * Sizes like addImageElement but skips checkImgSize and the recycled check, and returns the
     * element without opening a drag view; a null bitmap gives null.
     */
    public ImageElement createImageElement(float x, float y, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double spaceDefaultHeight = 192.0f;
        int defaultMaxHeight = (int) (DisplayUtils.dpToPixel((float) spaceDefaultHeight, getContext()) * 2.58d);
        ElementBuilder elementBuilder = elementEngine.createBuilder(ElementType.IMAGE_VIEW);
        int elementWidth;
        int elementHeight;
        if (width > height) {
            elementWidth = (int) ((double) defaultMaxHeight * width / height);
            elementHeight = defaultMaxHeight;
        } else if (width < height) {
            elementWidth = defaultMaxHeight;
            elementHeight = (int) ((double) defaultMaxHeight * height / width);
        } else {
            elementWidth =  defaultMaxHeight;
            elementHeight =  defaultMaxHeight;
        }

        elementBuilder.setSize(elementWidth, elementHeight);
        int[] screenPos = clampToCanvas((int) x, (int) y, elementWidth, elementHeight);
        elementBuilder.setPosition(screenPos[0], screenPos[1]);
        return (ImageElement) elementBuilder.build();
    }

    public void addMathElement(float x, float y, @Nullable Bitmap bitmap) {
        if (bitmap == null || (bitmap.isRecycled())) {
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        ElementBuilder elementBuilder = elementEngine.createBuilder(ElementType.MATH);
        double space = 0.4;
        // A formula element takes 40% of the bitmap's size before checkImgSize; for example,
        // 500×300 gives 200×120.
        int width = (int) (bitmapWidth * space);
        int height = (int) (bitmapHeight * space);
        int[] resultArrays = Utils.checkImgSize(width, height);
        width = resultArrays[0];
        height = resultArrays[1];
        elementBuilder.setSize(width, height);
        int[] screenPos = clampToCanvas((int) x, (int) y, width, height);
        elementBuilder.setPosition(screenPos[0], screenPos[1]);
        MathElement element = (MathElement) elementBuilder.build();
        addElementView(elementEngine, element);
    }

    public String getEngineId() {
        return engineId;
    }

    /**
     * Content height of an open image or formula view, or -1 when neither is being edited;
     * getImageWidth follows the same rule.
     */
    public float getImageHeight() {
        if (dragView instanceof DragImageView) {
            return ((DragImageView) dragView).getContentHeight();
        }
        if (dragView instanceof DragMathView) {
            return ((DragMathView) dragView).getContentHeight();
        }
        return -1;
    }

    public float getImageWidth() {
        if (dragView instanceof DragImageView) {
            return ((DragImageView) dragView).getContentWidth();
        }
        if (dragView instanceof DragMathView) {
            return ((DragMathView) dragView).getContentWidth();
        }
        return -1;
    }

    @Nullable
    public NoteLayerMode getLayerMode() {
        return this.mLayerMode;
    }

    @Nullable
    public Element createTextElement(@NonNull ElementEngine elementEngine, float x, float y, @NonNull String text) {
        // The text box is 20 times the base text size wide, converted from dip, with height 0
        // passed to the builder; its top-left sits 23 dip up and left of the given point.
        int defaultWidth = Utils.dipToPx(getContext(), Utils.getBaseTextSize() * 20);
        float offset = 23.0f;
        x = x - Utils.dipToPx(getContext(), offset);
        y = y - Utils.dipToPx(getContext(), offset);
        TextElement element = (TextElement) elementEngine.createBuilder(ElementType.EDIT_TEXT).setPosition(x, y).setSize(defaultWidth, 0).build();
        element.setText(new SpannableString(text));
        return element;
    }

    /**
     * Goes through super.removeView, so the override's commit logic for the drag view does not run
     * for stubs.
     */
    public void removeImageStub() {
        if (imageStubView == null) {
            return;
        }
        super.removeView(imageStubView);
        imageStubView = null;
    }

    public void removeMathStub() {
        if (mathStubView == null) {
            return;
        }

        super.removeView(mathStubView);
        mathStubView = null;
    }

    /**
     * A null text becomes an empty one; without an engine nothing is added.
     */
    public void addTextElement(@Nullable String text, float x, float y) {
        if (this.elementEngine != null) {
            Element element = createTextElement(this.elementEngine, x, y, text == null ? "" : text);
            addElementView(this.elementEngine, element);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an element is open, key events go only to its drag view, which decides whether
        // they are consumed.
        if (this.dragView != null) {
            return this.dragView.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLongPress(@NonNull MotionEvent event) {
        // True only when the press lands inside the pixel frame of the element that the open drag
        // view's createEditOperation returns, with the canvas width as limit; with no open view or
        // a null element, it is false.
        if (this.dragView != null) {
            int maxWidth = this.elementEngine.getBounds().getWidth();
            Element el = this.dragView.createEditOperation(maxWidth);
            if (el != null) {
                return el.getFrame().getRectF(SizeUnit.PX).contains(event.getX(), event.getY());
            }
        }
        return false;
    }

    @Override
    public void onScale(float scale) {
        // Keeps the drag view in step during a pinch; stubs are not rebuilt until onScaleEnd.
        this.scale = scale;
        if (dragView != null) {
            dragView.setScale(scale);
        }
    }

    @Override
    public void onScaleEnd(float scale) {
        this.scale = scale;
        if (dragView != null) {
            dragView.setScale(scale);
        }
        // The math stub is rebuilt on a later UI turn, so its size uses the zoom in effect once
        // scaling has ended.
        post(() -> relayoutMathView());
    }

    @Override
    public void onScaleStart() {
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        Log.d("EditModeLayer", "onTouchEvent");
        // On ACTION_DOWN an image or formula action mode is closed and the event ends there, so
        // the detector never sees that press. A text view's action mode is closed without
        // consuming the event, and editing is then stopped.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.dragView instanceof DragImageView && ((DragImageView) dragView).isActionModeActive()) {
                ((DragImageView) dragView).exitActionMode();
                return true;
            }
            if (this.dragView instanceof DragMathView && ((DragMathView) dragView).isActionModeShowing()) {
                ((DragMathView) dragView).cancelActionMode();
                return true;
            }
            if (this.dragView instanceof DragEditTextView) {
                if (((DragEditTextView) this.dragView).isActionModeActive()) {
                    ((DragEditTextView) this.dragView).exitActionMode();
                }
            }
            ElementEditManager.getInstance().stopEditing(engineId);
        }
        // The method returns true on every path, so the layer keeps receiving the rest of the
        // gesture.
        gestureHandler.onTouchEvent(event);
        return true;
    }

    /**
     * Clears the listener; setOnCanvasTouchListener ignores null, so this is how it is dropped.
     */
    public void clearCanvasTouchListener() {
        if (this.canvasTouchListener != null) {
            this.canvasTouchListener = null;
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // Removing the open drag view commits its element back to the engine, except in AI ink
        // restoration mode, then ends the edit session. A NoteStateException is logged, and the
        // session is still cleared.
        if (this.dragView != null && this.dragView.equals(view)) {
            try {
                if (!ToolBoxParamsManager.getInstance().isAiInkRestoration(this.engineId)) {
                    this.elementEngine.addElementByDragView(this.dragView);
                }
            } catch (NoteStateException e) {
                Logger.e("EditModeLayer", "Invalid DragView:" + this.dragView.getClass().getSimpleName());
            }
            ElementEditManager.getInstance().clearEditing(engineId);
            this.dragView = null;
        }
    }

    /**
     * Counterpart of clearCanvasTouchListener for the formula listener, which its setter cannot
     * set to null.
     */
    public void clearMathListener() {
        if (this.canvasMathListener != null) {
            this.canvasMathListener = null;
        }
    }

    /**
     * Package-private; must be called before any method that reaches elementEngine.
     */
    void setElementEngine(@Nullable ElementEngine elementEngine) {
        this.elementEngine = elementEngine;
    }

    public void setLayerMode(@Nullable NoteLayerMode layerMode) {
        Log.d("EditModeLayer", "setLayerMode, mLayerMode: " + mLayerMode + ",  layerMode: " + layerMode);
        if (layerMode == null) {
            return;
        }
        // Switching to DEFAULT or LASER hides the layer; any other mode shows it and requests
        // focus for key events. Setting the current mode again changes nothing.
        if (this.mLayerMode != layerMode) {
            if (layerMode == NoteLayerMode.DEFAULT || layerMode == NoteLayerMode.LASER) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                requestFocus();
            }
            this.mLayerMode = layerMode;
        }
    }

    public void setOnCanvasTouchListener(@Nullable OnCanvasTouchListener listener) {
        // Null is ignored, so an existing listener stays; the same rule applies to the math
        // listener and the page id.
        if (listener == null) {
            return;
        }
        this.canvasTouchListener = listener;
    }

    public void setOnCanvasTouchMathListener(@Nullable OnCanvasTouchMathListener listener) {
        if (listener == null) {
            return;
        }
        this.canvasMathListener = listener;
    }

    public void setPageId(@Nullable String pageId) {
        if (pageId == null) {
            return;
        }
        this.pageId = pageId;
    }

    public int[] clampToCanvas(int x, int y, int elementWidth, int elementHeight) {
        // Centres an element of the given size on (x, y) and pushes it back inside the engine's
        // bounds. Example: bounds 1000×800, element 300×200, point (950, 100) gives (800, 0), then
        // x is clamped to 700.
        int adaptX = x - elementWidth / 2;
        int adaptY = y - elementHeight / 2;
        int layoutWidth = elementEngine.getBounds().getWidth();
        int layoutHeight = elementEngine.getBounds().getHeight();
        // Zero-sized bounds return the origin instead of a clamped position.
        if (layoutWidth == 0 || layoutHeight == 0) {
            Log.e("EditModeLayer", "EditModeLayer height/width is 0");
            return new int[]{0, 0};
        }
        // If the element is wider or taller than the canvas, the upper limit is negative, so the
        // result can be negative.
        if (adaptX < 0) {
            adaptX = 0;
        } else if (adaptX > layoutWidth - elementWidth) {
            adaptX = layoutWidth - elementWidth;
        }
        if (adaptY < 0) {
            adaptY = 0;
        } else if (adaptY > layoutHeight - elementHeight) {
            adaptY = layoutHeight - elementHeight;
        }
        return new int[]{adaptX, adaptY};
    }

    /**
     * Sizes the element from the given width and height as addImageElement does, attaches item as
     * its only attachment, opens it for editing and returns it. The builder comes from the passed
     * engine, but clampToCanvas reads the field engine's bounds.
     */
    public Element addImageElementWithStroke(ElementEngine elementEngine, float x, float y, CacheItem item, int width, int height) {
        double spaceDefaultHeight= 192.0f;
        int defaultMaxHeight =(int) (DisplayUtils.dpToPixel((float) spaceDefaultHeight, getContext()) * 2.58d);

        ElementBuilder elementBuilder = elementEngine.createBuilder(ElementType.IMAGE_VIEW);
        int defaultWidth;
        int defaultHeight;
        if (width > height) {
            defaultWidth = (int) ((double) defaultMaxHeight * width / height);
            defaultHeight = defaultMaxHeight;
        } else if (width < height) {
            defaultWidth = defaultMaxHeight;
            defaultHeight = (int) ((double) defaultMaxHeight * height / width);
        } else {
            defaultWidth = defaultMaxHeight;
            defaultHeight = defaultMaxHeight;
        }
        int [] resultArrays = Utils.checkImgSize(defaultWidth, defaultHeight);
        defaultWidth = resultArrays[0];
        defaultHeight = resultArrays[1];

        elementBuilder.setSize(defaultWidth, defaultHeight);

        int[] screenPos = clampToCanvas((int) x, (int) y, defaultWidth, defaultHeight);

        elementBuilder.setPosition(screenPos[0], screenPos[1]);
        ImageElement element = (ImageElement) elementBuilder.build();
        List<CacheItem> list = new ArrayList<>();
        list.add(item);
        element.setAttachments(list);
        addElementView(elementEngine, element);
        return element;
    }

    public void showImageStub(int x, int y) {
        // Any previous image stub is removed first, so at most one is shown.
        if (imageStubView != null) {
            removeImageStub();
        }
        if (!TextUtils.isEmpty(this.engineId)) {
            scale = ZoomLayoutRegistry.getInstance().getZoom(this.engineId);
        }
        double spaceDefaultHeight = 192.0f;
        double spaceDefaultWidth = 96.0f;
        double spaceBorderSize = 100.0f;
        double spacingSmall = 24.0f;
        // Every stub dimension is a dp value divided by the zoom: 192 dp for the stub, 100 dp for
        // the inner frame, 96 dp for the photo icon and 24 dp for the add icon. Example: at scale
        // 2, with dpToPixel(192) giving 576, the stub is 288 pixels.
        double defaultMaxHeight = DisplayUtils.dpToPixel((float) spaceDefaultHeight, getContext()) / scale;
        int iconDefaultSize = (int) (DisplayUtils.dpToPixel((float) spaceDefaultWidth, getContext()) / scale);
        int borderDefaultSize = (int) (DisplayUtils.dpToPixel((float) spaceBorderSize, getContext()) / scale);
        int addIconDefaultSize = (int) (DisplayUtils.dpToPixel((float) spacingSmall, getContext()) / scale);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        this.imageStubView = inflater.inflate(R.layout.add_image_stub, null);
        FrameLayout innerLayout = this.imageStubView.findViewById(R.id.image_frame);
        ViewGroup.LayoutParams layoutParams = innerLayout.getLayoutParams();
        layoutParams.width = borderDefaultSize;
        layoutParams.height = borderDefaultSize;
        innerLayout.setLayoutParams(layoutParams);

        ImageView imageView = this.imageStubView.findViewById(R.id.image);
        ViewGroup.LayoutParams layoutParams2 = imageView.getLayoutParams();
        layoutParams2.width = iconDefaultSize;
        layoutParams2.height = iconDefaultSize;
        imageView.setLayoutParams(layoutParams2);

        ImageView vectorImageView = this.imageStubView.findViewById(R.id.image_add);
        ViewGroup.LayoutParams imageWidth = vectorImageView.getLayoutParams();
        imageWidth.width = addIconDefaultSize;
        imageWidth.height = addIconDefaultSize;
        vectorImageView.setLayoutParams(imageWidth);

        Drawable drawable = getResources().getDrawable(R.drawable.icsvg_public_photo_filled);
        if (drawable instanceof VectorDrawable) {
            VectorDrawable vectorDrawable = (VectorDrawable) drawable;
            // The icon bounds come from the svg_regular_size dimension, run through dpToPixel and
            // divided by the zoom.
            double spaceRegularSize= getResources().getDimension(R.dimen.svg_regular_size);
            vectorDrawable.setBounds(0, 0,(int) (DisplayUtils.dpToPixel((float) spaceRegularSize, getContext()) / scale),
                    (int) (DisplayUtils.dpToPixel((float) spaceRegularSize, getContext()) / scale));
            imageView.setImageDrawable(vectorDrawable);
        } else {
            imageView.setImageDrawable(drawable);
        }

        int stubSize = (int) defaultMaxHeight;
        LayoutParams stubParams =
                new LayoutParams(stubSize, stubSize);
        int[] screenPos = clampToCanvas(x, y, stubSize, stubSize);

        int displayX;
        // For Arabic, the stub size minus the canvas width is added to x. Example: canvas 1000,
        // clamped x 100, stub 576 gives 100 − 1000 + 576 = −324.
        if (Utils.isArabicLanguage()) {
            displayX = (int) (screenPos[0] - this.elementEngine.getBounds().getWidth() + defaultMaxHeight);
        } else {
            displayX = screenPos[0];
        }

        int displayY = screenPos[1];
        this.imageStubView.setX(displayX);
        this.imageStubView.setY(displayY);

        // The border is a dashed stroke 1 dp wide with 8 dp dashes and 8 dp gaps; radius, width,
        // dashes and gaps are all divided by the zoom like the stub.
        Drawable strokeDrawable = getResources().getDrawable(R.drawable.shape_stroke_blue);
        if (strokeDrawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) strokeDrawable;
            // calc radius
            float radius = getResources().getDimension(R.dimen.magic_corner_radius_mediums);
            gradientDrawable.setCornerRadius((radius) / scale);
            gradientDrawable.setStroke((int) (DisplayUtils.dpToPixel(1.0f, getContext()) / scale),
                    getResources().getColor(R.color.magic_accent_stylus), DisplayUtils.dpToPixel(8.0f, getContext()) / scale,
                    DisplayUtils.dpToPixel(8.0f, getContext()) / scale);
            this.imageStubView.setBackground(gradientDrawable);
        } else {
            this.imageStubView.setBackground(strokeDrawable);
        }
        // The layout params carry the square stub size; the position comes from setX/setY.
        this.imageStubView.setLayoutParams(stubParams);
        addView(this.imageStubView);
    }

    public void addElementView(ElementEngine elementEngine, @Nullable Element element) {
        if (element == null) {
            // A null element is reported as an input error with code 1, and nothing else changes.
            ReporterTool.reportInputElementsError(1, null);
            return;
        }
        // Opening an element first closes the current one through removeView, which commits it to
        // the engine.
        if (this.dragView != null) {
            removeView(this.dragView);
        }

        DragView editElementView = elementEngine.createDragView(element);
        if (ToolBoxParamsManager.getInstance().isAiInkRestoration(this.engineId)) {
            Log.i("EditModeLayer", "addElementView is ink.");
            hideEditHandles(editElementView);
        }
        // A sort weight of 10000 or more marks the element as top before computeTopStatus reads
        // that flag. The engine's max order serves as topOrder and its first order as bottomOrder.
        element.setTop(element.getSortWeight() >= 10000.0f);
        editElementView.setmTopStatus(computeTopStatus(element, elementEngine.getMaxOrder(), elementEngine.getFirstOrder()));
        editElementView.setCanvasOperator(elementEngine.getBounds());
        addDragView(editElementView);
        // The edit session starts only after the view is attached and scaled, and is tied to this
        // engine and the current page id.
        ElementEditManager.getInstance().startEditing(this.engineId, editElementView, this.pageId);
    }

    public void showMathStub(int x, int y) {
        if (mathStubView != null) {
            removeMathStub();
        }
        // The point is stored before any sizing, so a later relayoutMathView redraws the stub
        // here.
        lastX = x;
        lastY = y;
        if (!TextUtils.isEmpty(engineId)) {
            scale = ZoomLayoutRegistry.getInstance().getZoom(engineId);
        }
        int defaultSize = 192;// 192 default drawable width
        int minSize = 48; // default drawable height
        // The formula stub is 192 dp wide and 48 dp high, both divided by the zoom, and its text
        // size is 5 dp in pixels divided by the zoom.
        double stubWidth = DisplayUtils.dpToPixel(defaultSize, getContext()) / scale;
        int defaultHeight = (int) stubWidth;
        int defaultMinHeight = (int) (DisplayUtils.dpToPixel(minSize, getContext()) / scale);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mathStubView = inflater.inflate(R.layout.add_math_stub, null);
        HwTextView stubText = mathStubView.findViewById(R.id.distribute_text);
        ViewGroup.LayoutParams layoutParams = stubText.getLayoutParams();
        layoutParams.width = defaultHeight;
        layoutParams.height = defaultMinHeight;
        stubText.setLayoutParams(layoutParams);
        stubText.setTextSize(DisplayUtils.dpToPixel(5.0f, getContext()) / scale);
        LayoutParams layoutParam = new LayoutParams(defaultHeight, defaultMinHeight);
        int[] screenPos = clampToCanvas(lastX, lastY, defaultHeight, defaultMinHeight);

        int displayX;
        if (Utils.isArabicLanguage()) {
            // Same Arabic shift as the image stub, using the 192 dp width.
            displayX = (int) (screenPos[0] - this.elementEngine.getBounds().getWidth() + stubWidth);
        } else {
            displayX = screenPos[0];
        }
        int displayY = screenPos[1];
        mathStubView.setX(displayX);
        mathStubView.setY(displayY);

        // Same dashed, zoom-scaled border as the image stub, drawn from its own drawable.
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.shape_stroke_blue_2);
        if (backgroundDrawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable;
            // calc the radius
            float radius = getResources().getDimension(R.dimen.magic_corner_radius_mediums);
            gradientDrawable.setCornerRadius((radius) / scale);
            gradientDrawable.setStroke( (int) (DisplayUtils.dpToPixel(1.0f, getContext()) / scale),
                    getResources().getColor(R.color.magic_accent_stylus), DisplayUtils.dpToPixel(8.0f, getContext()) / scale,
                    DisplayUtils.dpToPixel(8.0f, getContext()) / scale);
            mathStubView.setBackground(gradientDrawable);
        } else {
            mathStubView.setBackground(backgroundDrawable);
        }
        mathStubView.setLayoutParams(layoutParam);
        addView(mathStubView);
    }
}
