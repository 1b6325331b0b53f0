package com.hihonor.penkit.impl.hnpaint.handwriting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.featurelayer.sharedfeature.note.shape.HnShapeEditInfo;
import com.hihonor.featurelayer.sharedfeature.note.shape.HnShapeType;
import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;
import com.hihonor.penkit.impl.hnpaint.presentor.GraffitiPresenter;
import com.hihonor.penkit.impl.note.select.PathSelectionListener;
import com.hihonor.penkit.impl.note.select.RecordedPath;
import com.hihonor.penkit.impl.utils.Utils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evretro.PathPoint;
import veldalor.EntryList;

/**
 * The lasso selection of a writing view's strokes: a lasso drawn on the view selects the strokes with a point
 * inside it; copy, cut, delete, paste and recolour change them through the view's presenter as writing and
 * erasing do, so the view redraws them and each added stroke and each erasing is one undo step (a recolour
 * erases the strokes and adds them again in the new colour). Coordinates are the view's pixels (the strokes
 * keep theirs in the 1000-wide page units); the copy data is the copied strokes as JSON.
 * This engine has no shapes, mark pen, font beautifying or tiles.
 */
public class StrokeSelection implements IHnSelection {
    private static final Type STROKES = new TypeToken<List<EntryList>>() {
    }.getType();

    private final HnGraffitiView view;
    private final List<StrokeSegment> selected = new ArrayList<>();
    private final RecordedPath selectPath = new RecordedPath();
    private PathSelectionListener listener;
    private boolean drawingLasso;
    private RectF originRect = new RectF();
    private RectF rectF = new RectF();
    private PointF offset = new PointF();
    private float rotateAngle;
    private float scaleRatio = 1.0f;
    private byte[] copyData;
    private float pasteX;
    private float pasteY;

    public StrokeSelection(HnGraffitiView view) {
        this.view = view;
    }

    public void setPathSelectionListener(PathSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Draws the lasso with the touches the page hands on; a new lasso starts only when nothing is selected.
     *
     * @param event touch in view pixels
     * @return true
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawingLasso = selected.isEmpty();
                if (drawingLasso) {
                    selectPath.reset();
                    selectPath.moveTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawingLasso) {
                    selectPath.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawingLasso) {
                    selectPath.lineTo(event.getX(), event.getY());
                    finishSelect();
                    select(strokesIn(selectPath));
                }
                drawingLasso = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (drawingLasso) {
                    selectPath.reset();
                }
                drawingLasso = false;
                break;
            default:
                break;
        }
        return true;
    }

    private GraffitiPresenter presenter() {
        return view.getGraffitiPresentor();
    }

    private float scale() {
        return Utils.getHandWritingScale(view.getWidth());
    }

    private List<StrokeSegment> strokesIn(Path lasso) {
        Region region = Utils.getRegionFromPath(lasso);
        float scale = scale();
        List<StrokeSegment> found = new ArrayList<>();
        ArrayList<StrokeSegment> strokes = presenter().getStrokes();
        for (int i = view.getDrawBeginIndex(); i < strokes.size(); i++) {
            StrokeSegment stroke = strokes.get(i);
            if (stroke == null || !stroke.isDrawable()) {
                continue;
            }
            for (PathPoint point : stroke.getPath().entries) {
                if (region.contains((int) (point.posX * scale), (int) (point.posY * scale))) {
                    found.add(stroke);
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Makes the strokes the selection and tells the listener when there are any.
     */
    private void select(List<StrokeSegment> strokes) {
        selected.clear();
        selected.addAll(strokes);
        originRect = bounds(paths(selected));
        rectF = new RectF(originRect);
        if (!selected.isEmpty() && listener != null) {
            listener.onPathSelected(this);
        }
    }

    private static List<EntryList> paths(List<StrokeSegment> strokes) {
        List<EntryList> paths = new ArrayList<>();
        for (StrokeSegment stroke : strokes) {
            paths.add(stroke.getPath());
        }
        return paths;
    }

    private RectF bounds(List<EntryList> paths) {
        RectF bounds = null;
        float scale = scale();
        for (EntryList path : paths) {
            // the ink reaches half the pen's width around its points: a straight line's box is not empty
            float half = path.getHeader().ratio * scale / 2;
            for (PathPoint point : path.entries) {
                float x = point.posX * scale;
                float y = point.posY * scale;
                if (bounds == null) {
                    bounds = new RectF(x - half, y - half, x + half, y + half);
                } else {
                    bounds.union(x - half, y - half, x + half, y + half);
                }
            }
        }
        return bounds == null ? new RectF() : bounds;
    }

    private static byte[] encode(List<EntryList> paths) {
        return new Gson().toJson(paths, STROKES).getBytes(StandardCharsets.UTF_8);
    }

    private static List<EntryList> decode(byte[] data) {
        return new Gson().fromJson(new String(data, StandardCharsets.UTF_8), STROKES);
    }

    /**
     * Erases the strokes as one step of the presenter.
     */
    private void erase(List<StrokeSegment> strokes) {
        Set<StrokeSegment> erased = new LinkedHashSet<>(strokes);
        for (StrokeSegment stroke : erased) {
            stroke.erased = true;
        }
        presenter().eraseStrokes(erased);
    }

    /**
     * Adds the paths as new strokes and has the view draw them.
     */
    private List<StrokeSegment> add(List<EntryList> paths) {
        GraffitiPresenter presenter = presenter();
        int first = presenter.getStrokes().size();
        List<StrokeSegment> added = new ArrayList<>();
        for (EntryList path : paths) {
            added.add(presenter.getStrokes().get(presenter.addStroke(path)));
        }
        presenter.appendStrokesFrom(first);
        view.invalidateView(true);
        return added;
    }

    private boolean copy() {
        copyData = selected.isEmpty() ? null : encode(paths(selected));
        return copyData != null;
    }

    private boolean delete() {
        if (selected.isEmpty()) {
            return false;
        }
        erase(selected);
        selected.clear();
        return true;
    }

    /**
     * Adds the copied strokes centred on the paste location and selects them.
     */
    private boolean paste() {
        List<EntryList> paths = copyData == null ? null : decode(copyData);
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        RectF from = bounds(paths);
        float dx = (pasteX - from.centerX()) / scale();
        float dy = (pasteY - from.centerY()) / scale();
        for (EntryList path : paths) {
            for (PathPoint point : path.entries) {
                point.posX += dx;
                point.posY += dy;
            }
        }
        List<StrokeSegment> added = add(paths);
        selectPath.reset();
        selectPath.addRect(bounds(paths), Path.Direction.CW);
        select(added);
        return true;
    }

    @Override
    public boolean doSelectAction(int action) {
        switch (action) {
            case ACTION_COPY:
            case ACTION_DUPLICATE:
                return copy();
            case ACTION_CUT:
                return copy() && delete();
            case ACTION_DELETE:
            case ACTION_DELECT_WITHOUT_MARK:
                return delete();
            case ACTION_PASTE:
                return paste();
            default:
                // selecting, moving, scaling and rotating are not one-shot actions
                return false;
        }
    }

    @Override
    public void setSelectedColor(int color) {
        if (selected.isEmpty()) {
            return;
        }
        List<EntryList> paths = decode(encode(paths(selected)));
        for (EntryList path : paths) {
            path.getHeader().length = color;
            // palette index and alpha are worked out again from the colour when the strokes are saved
            path.getHeader().anchor = -1;
            path.getHeader().parentId = -1;
        }
        erase(selected);
        List<StrokeSegment> added = add(paths);
        selected.clear();
        selected.addAll(added);
    }

    @Override
    public void setSelectedColor(int color, int colorWithoutMark) {
        // without a mark pen every selected stroke takes the colour
        setSelectedColor(color);
    }

    @Override
    public int getSelectedColor() {
        int color = Color.BLACK;
        for (int i = 0; i < selected.size(); i++) {
            int strokeColor = selected.get(i).getPath().getHeader().length;
            if (i > 0 && strokeColor != color) {
                // mixed colours read as black, as with a selection of text elements
                return Color.BLACK;
            }
            color = strokeColor;
        }
        return color;
    }

    @Override
    public int getSelectedColorWithoutMark() {
        return getSelectedColor();
    }

    @Override
    public ArrayList<ArrayList<MotionEvent.PointerCoords>> getPathList() {
        ArrayList<ArrayList<MotionEvent.PointerCoords>> pathList = new ArrayList<>();
        float scale = scale();
        for (StrokeSegment stroke : selected) {
            ArrayList<MotionEvent.PointerCoords> coordsList = new ArrayList<>();
            for (PathPoint point : stroke.getPath().entries) {
                MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                coords.x = point.posX * scale;
                coords.y = point.posY * scale;
                coordsList.add(coords);
            }
            pathList.add(coordsList);
        }
        return pathList;
    }

    @Override
    public ArrayList<ArrayList<MotionEvent.PointerCoords>> getPathListWithoutMark() {
        return getPathList();
    }

    @Override
    public boolean getIsMarkPenOnly() {
        return false;
    }

    @Override
    public int getShapeSelectType() {
        return 0;
    }

    @Override
    public HnShapeEditInfo[] getShapePointAngles() {
        return null;
    }

    @Override
    public HnShapeType getShapeType() {
        return null;
    }

    @Override
    public float[] getEditPoints() {
        return null;
    }

    @Override
    public RectF getOriginRect() {
        return originRect;
    }

    @Override
    public void setOriginRect(RectF originRect) {
        this.originRect = originRect;
    }

    @Override
    public RectF getRectF() {
        return rectF;
    }

    @Override
    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    @Override
    public byte[] getSelectInfo() {
        return copyData;
    }

    @Override
    public void setCopyData(byte[] copyData) {
        this.copyData = copyData;
    }

    @Override
    public void setPasteLocation(float x, float y) {
        pasteX = x;
        pasteY = y;
    }

    @Override
    public void setOffset(PointF pointF) {
        offset = pointF;
    }

    @Override
    public PointF getOffset() {
        return offset;
    }

    @Override
    public void clear() {
        selected.clear();
        selectPath.reset();
        originRect = new RectF();
        rectF = new RectF();
        drawingLasso = false;
    }

    @Override
    public float getRotateAngle() {
        return rotateAngle;
    }

    @Override
    public void setRotateAngle(float angle) {
        rotateAngle = angle;
    }

    @Override
    public void setScaleRatio(float ratio) {
        scaleRatio = ratio;
    }

    @Override
    public float getScaleRatio() {
        return scaleRatio;
    }

    @Override
    public void setSelectPath(Path selectPath) {
        this.selectPath.set(selectPath);
    }

    @Override
    public Path getSelectPath() {
        return selectPath;
    }

    @Override
    public void finishSelect() {
        selectPath.close();
    }

    @Override
    public void fontStartNai(int beautifyStage, Context context) {
        // no font beautifying in this engine
    }

    @Override
    public void fontStartNbi(String parentPath, Context context, String scriptKey) {
        // no font beautifying in this engine
    }

    @Override
    public void fontEditFinish(boolean needSave) {
        // no font beautifying in this engine
    }

    @Override
    public void fontRestore() {
        // no font beautifying in this engine
    }

    @Override
    public void fontDoBeautify() {
        // no font beautifying in this engine
    }

    @Override
    public void setCurScaleLimit(boolean needLimit, Map<Integer, Float[]> pathMap) {
        // the selection is not scaled in this engine
    }

    @Override
    public void setScaleSizeLimit(boolean needLimitScale, PointF min, PointF max) {
        // the selection is not scaled in this engine
    }

    @Override
    public void enableTile(boolean isOpen) {
        // strokes are not drawn in tiles in this engine
    }
}
