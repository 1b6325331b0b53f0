/*
 * Routes touch gestures to floating elements, chiefly drafts, and creates new draft elements. On
 * ACTION_DOWN it finds the floating element under the touch, keeps it in activeElement and offers
 * the event to DraftManager. Later events in the gesture go to the same element until UP or CANCEL
 * clears it. While a draft consumes a gesture, the parents of the enclosing HnPageView are
 * blocked; they are unblocked when the gesture ends. addDraftElement places a square draft at the
 * centre of the visible area, shifts it away from drafts at the same spot, adds it and records an
 * undo task.
 */
package com.hihonor.penkit.impl.note.element.layer;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;
import com.hihonor.penkit.impl.note.element.core.ElementType;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;

import app.draw.ClipElement;
import app.draw.DraftElement;
import app.draw.Element;

import com.hihonor.penkit.impl.note.NoteTask;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.core.ElementManager;
import com.hihonor.penkit.impl.note.element.core.ElementStorage;
import com.hihonor.penkit.impl.note.manager.NotePageRegistry;
import com.hihonor.penkit.impl.note.manager.ZoomLayoutRegistry;
import com.hihonor.penkit.impl.note.view.HnPageView;
import com.hihonor.penkit.impl.note.view.ParentBlocker;
import com.hihonor.penkit.impl.utils.Utils;

import com.hihonor.penkit.impl.note.element.core.ElementBuilder;

import note.element.command.ElementReplaceCommand;

import beltanix.CacheItem;

import java.util.List;
import java.util.UUID;

/**
 * FloatElementManager<br>
 * 概述：浮动元素管理，包括草稿元素
 */
public class FloatElementManager {
    private final ElementEngine elementEngine;

    private final ElementLayer elementLayer;

    /**
     * Holds the parent block from a consumed ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private final ParentBlocker parentBlocker = new ParentBlocker();

    private final DraftManager draftManager;

    /**
     * Element picked on the last ACTION_DOWN; a DOWN on empty space keeps the previous value
     * instead of clearing it.
     */
    private ClipElement activeElement;

    // 笔记id
    private final String noteId;

    // 浮动元素管理器是否被启用
    private boolean enabled = false;

    public FloatElementManager(String noteId, ElementEngine elementEngine, ElementLayer elementLayer) {
        this.noteId = noteId;
        this.elementEngine = elementEngine;
        this.elementLayer = elementLayer;
        // DraftManager gets a back reference to this manager and the layer it serves.
        this.draftManager = new DraftManager(noteId, elementLayer, this);
    }

    /**
     * 分发草稿事件（草稿模式下消费touch事件）
     *
     * @param event 触屏事件
     * @param clipElement 当前浮动元素
     * @return 是否消费了本次touch事件
     */
    private boolean handleTouch(MotionEvent event, ClipElement clipElement) {
        // 判断是否为草稿
        if (clipElement instanceof DraftElement) {
            // The draft is handed to DraftManager before each event so it always acts on the
            // element of the current gesture.
            draftManager.setDraftElement((DraftElement) clipElement);
            // 判断草稿是否可以消费这次触屏事件
            if (draftManager.onTouch(event)) {
                return true;
            } else {
                // When the draft refuses the event, its action mode is dismissed and the event
                // passes on.
                cancelDraft();
                return false;
            }
        }
        // A null or non-draft element also dismisses any draft action mode and leaves the event
        // unconsumed.
        cancelDraft();
        return false;
    }

    /**
     * 向上查找绘制区域所在的`HnPageView`
     *
     * @param view 绘制区域
     * @return 绘制区域所在的`HnPageView`，找不到时返回null
     */
    private HnPageView findPageView(View view) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        // Walks up the view tree to the nearest HnPageView ancestor; it returns null if there is
        // none.
        while (parent != null && !(parent instanceof HnPageView)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            return (HnPageView) parent;
        }
        return null;
    }

    /**
     * 取消草稿状态
     */
    private void cancelDraft() {
        draftManager.dismissActionMode();
    }

    // ==================== 公开 API ====================

    /**
     * 分发浮动元素触屏事件
     *
     * @param event 触屏事件
     * @return 是否消费了本次touch事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN picks a new element; other actions reuse activeElement.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // down事件，查找触点处的浮动元素，并尝试分发给草稿
            Element element = elementEngine.getElementManager().findAt(event.getX(), event.getY(), ElementType.FLOAT);
            if (element != null) {
                activeElement = (ClipElement) element;
            }
            boolean handle = handleTouch(event, activeElement);
            if (handle) {
                // 草稿消费了事件时，锁定绘制区域所在的页面
                HnPageView hnPageView = findPageView(elementLayer);
                if (hnPageView != null) {
                    // Blocks the page's parents so they cannot intercept the rest of a gesture the
                    // draft owns.
                    parentBlocker.blockParents(hnPageView);
                }
            }
            return handle;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // up事件和cancel事件，需要取消草稿onTouch状态
            ClipElement tmp = activeElement;
            // State is reset and parents are unblocked before the final dispatch, so the gesture
            // ends cleanly even if the draft refuses the UP or CANCEL.
            activeElement = null;
            parentBlocker.unblockParents();
            return handleTouch(event, tmp);
        } else {
            return handleTouch(event, activeElement);
        }
    }

    public String addDraftElement(List<CacheItem> hits) {
        // Null or empty input creates nothing and returns an empty string instead of an id.
        if (hits == null || hits.isEmpty()) {
            return "";
        }
        float elementZoom = ZoomLayoutRegistry.getInstance().getZoom(noteId);

        // The draft is a 72dp square, and each overlap moves it by 8dp on both axes.
        int width = Utils.dipToPx(elementLayer.getContext(), 72.0F);
        int height = width;
        int moveStep = Utils.dipToPx(elementLayer.getContext(), 8.0F);
        // 创建草稿元素
        ElementBuilder builder = elementEngine.createBuilder(ElementType.DRAFT);
        builder.setSize(width, height);

        // 根据可见区域的中心点，计算出草稿的出现的位置
        Rect boundsRect = new Rect();
        elementLayer.getLocalVisibleRect(boundsRect);
        // The visible centre is divided by zoom to get unzoomed coordinates, then moved back by
        // half the size; centre 600 at zoom 2 with width 144 gives 600 / 2 - 72 = 228.
        int x = (int) (boundsRect.centerX() / elementZoom - width / 2);
        int y = (int) (boundsRect.centerY() / elementZoom - height / 2);

        // 如果草稿处在一样位置，需要偏移
        ElementManager elementManager = elementEngine.getElementManager();
        List<ClipElement> clipElements = elementManager.getFloatElements();
        // One pass in list order: each draft whose top-left exactly equals the current candidate
        // pushes the candidate one step down and right.
        for (ClipElement element : clipElements) {
            if (element instanceof DraftElement) {
                ElementPosition ep = element.getFrame();
                float offsetX = ep.getTransX(SizeUnit.PX);
                float offsetY = ep.getTransY(SizeUnit.PX);
                if (Float.compare(offsetX, x) == 0 && Float.compare(offsetY, y) == 0) {
                    x += moveStep;
                    y += moveStep;
                }
            }
        }
        builder.setPosition(x, y);

        DraftElement draftElement = (DraftElement) builder.build();
        draftElement.setAttachments(hits);
        // A random UUID becomes the draft's id and is returned to the caller.
        String uuid = UUID.randomUUID().toString();
        draftElement.setUuid(uuid);

        // 添加草稿元素
        elementManager.addFloatElement(draftElement);

        // 支持撤销
        UndoRedoManager undoRedoManager = NotePageRegistry.getInstance().getOrCreateUndoRedoManager(noteId);
        // The undo task has no before state and the draft's stored data as its after state, and is
        // tagged with the layer's current page id.
        NoteTask task = new ElementReplaceCommand(null,
                ElementStorage.toData(draftElement), elementManager);
        task.setPageId(elementLayer.getPageId());
        undoRedoManager.addUndoTask(task);

        return uuid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DraftManager getDraftManager() {
        return draftManager;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
