/*
 * Coordinates a handwriting selection and an element selection so that move, delete, recolour,
 * copy, cut, paste and text insertion act on both together. Edits that change content add a
 * composite undo task before the underlying action runs. Copy and cut fill one shared clip holding
 * the touch path, a handwriting snapshot and an element template, and store the combined bounds as
 * its position before publishing it to the note clipboard. Paste reads the clip back and centres
 * its content on the requested point. The element operator and undo manager must be set through
 * their setters first, since many methods use them without a null check.
 */
package com.hihonor.penkit.impl.note.select;

import android.content.ClipData;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.hihonor.featurelayer.sharedfeature.note.shape.HnShapeEditInfo;
import com.hihonor.featurelayer.sharedfeature.note.shape.HnShapeType;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;
import com.hihonor.penkit.impl.note.CompositeUndoRedo;
import com.hihonor.penkit.impl.note.NoteTask;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.core.ElementSelection;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipConverter;
import com.hihonor.penkit.impl.note.manager.clip.NoteClipboardManager;

import java.util.ArrayList;
import java.util.List;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;
import sticker.model.StickerElement;
import sticker.model.StickerTemplate;

public class HnSelectionController {
    private IHnSelection selection;
    private String undoLabel;
    private int selectType;
    private UndoRedoManager undoManager;
    private ElementSelection elementOperator;
    /**
     * Reused by copy and cut, and each of them resets the content beans before filling it again.
     */
    private SelectionClip clip = new SelectionClip();

    public int getSelectType() {
        return selectType;
    }

    public RectF getOriginRect() {
        return selection == null ? null : selection.getOriginRect();
    }

    protected ArrayList<ArrayList<MotionEvent.PointerCoords>> getPathList() {
        return selection == null ? new ArrayList<>() : selection.getPathList();
    }

    /**
     * Requires the element operator to be set already.
     */
    public void setSelectType(int selectType) {
        this.selectType = selectType;
        elementOperator.setToolType(selectType);
    }

    public void applyPath(Path path) {
        if (elementOperator != null) {
            elementOperator.selectByPath(path);
        }
    }

    public void setUndoLabel(String label) {
        this.undoLabel = label;
    }

    /**
     * 计算选中元素与手写选区的合并边界
     */
    public RectF getBounds() {
        // RectF.union ignores empty rectangles and adopts the first non-empty one, so starting
        // from an empty rect works. For example, elements at (0,0,10,10) and a selection at
        // (5,5,20,30) give (0,0,20,30). The handwriting area is added only in edit states 1 and 2,
        // so a state-4 shape selection adds nothing here.
        RectF outRect = new RectF();
        List<StickerElement> elementList = elementOperator.collectData();
        for (StickerElement ele : elementList) {
            ElementPosition pos = ele.getPositionBean();
            RectF rawRect = pos.getRectF(SizeUnit.PX);
            outRect.union(rawRect);
        }

        if (getSelectionEditState() == 2 || getSelectionEditState() == 1) {
            // Falls back to the lasso path's bounds when the selection reports no origin rect.
            RectF selectRect = getOriginRect();
            if (selectRect == null) {
                selectRect = new RectF();
                Path path = getSelectPath();
                path.computeBounds(selectRect, false);
            }
            outRect.union(selectRect);
        }

        return outRect;
    }

    /**
     * Only move and scale/rotate get an undo task, added before the action reaches either
     * selection. The element operator's mode is set to the same action id. Always returns true.
     */
    public boolean performAction(int actionId) {
        if (actionId == IHnSelection.ACTION_MOVE || actionId == IHnSelection.ACTION_SCALE_AND_ROTATE) {
            NoteTask task = new CompositeUndoRedo();
            task.setPageId(undoLabel);
            undoManager.addUndoTask(task);
        }
        if (selection != null) {
            selection.doSelectAction(actionId);
        }
        if (elementOperator != null) {
            elementOperator.setMode(actionId);
        }
        return true;
    }

    /**
     * Clears the clip, then stores a copy of the touch path so later changes to the caller's path
     * do not reach it. A successful handwriting duplicate publishes the clip once. A non-null
     * element template is then added, the combined position is recomputed and the clip is
     * published again. Always returns true.
     */
    public boolean copyPath(RecordedPath path) {
        clip.setElementLayerBean(null);
        clip.setHandWritingDataBean(null);
        clip.setTouchPath(new RecordedPath(path));
        if (selection != null && selection.doSelectAction(IHnSelection.ACTION_DUPLICATE)) {
            onPathCopied(snapshotOfSelection());
        }
        if (elementOperator != null) {
            StickerTemplate stickerTemplate = elementOperator.buildNoteData();
            if (stickerTemplate == null) {
                return true;
            }
            clip.setElementLayerBean(stickerTemplate);
            updateSelectionPosition();
            NoteClipboardManager.getInstance().setMixtureClip(clip);
        }
        return true;
    }

    /**
     * Empties both selections and drops the clip's content beans, but the touch path and position
     * stay in the clip.
     */
    void clearSelection() {
        if (selection != null) {
            selection.clear();
            selection.finishSelect();
        }

        if (elementOperator != null) {
            elementOperator.clearElementIds();
        }

        clip.setHandWritingDataBean(null);
        clip.setElementLayerBean(null);
    }

    /**
     * Places the text in the selection's origin rect, or in the lasso path's bounds when there is
     * none. It uses the handwriting colour without marks, or black. The handwriting is then
     * removed through ACTION_DELECT_WITHOUT_MARK, so the new text element takes its place. Returns
     * an empty string when no element operator is set.
     */
    public String insertText(String str, float textHeight) {
        RectF layoutRec = getOriginRect();
        if (layoutRec == null) {
            layoutRec = new RectF();
            Path path = getSelectPath();
            path.computeBounds(layoutRec, false);
        }
        CompositeUndoRedo task = new CompositeUndoRedo();
        undoManager.addUndoTask(task);

        int color = Color.BLACK;
        if (selection != null) {
            color = selection.getSelectedColorWithoutMark();
        }
        String result = "";
        if (elementOperator != null) {
            result = elementOperator.addTextElement(layoutRec, str, textHeight, color);
        }
        if (selection != null) {
            selection.doSelectAction(IHnSelection.ACTION_DELECT_WITHOUT_MARK);
        }
        return result;
    }

    /**
     * dx and dy give the new centre of the pasted content, and the anchor is that point minus the
     * clip's centre. A clip centred at (100,50) pasted at (300,200) gives anchor (200,150), so
     * handwriting centred at (120,60) lands at (320,210). The same anchor is handed to the element
     * paste. Returns false only when the clipboard is empty; a clip of another type is ignored but
     * still returns true.
     */
    public boolean pasteAt(float dx, float dy) {
        ClipData clipData = NoteClipboardManager.getInstance().getClip();
        if (clipData == null) {
            return false;
        }
        Object obj = NoteClipConverter.fromClipData(clipData);
        if (obj instanceof SelectionClip) {
            NoteTask task = new CompositeUndoRedo();
            task.setPageId(undoLabel);
            undoManager.addUndoTask(task);

            // This local shadows the clip field, so pasting leaves the controller's own copy
            // buffer untouched.
            SelectionClip clip = (SelectionClip) obj;
            clip.getPosition().setContext(elementOperator.getContext());
            RectF originRect = clip.getPosition().getRectF(SizeUnit.PX);
            float anchorX = dx - originRect.centerX();
            float anchorY = dy - originRect.centerY();

            SelectSnapshot handWritingData = clip.getHandWritingDataBean();
            if (handWritingData != null) {
                handWritingData.getPosition().setContext(elementOperator.getContext());
                RectF selectionRec = handWritingData.getPosition().getRectF(SizeUnit.PX);
                selectionRec.offset(anchorX, anchorY);
                if (selection != null) {
                    selection.setCopyData(handWritingData.getData());
                    selection.setPasteLocation(selectionRec.centerX(), selectionRec.centerY());
                    selection.doSelectAction(IHnSelection.ACTION_PASTE);
                }
            }

            StickerTemplate stickerTemplate = clip.getElementLayerBean();
            if (stickerTemplate != null) {
                elementOperator.pasteElements(anchorX, anchorY, stickerTemplate);
            }
        }
        return true;
    }

    public int getShapeSelectType() {
        if (selection == null) {
            return 0;
        } else {
            return selection.getShapeSelectType();
        }
    }

    public HnShapeEditInfo[] getShapePointAngles() {
        if (selection != null) {
            return selection.getShapePointAngles();
        } else {
            return null;
        }
    }

    /**
     * Same flow as copyPath, but it records an undo task first and removes content with ACTION_CUT
     * and deleteElements. Returns true only when an element operator exists and yields no
     * template. After a template is published, or when there is no element operator, it returns
     * false.
     */
    public boolean cutPath(RecordedPath path) {
        clip.setElementLayerBean(null);
        clip.setHandWritingDataBean(null);
        clip.setTouchPath(new RecordedPath(path));
        NoteTask task = new CompositeUndoRedo();
        task.setPageId(undoLabel);
        undoManager.addUndoTask(task);
        if (selection != null && selection.doSelectAction(IHnSelection.ACTION_CUT)) {
            onPathCopied(snapshotOfSelection());
        }
        if (elementOperator != null) {
            StickerTemplate stickerTemplate = elementOperator.deleteElements();
            if (stickerTemplate == null) {
                return true;
            }
            clip.setElementLayerBean(stickerTemplate);
            updateSelectionPosition();
            NoteClipboardManager.getInstance().setMixtureClip(clip);
        }
        return false;
    }

    /**
     * 手写选择复制后的数据及其边界
     */
    private SelectSnapshot snapshotOfSelection() {
        // Called only after a handwriting action succeeded on a non-null selection, and it needs
        // the element operator for the context and canvas width. The snapshot's position is the
        // selection's origin rect in pixels.
        ElementPosition position =
                new ElementPosition(elementOperator.getContext(), elementOperator.getCanvasWidth());
        position.setRect(selection.getOriginRect(), 0.0f, SizeUnit.PX);
        return new SelectSnapshot(selection.getShapeSelectType(), selection.getSelectInfo(), position);
    }

    /**
     * Replaces the clip's handwriting part, recomputes its position and publishes it immediately.
     */
    public void onPathCopied(SelectSnapshot snapshot) {
        clip.setHandWritingDataBean(snapshot);
        updateSelectionPosition();
        NoteClipboardManager.getInstance().setMixtureClip(clip);
    }

    public void commitElementEdit() {
        if (elementOperator != null) {
            elementOperator.finishEdit();
        }
    }

    public HnShapeType getShapeType() {
        if (selection != null) {
            return selection.getShapeType();
        } else {
            return HnShapeType.LINE;
        }
    }

    /**
     * Looks only at the handwriting path list, not at selected elements.
     */
    public boolean hasSelection() {
        return !isPathListEmpty(getPathList());
    }

    public void setElementSelectOperator(ElementSelection elementOperator) {
        this.elementOperator = elementOperator;
    }

    public void setHandWritingSelection(IHnSelection selection) {
        this.selection = selection;
    }

    public void setHnNoteUndoRedoTask(UndoRedoManager undoManager) {
        this.undoManager = undoManager;
    }

    public boolean hasElementSelection() {
        return elementOperator.hasTextElements();
    }

    /**
     * Encodes what is selected. 0 means nothing. 1 means handwriting plus elements, or handwriting
     * with edit points whose shape select type is -1 or -2. 2 means handwriting without edit
     * points. 3 means elements only. 4 means handwriting with edit points and any other shape
     * select type. For example, a lasso with no elements and no edit points yields 2.
     */
    public int getSelectionEditState() {
        int state;
        ArrayList<ArrayList<MotionEvent.PointerCoords>> pathList = getPathList();
        float[] editPoints = getEditPoints();
        if (!isPathListEmpty(pathList) && elementOperator.hasElements()) {
            state = 1;
        } else if (!isPathListEmpty(pathList) && !elementOperator.hasElements()) {
            if (editPoints == null || editPoints.length <= 0) {
                state = 2;
            } else {
                state = selection.getShapeSelectType() != -1 && selection.getShapeSelectType() != -2 ?
                        4 : 1;
            }
        } else if (isPathListEmpty(pathList) && elementOperator.hasElements()) {
            state = 3;
        } else {
            state = 0;
        }
        return state;
    }

    private boolean isPathListEmpty(ArrayList<ArrayList<MotionEvent.PointerCoords>> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            return true;
        }
        return false;
    }

    public float[] getEditPoints() {
        if (selection != null) {
            return selection.getEditPoints();
        }
        return null;
    }

    /**
     * Needs a handwriting selection, because unlike the other accessors it has no null check.
     */
    public Path getSelectPath() {
        return selection.getSelectPath();
    }

    /**
     * Adds one undo task, then recolours the handwriting with the given type and recolours the
     * selected elements.
     */
    public void setSelectedColor(int color, int type) {
        CompositeUndoRedo task = new CompositeUndoRedo();
        undoManager.addUndoTask(task);
        if (selection != null) {
            selection.setSelectedColor(color, type);
        }
        elementOperator.recolor(color);
    }

    /**
     * 删除选中对象
     *
     * @return 始终为true
     */
    public boolean deleteSelected() {
        NoteTask task = new CompositeUndoRedo();
        task.setPageId(undoLabel);
        undoManager.addUndoTask(task);
        if (selection != null) {
            selection.doSelectAction(IHnSelection.ACTION_DELETE);
        }
        if (elementOperator != null) {
            elementOperator.deleteElementsRecorded();
        }
        return true;
    }

    public boolean isMarkPenOnly() {
        return (selection != null ? selection.getIsMarkPenOnly() : Boolean.FALSE);
    }

    /**
     * 用剪贴数据中所有内容的合并边界更新剪贴位置
     */
    private void updateSelectionPosition() {
        // Unions every element rect in the template with the handwriting snapshot's rect. Elements
        // spanning (0,0,50,40) and handwriting at (30,20,120,90) give a position of (0,0,120,90),
        // whose centre pasteAt later uses to compute the anchor.
        ElementPosition selectionPos =
                new ElementPosition(elementOperator.getContext(), elementOperator.getCanvasWidth());
        RectF rect = new RectF();
        StickerTemplate layer = clip.getElementLayerBean();
        if (layer != null) {
            for (StickerElement e1 : layer.getElements()) {
                rect.union(e1.getPositionBean().getRectF(SizeUnit.PX));
            }
        }
        SelectSnapshot handWritingData = clip.getHandWritingDataBean();
        if (handWritingData != null) {
            rect.union(handWritingData.getPosition().getRectF(SizeUnit.PX));
        }
        selectionPos.setRect(rect, 0.0f, SizeUnit.PX);
        clip.setPosition(selectionPos);
    }

    /**
     * The handwriting colour wins whenever a handwriting path is selected. Next comes the
     * elements' common colour when text elements are selected, and otherwise black. The element
     * colour is read even when unused, so the element operator must be set.
     */
    public int resolveColor() {
        int selectionColor = Color.BLACK;
        if (selection != null) {
            selectionColor = selection.getSelectedColor();
        }
        int elementColor = elementOperator.getCommonColor();
        if (hasSelection()) {
            return selectionColor;
        } else if (hasElementSelection()) {
            return elementColor;
        } else {
            return Color.BLACK;
        }
    }
}
