/*
 * Lets a user move, resize, scale and rotate a single child view on a note canvas by positioning
 * this wrapper through its FrameLayout margins and its rotation, and records each finished gesture
 * as an undoable position change. onTouch first lets the subclass handle the event. In EDIT mode
 * it then routes the event by dragAction to one handler. On ACTION_DOWN that handler captures
 * start coordinates, sizes and margins into shared fields. Each ACTION_MOVE recomputes the
 * geometry from those baselines. recordUndoRedoTask snapshots the position at the start and at the
 * end of the gesture. Horizontal values are mirrored when Utils.isArabicLanguage() reports a
 * right-to-left layout.
 */
package com.hihonor.penkit.impl.note.element.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;

import app.draw.Element;

import note.command.DragPositionCommand;
import note.command.NoteCommand;
import note.undo.UndoRedoTaskManager;

import com.hihonor.android.widget.EditText;
import com.hihonor.penkit.impl.note.editor.ElementEditorImpl;
import com.hihonor.penkit.impl.note.element.core.ElementBounds;
import com.hihonor.penkit.impl.note.element.layer.EditModeLayer;
import com.hihonor.penkit.impl.note.element.view.edittext.DragEditTextView;
import com.hihonor.penkit.impl.utils.Utils;

import beltanix.CacheItem;

import java.util.List;

/**
 * Subclasses supply the child view, its offset inside this layout, its minimum size and the mode
 * cycle; the touch math here works only on layout params and rotation.
 */
public abstract class DragView extends RelativeLayout implements View.OnTouchListener {
    /**
     * Raw screen coordinates of the pointer at ACTION_DOWN, shared by every handler and also
     * compared in handleControlAction to decide whether to record.
     */
    private float downX;
    private float downY;
    /**
     * Baselines captured on ACTION_DOWN; each MOVE computes from these absolute values instead of
     * adding increments, so integer rounding does not accumulate over a drag.
     */
    private float startMarginStart;
    private float startWidth;
    private float startMarginTop;
    private float startHeight;
    /**
     * Screen-space pivot for rotation and scaling, filled on ACTION_DOWN by the rotate and scale
     * handlers.
     */
    private PointF viewCenter;
    private float startRotation;
    /**
     * 0 means no handle is active; 1 to 9 select the gesture in handleControlAction, and handlers
     * reset it to 0 when the gesture ends.
     */
    private int dragAction = 0;
    protected int topStatus;

    public ElementEditorImpl.InkEventListener inkItemClickListener;

    /**
     * Supplies the canvas width that createSnapshot uses to mirror X in right-to-left layouts.
     */
    protected ElementBounds canvasOperator;

    /**
     * editing mode
     */
    protected EditMode mode = EditMode.EDIT;

    /**
     * zoom ratio between the view and the canvas
     */
    private float viewScale = 1.0f;
    /**
     * Set only by markRemoved and read through isRemoved.
     */
    private boolean removed = false;

    protected boolean top = false;

    private boolean changed = false;

    /**
     * Selection start and end of a focused EditText, held while a width drag temporarily clears
     * its focus.
     */
    private final int[] savedSelection = new int[2];

    private View focusedView;

    /**
     * Focusable in touch mode so the element can take focus on tap; setWillNotDraw(false) lets the
     * view's own onDraw run.
     */
    public DragView(Context context, UndoRedoTaskManager<NoteCommand> undoRedoManager) {
        super(context);
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
        this.undoRedoManager = undoRedoManager;
    }

    /**
     * Converts the screen delta to view units by dividing by the scale, then projects it onto the
     * rotated X axis to get the width change. isChanged negates it for the opposite edge. Example
     * at rotation 0 with startWidth 200 and a drag of +40 px: deltaW is 40 and the new width is
     * 240.
     */
    private void resizeWidth(PointF delta, boolean isChanged) {
        float scale = getScale();
        if (Float.compare(scale, 0) > 0) {
            delta.x /= scale;
            delta.y /= scale;
        }
        double angle = Math.toRadians(getRotation());
        // At rotation 90 the axis is (0, 1), so a drag of (0, 20) yields deltaW 20 while
        // horizontal motion has no effect.
        double deltaW = dotProduct(Math.cos(angle), Math.sin(angle), delta.x, delta.y);
        int newWidth = (int) (startWidth + (isChanged ? -deltaW : deltaW));
        int minWidth = getMinViewSize().x;
        if (minWidth > 0 && newWidth < minWidth) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = getChildView().getLayoutParams();
        layoutParams.width = newWidth;
        if (layoutParams.width < 100) {
            return;
        }
        getChildView().setLayoutParams(layoutParams);
        // In right-to-left layouts marginStart counts from the right edge, so the angle and the
        // width change are mirrored before computing margin offsets.
        if (Utils.isArabicLanguage()) {
            angle = -angle;
            deltaW = -deltaW;
        }
        // The layout grows symmetrically about the unrotated centre, but rotation pivots around
        // the centre, so the margins are shifted to move the centre d along the rotated axis.
        // Example at rotation 0, width 200 to 240: d is 20 and the X offset is 20·cos0 − 20 = 0,
        // keeping the start edge in place.
        double deltaX = (layoutParams.width - startWidth) / 2F;
        double layoutOffsetX = deltaX * Math.cos(angle) - deltaX;
        double layoutOffsetY = deltaX * Math.sin(angle);
        // When the start-side edge is being dragged, the whole view is also shifted by deltaW
        // along the axis so that the far edge stays fixed. Example: a drag of −40 at rotation 0
        // gives a width of 240 and moves the margin by −40.
        if (isChanged == !Utils.isArabicLanguage()) {
            layoutOffsetX += deltaW * Math.cos(angle);
            layoutOffsetY += deltaW * Math.sin(angle);
        }
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
        param.setMarginStart((int) (startMarginStart + layoutOffsetX));
        param.topMargin = (int) (startMarginTop + layoutOffsetY);
        this.setLayoutParams(param);
    }

    /**
     * Drags the whole view by adding the scaled delta to the margins captured on ACTION_DOWN.
     * Example: with scale 2, a 50 px finger move changes the margin by 25.
     */
    private void moveView(float deltaX, float deltaY) {
        float scale = getScale();
        if (Float.compare(scale, 0) > 0) {
            deltaX /= scale;
            deltaY /= scale;
        }
        // marginStart grows leftward in right-to-left layouts, so the horizontal delta is negated.
        if (Utils.isArabicLanguage()) {
            deltaX = -deltaX;
        }
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
        param.setMarginStart((int) (startMarginStart + deltaX));
        param.topMargin = (int) (startMarginTop + deltaY);
        this.setLayoutParams(param);
    }

    /**
     * Adds the gesture angle to the rotation captured at ACTION_DOWN, wraps it below 360 and snaps
     * it near multiples of 45. Example: a start of 30 plus 58 gives 88, which snaps to 90.
     */
    private void applyRotation(double deltaDegree) {
        float targetDegree = (float) (startRotation + deltaDegree) % 360;
        float fixTarget = snapAngle(targetDegree);
        setRotation(fixTarget);
    }

    /**
     * Multiplies both baseline dimensions by the same ratio and shifts the margins by half the
     * size change so the centre stays put. Example: startWidth 200 at ratio 1.5 becomes 300 and
     * marginStart moves by −50. Widths under 100 are ignored.
     */
    private void scaleView(float ratio, boolean sW, boolean sH) {
        float newWidth = startWidth * ratio;
        float newHeight = startHeight * ratio;
        ViewGroup.LayoutParams layoutParams = getChildView().getLayoutParams();
        if (newWidth < 100) {
            return;
        }
        layoutParams.width = (int) newWidth;
        layoutParams.height = (int) newHeight;
        getChildView().setLayoutParams(layoutParams);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
        param.setMarginStart((int) (startMarginStart + (startWidth - newWidth) / 2));
        param.topMargin = (int) (startMarginTop + (startHeight - newHeight) / 2);
        this.setLayoutParams(param);
    }

    // region Geometry & utils
    private double crossProduct(double x1, double y1, double x2, double y2) {
        // Z component of the 2D cross product; its sign tells on which side the second vector lies
        // relative to the first.
        return x1 * y2 - x2 * y1;
    }

    private double dotProduct(double x1, double y1, double x2, double y2) {
        return x1 * x2 + y1 * y2;
    }

    private double distance(float x1, float y1, float x2, float y2) {
        float disX = Math.abs(x1 - x2);
        float disY = Math.abs(y1 - y2);
        return Math.sqrt(disX * disX + disY * disY);
    }

    private float snapAngle(float inputAngle) {
        // Within 3 degrees of a multiple of 45 the angle is snapped to it. Example: 46 gives times
        // 1 and remainder 1, so it returns 45; 44 has remainder 44, within 3 of 45, so it returns
        // 45; 50 is returned unchanged.
        int times = Math.abs((int) inputAngle / 45);
        float tmpAngle = Math.abs(inputAngle % 45);
        if (Math.abs(tmpAngle - 45.0f) < 3.0f) {
            // close to the next multiple of 45
            times += 1;
        } else if (tmpAngle < 3.0f) {
            // close to the current multiple of 45, do nothing
        } else {
            return inputAngle; // Other values, do not adjust
        }
        // result Multiply by 45
        return times * 45;
    }

    /**
     * The cast requires the parent to supply FrameLayout.LayoutParams; any other type throws
     * ClassCastException.
     */
    private int getMarginStart() {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
        return param.getMarginStart();
    }

    private int getMarginTop() {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
        return param.topMargin;
    }

    /**
     * Ratio between view and canvas; callers divide touch deltas by it only when it is positive.
     */
    protected float getScale() {
        return viewScale;
    }

    // endregion

    // region Event dispatch
    private void handleControlAction(MotionEvent event) {
        // Cases 2 and 3 swap which width edge is treated as the start side in right-to-left
        // layouts. Case 6 rotates and scales from the same pointer around the view centre. An
        // unmatched action returns without recording.
        switch (dragAction) {
            case 1:
                onTouchMoveEvent(event);
                break;
            case 2:
                handleWidthTouch(event, !Utils.isArabicLanguage());
                break;
            case 3:
                handleWidthTouch(event, Utils.isArabicLanguage());
                break;
            case 4:
                handleHeightTouch(event, true);
                break;
            case 5:
                handleHeightTouch(event, false);
                break;
            case 6:
                onTouchRotateEvent(event);
                handleScaleTouch(event, false, false);
                break;
            case 7:
                handleScaleTouch(event, true, true);
                break;
            case 8:
                handleScaleTouch(event, true, false);
                break;
            case 9:
                handleScaleTouch(event, false, true);
                break;
            default:
                return;
        }
        // record only when the pointer has moved or the gesture has just started
        if (event.getRawY() != downY || event.getRawX() != downX
                || event.getAction() == MotionEvent.ACTION_DOWN) {
            recordUndoRedoTask(event);
        }
    }

    /**
     * ACTION_DOWN stores the starting snapshot in lastTask. Any action other than DOWN or MOVE,
     * such as UP or CANCEL, pushes a command holding the before and after positions. It then makes
     * the end state the new baseline and clears dragAction.
     */
    private void recordUndoRedoTask(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTask = createSnapshot(-1);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            default:
                ElementPosition currentTask = createSnapshot(-1);
                DragPositionCommand task = new DragPositionCommand(this, lastTask, currentTask);
                undoRedoManager.addUndoRedo(task);
                lastTask = currentTask;
                dragAction = 0;
                break;
        }
    }

    /**
     * Moves are relative to the pointer position and margins captured on ACTION_DOWN, so a MOVE
     * without a preceding DOWN uses stale baselines.
     */
    private void onTouchMoveEvent(MotionEvent event) {
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                startMarginStart = getMarginStart();
                startMarginTop = getMarginTop();
                break;
            case MotionEvent.ACTION_MOVE:
                moveView(currentX - downX, currentY - downY);
                break;

            case MotionEvent.ACTION_UP:
            default:
                dragAction = 0;
        }

    }

    /**
     * Rotation is the angle swept around viewCenter from the down point to the current point,
     * applied on top of the rotation held at ACTION_DOWN.
     */
    private void onTouchRotateEvent(MotionEvent event) {
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                viewCenter = getViewCenterOnScreen();
                startRotation = getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                double deltaDegree = angleBetween(viewCenter, new PointF(downX, downY),
                        new PointF(currentX, currentY));
                applyRotation(deltaDegree);
                break;

            case MotionEvent.ACTION_UP:
            default:
                dragAction = 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with UNSPECIFIED in both axes so the layout sizes itself to its child's
        // explicit layout params regardless of the parent's constraints.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Gets the cosine of the angle from the normalised dot product, clamps the ends, converts acos
     * to degrees, then uses the cross-product sign to return a value in [0, 360). Example: from
     * (1,0) to (0,1) returns 90; from (1,0) to (0,−1) returns 270. With screen Y pointing down, a
     * positive result is clockwise, matching View rotation.
     */
    private double angleBetween(PointF center, PointF from, PointF to) {
        double fromX = from.x - center.x;
        double fromY = from.y - center.y;

        double toX = to.x - center.x;
        double toY = to.y - center.y;

        double angle = dotProduct(fromX, fromY, toX, toY) / Math
                .sqrt((fromX * fromX + fromY * fromY) * (toX * toX + toY * toY));

        // Rounding can push the cosine slightly outside [−1, 1], where Math.acos returns NaN, so
        // the limits are answered directly.
        if (angle >= 1) {
            return 0;
        } else if (angle <= -1) {
            return 180;
        }
        angle = Math.acos(angle) * 180 / Math.PI;
        return crossProduct(fromX, fromY, toX, toY) > 0 ? angle : 360 - angle;
    }

    /**
     * Records the height and margins at ACTION_DOWN; isChanged selects the edge whose drag
     * direction is inverted.
     */
    private void handleHeightTouch(MotionEvent event, boolean isChanged) {
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                startHeight = getChildView().getHeight();
                startMarginStart = getMarginStart();
                startMarginTop = getMarginTop();
                break;
            case MotionEvent.ACTION_MOVE:
                PointF delta = new PointF(currentX - downX, currentY - downY);
                resizeHeight(delta, isChanged);
                break;

            case MotionEvent.ACTION_UP:
            default:
                dragAction = 0;
        }
    }

    /**
     * Projects the scaled delta onto the rotated Y axis, the direction at rotation + 90 degrees.
     * Example at rotation 0: the angle is 90, the axis is (0, 1), and dragging down 30 px gives
     * deltaH 30. For the top edge (isChanged) this is negated so that dragging up grows the
     * height.
     */
    private void resizeHeight(PointF delta, boolean isChanged) {
        float scale = getScale();
        if (Float.compare(scale, 0) > 0) {
            delta.x /= scale;
            delta.y /= scale;
        }
        double angle = Math.toRadians(getRotation() + 90);
        double deltaH = dotProduct(Math.cos(angle), Math.sin(angle), delta.x, delta.y);
        if (isChanged) {
            deltaH = -deltaH;
        }
        double newHeight = startHeight + deltaH;
        ViewGroup.LayoutParams layoutParams = getChildView().getLayoutParams();
        layoutParams.height = (int) newHeight;
        if (layoutParams.height < 100) {
            return;
        }
        getChildView().setLayoutParams(layoutParams);
        angle = Math.toRadians(getRotation());
        // keep the view centred while the rotated height changes
        double deltaY = (layoutParams.height - startHeight) / 2F;
        // Height grows about the unrotated centre, so the centre is moved by half the change along
        // the rotated Y axis (−sin, cos). When the top edge is dragged, a further shift by deltaH
        // keeps the bottom edge fixed.
        double layoutOffsetX = -deltaY * Math.sin(angle);
        double layoutOffsetY = deltaY * Math.cos(angle) - deltaY;
        if (isChanged) {
            layoutOffsetX += deltaH * Math.sin(angle);
            layoutOffsetY -= deltaH * Math.cos(angle);
        }

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
        param.setMarginStart((int) (startMarginStart + layoutOffsetX));
        param.topMargin = (int) (startMarginTop + layoutOffsetY);
        this.setLayoutParams(param);
    }

    /**
     * Saves the focused view and its selection on ACTION_DOWN and restores them when the gesture
     * ends, so text being edited keeps its cursor after resizing.
     */
    private void handleWidthTouch(MotionEvent event, boolean isChanged) {
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                startWidth = getChildView().getWidth();
                startMarginStart = getMarginStart();
                startMarginTop = getMarginTop();
                saveFocus();
                break;
            case MotionEvent.ACTION_MOVE:
                PointF delta = new PointF(currentX - downX, currentY - downY);
                resizeWidth(delta, isChanged);
                break;

            case MotionEvent.ACTION_UP:
            default:
                dragAction = 0;
                restoreFocus();
                break;
        }
    }

    /**
     * Orders the saved selection and clamps it to [0, length], since the text may have changed
     * during the drag. Example: a saved selection of (8, 3) on text of length 5 becomes (3, 5).
     */
    private void restoreFocus() {
        if (focusedView != null) {
            focusedView.requestFocus();
        }
        if (focusedView instanceof EditText) {
            EditText editText = (EditText) focusedView;
            int selectionStart = Math.max(0, Math.min(savedSelection[0], savedSelection[1]));
            int selectionEnd = Math.min(Math.max(savedSelection[0], savedSelection[1]), editText.length());
            editText.setSelection(selectionStart, selectionEnd);
        }
        focusedView = null;
    }

    /**
     * Scale ratio is the pointer's distance from viewCenter now divided by its distance at
     * ACTION_DOWN. Example: 100 px at down and 150 px now gives 1.5.
     */
    private void handleScaleTouch(MotionEvent event, boolean isChanged, boolean changedH) {
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                startWidth = getChildView().getWidth();
                viewCenter = getViewCenterOnScreen();
                startHeight = getChildView().getHeight();
                startMarginStart = getMarginStart();
                startMarginTop = getMarginTop();
                break;
            case MotionEvent.ACTION_MOVE:
                double startDis = distance(downX, downY, viewCenter.x, viewCenter.y);
                double endDis = distance(currentX, currentY, viewCenter.x, viewCenter.y);
                float ratio = (float) (endDis / startDis);
                scaleView(ratio, isChanged, changedH);
                break;

            case MotionEvent.ACTION_UP:
            default:
                dragAction = 0;
        }
    }

    /**
     * Focus is cleared only for an EditText; any other focused view is kept and merely refocused
     * later.
     */
    private void saveFocus() {
        focusedView = this.findFocus();
        if (focusedView instanceof EditText) {
            savedSelection[0] = ((EditText) focusedView).getSelectionStart();
            savedSelection[1] = ((EditText) focusedView).getSelectionEnd();
            focusedView.clearFocus();
        }
    }

    /**
     * switch mode
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The subclass sees the event first and its result is returned. Handle gestures run only
        // in EDIT mode, while tap-based mode switching runs in every mode.
        boolean b = handleChildTouch(view, event);
        if (mode == EditMode.EDIT) {
            handleControlAction(event);
        }
        switchMode(event);
        return b;
    }

    /**
     * A tap is an UP within 500 ms of the down time and under 10 px from the down point on each
     * axis; it advances the mode unless the next mode is LOCK.
     */
    private void switchMode(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapDownX = event.getRawX();
                tapDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP: {
                long duration = event.getEventTime() - event.getDownTime();
                float distanceX = Math.abs(tapDownX - event.getRawX());
                float distanceY = Math.abs(tapDownY - event.getRawY());
                if (duration < 500 && distanceX < 10 && distanceY < 10) {
                    EditMode next = nextMode(mode);
                    // The element is not locked, switch to another type of editing mode
                    if (next != EditMode.LOCK) {
                        setMode(next);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Gives the mode that a tap moves to; returning LOCK leaves the mode unchanged.
     */
    protected abstract EditMode nextMode(EditMode mode);

    /**
     * Called by setMode after the mode field is updated so subclasses can adjust their controls.
     */
    protected abstract void initMode(EditMode mode);

    /**
     * Processing subview events
     */
    protected abstract boolean handleChildTouch(View v, MotionEvent event);

    // endregion

    public abstract View getChildView();

    /**
     * Pivot in raw screen coordinates, the same space as MotionEvent.getRawX and getRawY.
     */
    protected abstract PointF getViewCenterOnScreen();

    public abstract Point getMinViewSize();

    public abstract float getChildLeftInParent();

    public abstract float getChildTopInParent();

    public abstract boolean isContentEmpty();

    public abstract Element createEditOperation(int sessionId);

    /**
     * Builds the canvas position from marginStart plus the child's offset. In right-to-left
     * layouts it mirrors X against the canvas width. Example: width 1000, margin 100, child offset
     * 10 and view width 200 give x = 690.
     */
    protected ElementPosition createSnapshot(int sessionId) {
        View view = getChildView();
        ElementPosition position;
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
        float x = param.getMarginStart() + getChildLeftInParent();
        if (Utils.isArabicLanguage()) {
            // A non-positive sessionId is replaced by the canvas width, and that width is then
            // also passed to the ElementPosition constructor.
            if (sessionId <= 0 && canvasOperator != null) {
                sessionId = canvasOperator.getWidth();
            }
            x = sessionId - param.getMarginStart() - getChildLeftInParent() - view.getWidth();
        }
        position = new ElementPosition(getContext(), sessionId);
        position.setTransX(x, SizeUnit.PX);
        position.setTransY(param.topMargin + getChildTopInParent(), SizeUnit.PX);
        position.setWidth(view.getWidth(), SizeUnit.PX);
        position.setHeight(view.getHeight(), SizeUnit.PX);
        position.setRotate(getRotation());
        return position;
    }

    public ElementBounds getCanvasOperator() {
        return canvasOperator;
    }

    /**
     * Returns null when the view is not attached to an EditModeLayer.
     */
    protected String getEngineId() {
        ViewParent parent = getParent();
        if (parent instanceof EditModeLayer) {
            return ((EditModeLayer) parent).getEngineId();
        }
        return null;
    }

    public void addEditModeUndoRedoTask(NoteCommand task) {
        undoRedoManager.addUndoRedo(task);
    }

    public boolean getIsChanged() {
        return changed;
    }

    public abstract void drawBitmapInto(Bitmap drawBitmap, CacheItem data);

    public boolean getIsTop() {
        return top;
    }

    public EditMode getMode() {
        return mode;
    }

    public ElementEditorImpl.InkEventListener getOnClickOfToInkListener() {
        return inkItemClickListener;
    }

    /**
     * Returns the top status.
     *
     */
    public int getmTopStatus() {
        return topStatus;
    }

    /**
     * Marks the element as removed and detaches it; the flag stays set even if the view is later
     * re-added.
     */
    public void markRemoved() {
        removed = true;
        removeFromParent();
    }

    public boolean isRemoved() {
        return removed;
    }

    public abstract void loadElements(Bitmap drawBitmap, List<CacheItem> list);

    /**
     * No-op when the view has no ViewGroup parent.
     */
    public void removeFromParent() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    public void setCanvasOperator(ElementBounds canvasOperator) {
        this.canvasOperator = canvasOperator;
    }

    /**
     * Must be set before ACTION_DOWN reaches onTouch so the chosen handler can capture its
     * baselines.
     */
    public void setDragAction(int dragAction2) {
        dragAction = dragAction2;
    }

    public void setIsTop(boolean top) {
        this.top = top;
    }

    /**
     * initMode runs after the field changes, and invalidate redraws to reflect the new mode.
     */
    protected void setMode(EditMode mode) {
        this.mode = mode;
        initMode(this.mode);
        invalidate();
    }

    public void setOnInkItemClick(ElementEditorImpl.InkEventListener inkItemClickListener) {
        this.inkItemClickListener = inkItemClickListener;
    }

    /**
     * Set the position, size and rotation of the view
     *
     */
    public void setPosition(ElementPosition position) {
        // Inverse of createSnapshot: subtracts the child's offset from the canvas coordinates to
        // get margins and applies size and rotation.
        View view = getChildView();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-2, -2);
        float left = position.getTransX(SizeUnit.PX) - getChildLeftInParent();
        if (Utils.isArabicLanguage()) {
            // Mirrors X using the canvas width stored in the position. Example: canvas 1000,
            // transX 690, offset 10 and width 200 give a margin of 100.
            left = position.getCanvasWidth(SizeUnit.PX) - position.getTransX(SizeUnit.PX) - getChildLeftInParent()
                    - position
                    .getWidth(SizeUnit.PX);
        }
        param.setMarginStart((int) left);
        param.topMargin = (int) (position.getTransY(SizeUnit.PX) - getChildTopInParent());
        setRotation(position.getRotate());
        ViewGroup.LayoutParams viewParams = view.getLayoutParams();
        viewParams.width = position.getWidth(SizeUnit.PX);
        viewParams.height = position.getHeight(SizeUnit.PX);
        // Edit-text elements use WRAP_CONTENT (−2) height so the text determines it rather than
        // the stored value.
        if (this instanceof DragEditTextView) {
            viewParams.height = -2;
        }
        this.setLayoutParams(param);
        view.setLayoutParams(viewParams);
        // Makes the applied position the current undo baseline.
        lastTask = position;

    }

    /**
     * Affects only drags that start afterwards, because each MOVE divides by the current value.
     */
    public void setScale(float scale) {
        viewScale = scale;
    }

    public void setmIsChanged(boolean changed) {
        this.changed = changed;
    }

    public void setmTopStatus(int status) {
        topStatus = status;
    }

    /**
     * For undoredo
     */
    public ElementPosition lastTask;

    /**
     * Receives one DragPositionCommand per completed gesture, plus commands passed through
     * addEditModeUndoRedoTask.
     */
    public final UndoRedoTaskManager<NoteCommand> undoRedoManager;

    /**
     * single tap
     */
    public float tapDownX;

    /**
     * Together with tapDownX, the pointer's raw position at ACTION_DOWN, used by switchMode to
     * measure tap movement.
     */
    public float tapDownY;
}
