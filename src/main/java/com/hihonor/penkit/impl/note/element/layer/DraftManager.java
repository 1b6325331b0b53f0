/*
 * Manages one draft element on an element layer. A long press starts a drag and shows a delete
 * popup above the element, a single tap selects the draft, and drag steps are clamped to the
 * layer. A static map shared by all instances holds the selected draft uuid for each note id, and
 * notifyDraftChanged highlights drafts with that uuid in every registered engine. onTouch must
 * receive every event of a gesture: ACTION_DOWN snapshots the element, and ACTION_UP or
 * ACTION_CANCEL records an undo command if it moved.
 */
package com.hihonor.penkit.impl.note.element.layer;

import static com.hihonor.penkit.impl.note.element.core.ElementStorage.toData;
import static sticker.model.SizeUnit.PX;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import sticker.model.ElementPosition;
import sticker.model.StickerElement;

import app.draw.ClipElement;
import app.draw.DraftElement;
import app.draw.Element;

import note.element.command.ElementReplaceCommand;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;

import beltanix.CacheItem;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnDraftListener;
import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.note.NoteTask;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.core.ElementManager;
import com.hihonor.penkit.impl.note.manager.WeakListenerRegistry;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.impl.note.manager.NotePageRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DraftManager {
    /**
     * Maps a note id to the uuid of its selected draft; written by onSingleTap and putDraftValue,
     * and read by getDraftValue and notifyDraftChanged.
     */
    private static final Map<String, String> draftNames = new HashMap<>();

    private final ElementLayer elementLayer;
    private final String noteId;
    private final GestureDetector gestureDetector;
    private ActionMode actionMode;
    private FloatElementManager floatElementManager;
    private HwPopupWindow popupWindow;

    /**
     * pressX/pressY hold the long-press point for the slop check, while lastX/lastY hold the
     * previous event so each move applies only its own delta.
     */
    private float pressX, pressY;
    /**
     * Pixel distance from the press point beyond which the popup is dismissed during a drag.
     */
    private float touchSlop;

    private float lastX;

    private float lastY;

    /**
     * Element state captured at ACTION_DOWN; it becomes the before state of the undo command once
     * the gesture ends.
     */
    private StickerElement touchStartState;

    private boolean dragging;

    /**
     * Set by moveDraft and cleared on ACTION_UP or ACTION_CANCEL; an undo command is recorded only
     * when it is true.
     */
    private boolean hasMoved = false;

    private OnDraftListener draftListener;

    private DraftElement draftElement;

    /**
     * The gesture detector needs the layer's context, and the slop is resolved from a dimension
     * resource into pixels.
     */
    public DraftManager(String noteId, ElementLayer elementLayer, FloatElementManager floatElementManager) {
        this.elementLayer = elementLayer;
        this.noteId = noteId;
        gestureDetector = new GestureDetector(elementLayer.getContext(), gestureListener);
        this.floatElementManager = floatElementManager;
        touchSlop = elementLayer.getResources().getDimension(R.dimen.dimen_12dp);
    }

    public static void notifyDraftChanged(String noteId) {
        String label = draftNames.get(noteId);
        // If no uuid is stored for the note, label is null, so TextUtils.equals matches only
        // drafts whose uuid is also null.
        WeakListenerRegistry.getInstance().notifyListeners(noteId, engine -> highlightMatchingDrafts(label, engine));
    }

    public static void putDraftValue(String noteId, String label) {
        draftNames.put(noteId, label);
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void showPopup() {
        // The popup is built on first use and then reused.
        if (popupWindow == null) {
            popupWindow = createPopup();
        }

        if (draftElement == null) {
            return;
        }

        float zoom = ZoomLayoutRegistry.getInstance().getZoom(noteId);
        ElementPosition frame = draftElement.getFrame();
        // The frame stores unscaled pixels, so each value is multiplied by the note's zoom to get
        // on-screen offsets.
        int centerX = (int) (frame.getTransX(PX) * zoom);
        int centerY = (int) (frame.getTransY(PX) * zoom);
        int elementWidth = (int) (frame.getWidth(PX) * zoom);
        int elementHeight = (int) (frame.getHeight(PX) * zoom);

        View contentView = popupWindow.getContentView();
        // 测量弹出内容实际大小
        contentView.measure(0, 0);
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();

        // 计算弹窗显示位置（居中）
        int x = centerX + (elementWidth - popupWidth) / 2;
        // showAsDropDown places the popup below the anchor's bottom, so subtracting the layer
        // height moves the origin to the layer top. For example, 300 - 50 - 1000 = -750 puts a
        // 50px popup just above an element whose top is at 300.
        int y = centerY - popupHeight - elementLayer.getHeight();

        // 显示弹窗
        popupWindow.showAsDropDown(elementLayer, x, y);
    }

    private HwPopupWindow createPopup() {
        View rootView = LayoutInflater.from(elementLayer.getContext()).inflate(R.layout.draft_delete, null, false);
        HwPopupWindow popupWindow = new HwPopupWindow(rootView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true); // 设置为可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(elementLayer.getResources().getColor(R.color.magic_transparent)));

        RelativeLayout deleteRelativeLayout = rootView.findViewById(R.id.delete_relativelayout);
        deleteRelativeLayout.setOnClickListener(this::onDeleteClicked);
        return popupWindow;
    }

    private void onDeleteClicked(View v) {
        deleteDraft();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private static void highlightMatchingDrafts(String targetLabel, ElementEngine engine) {
        ElementManager manager = engine.getElementManager();
        // notifyChanged runs once for each draft found.
        for (ClipElement element : manager.getFloatElements()) {
            if (element instanceof DraftElement) {
                DraftElement draft = (DraftElement) element;
                // A draft is highlighted only when its uuid matches the stored label; every other
                // draft is cleared.
                draft.setHighlighted(TextUtils.equals(targetLabel, draft.getUuid()));
                manager.notifyChanged();
            }
        }
    }

    private boolean moveDraft(float disX, float disY) {
        // Any active action mode is closed as soon as a move step runs.
        finishActionMode();
        Element draftElement = this.draftElement;
        if (draftElement == null) {
            return false;
        }
        ElementPosition position = draftElement.getFrame();
        float elementTransX = position.getTransX(PX);
        float elementTransY = position.getTransY(PX);
        int width = elementLayer.getWidth();
        int height = elementLayer.getHeight();
        int elementWidth = position.getWidth(PX);
        int elementHeight = position.getHeight(PX);

        // With width 1000, element width 200, transX 750 and disX 100, the target is min(850, 800)
        // = 800. If the element is wider than the layer, the upper bound is negative and wins over
        // the lower bound of 0.
        float targetX = Math.min(Math.max(0, elementTransX + disX), width - elementWidth);
        float targetY = Math.min(Math.max(0, elementTransY + disY), height - elementHeight);

        position.setTransX(targetX, PX);
        position.setTransY(targetY, PX);
        elementLayer.invalidate();
        hasMoved = true;
        return true;
    }

    private void deleteDraft() {
        if (draftListener == null || draftElement == null) {
            return;
        }

        ElementEngine engine = elementLayer.getElementEngine();
        ElementManager elementManager = engine.getElementManager();
        // The element is removed first. The undo command's after state is null, so undoing
        // restores the element.
        elementManager.removeElement(draftElement);
        UndoRedoManager undoRedoManager = NotePageRegistry.getInstance().getOrCreateUndoRedoManager(noteId);
        NoteTask command = new ElementReplaceCommand(toData(draftElement), null, elementManager);
        command.setPageId(elementLayer.getPageId());
        undoRedoManager.addUndoTask(command);
        // A new action invalidates the redo history.
        undoRedoManager.clearRedoTasks();
        List<CacheItem> hits = draftElement.getAttachments();
        // The listener is told only when there are at least two attachments: the first is passed
        // as current and the second as next. The element is removed either way.
        if (hits != null && hits.size() > 1) {
            String currentUuid = hits.get(0).getUuid();
            String nextUuid = hits.get(1).getUuid();
            draftListener.onDraftDelete(draftElement.getUuid(), nextUuid, currentUuid);
        }
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses are ignored while the float element manager is disabled.
            if (draftListener == null || draftElement == null || !floatElementManager.isEnabled()) {
                return;
            }
            // From here on, onTouch feeds each event's delta to moveDraft until the finger lifts.
            dragging = true;
            lastX = e.getX();
            lastY = e.getY();
            pressX = lastX;
            pressY = lastY;
            showPopup();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return onSingleTap(e);
        }
    };

    /**
     * Requires both a listener and a draft; returning false lets the tap go unconsumed.
     */
    private boolean onSingleTap(MotionEvent e) {
        finishActionMode();
        if (draftListener == null || draftElement == null) {
            return false;
        }
        List<CacheItem> hits = draftElement.getAttachments();
        // Selection needs at least two attachments. It stores the draft's uuid for the note and
        // then re-highlights drafts across engines through notifyDraftChanged.
        if (hits != null && hits.size() > 1) {
            String currentUuid = hits.get(0).getUuid();
            String nextUuid = hits.get(1).getUuid();
            draftNames.put(noteId, draftElement.getUuid());
            draftListener.onDraftShow(draftElement.getUuid(), nextUuid, currentUuid);
            elementLayer.invalidate();
            notifyDraftChanged(noteId);
        }
        // The tap is consumed even when there are fewer than two attachments.
        return true;
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    public static String getDraftValue(String noteId) {
        return draftNames.get(noteId);
    }

    public void dismissActionMode() {
        finishActionMode();
    }

    public void setDraftElement(DraftElement draftElement) {
        // Null is ignored, so the previously set draft stays active.
        if (draftElement == null) {
            return;
        }
        this.draftElement = draftElement;
    }

    public void setDraftListener(OnDraftListener draftListener) {
        this.draftListener = draftListener;
    }

    public boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && draftElement != null) {
            touchStartState = toData(draftElement);
        }

        // The detector sees each event before the up/cancel handling runs, so its long-press and
        // tap callbacks still see the gesture state.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Records one command covering the whole drag, from the DOWN snapshot to the current
            // state.
            if (draftElement != null && hasMoved) {
                ElementEngine engine = elementLayer.getElementEngine();
                ElementManager elementManager = engine.getElementManager();
                UndoRedoManager undoRedoManager = NotePageRegistry.getInstance().getOrCreateUndoRedoManager(noteId);
                StickerElement touchEndState = toData(draftElement);
                NoteTask command = new ElementReplaceCommand(touchStartState, touchEndState, elementManager);
                command.setPageId(elementLayer.getPageId());
                undoRedoManager.addUndoTask(command);
                undoRedoManager.clearRedoTasks();
            }
            dragging = false;
            hasMoved = false;
        }
        // dragging is cleared on up or cancel above, so the final event is not applied as a move.
        if (dragging) {
            float eventX = event.getX();
            float eventY = event.getY();
            moveDraft(eventX - lastX, eventY - lastY);
            lastX = eventX;
            lastY = eventY;
            // Comparing squared distances avoids a square root; with a 36px slop, a move of (30,
            // 25) gives 900 + 625 = 1525 > 1296, so the popup closes.
            if ((eventX - pressX) * (eventX - pressX) + (eventY - pressY) * (eventY - pressY) > touchSlop * touchSlop) {
                dismissPopup();
            }
        }

        // Every event is consumed whether or not a draft is set.
        return true;
    }
}
