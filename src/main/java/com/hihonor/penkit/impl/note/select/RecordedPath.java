/*
 * A Path that mirrors each moveTo and lineTo call in a list of point actions, which JSON
 * serialization reads under the name actions. The list constructor replays those actions into the
 * native path. Offset, transform, set and reset apply the same change to the list so both stay in
 * step. Only moveTo and lineTo are recorded.
 */
package com.hihonor.penkit.impl.note.select;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录moveTo/lineTo操作的Path，
 * 支持json序列化
 */
public class RecordedPath extends Path {
    @SerializedName("actions")
    private final List<PathAction> actions = new ArrayList<>();

    public RecordedPath() {
    }

    /**
     * Deep-copies the actions so that transforming the copy does not move the source's points.
     */
    public RecordedPath(RecordedPath src) {
        super(src);
        copyActions(src.actions);
    }

    /**
     * Adds the given action objects themselves rather than copies, then replays them.
     */
    public RecordedPath(List<PathAction> actions) {
        this.actions.addAll(actions);
        rebuildPath();
    }

    private void copyActions(List<PathAction> source) {
        actions.clear();
        if (source == null || source.isEmpty()) {
            return;
        }
        for (PathAction act : source) {
            actions.add(new PathAction(act));
        }
    }

    private void rebuildPath() {
        if (actions.isEmpty()) {
            super.reset();
            return;
        }
        // Replays through super so the actions are not recorded a second time.
        for (PathAction act : actions) {
            if (act.getType().equals(PathAction.PathActionType.MOVE_TO)) {
                super.moveTo(act.getX(), act.getY());
            } else if (act.getType().equals(PathAction.PathActionType.LINE_TO)) {
                super.lineTo(act.getX(), act.getY());
            }
        }
        // The rebuilt path is always closed, even if the recorded one was left open.
        super.close();
    }


    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        actions.add(new PathAction(x, y, PathAction.PathActionType.LINE_TO));
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        actions.add(new PathAction(x, y, PathAction.PathActionType.MOVE_TO));
    }

    @Override
    public void offset(float dx, float dy) {
        super.offset(dx, dy);
        for (PathAction act : actions) {
            act.offset(dx, dy);
        }
    }

    @Override
    public void reset() {
        super.reset();
        actions.clear();
    }

    @Override
    public void set(Path src) {
        super.set(src);
        if (src instanceof RecordedPath) {
            copyActions(((RecordedPath) src).actions);
        } else {
            actions.clear();
        }
    }

    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);
        for (PathAction oldAction : actions) {
            oldAction.transform(matrix);
        }
    }


    public static class PathAction {
        enum PathActionType {
            LINE_TO, MOVE_TO
        }

        private final PathActionType type;
        private final PointF point = new PointF();

        public PathAction(PathAction src) {
            point.set(src.point);
            type = src.type;
        }

        public PathAction(float x, float y, PathActionType type) {
            this.point.set(x, y);
            this.type = type;
        }

        public void offset(float dx, float dy) {
            point.offset(dx, dy);
        }

        /**
         * Maps the point through the matrix in place, so a scale of 2 turns (3,4) into (6,8).
         */
        public void transform(Matrix matrix) {
            float[] mid = new float[2];
            mid[0] = this.point.x;
            mid[1] = this.point.y;
            matrix.mapPoints(mid);
            point.set(mid[0], mid[1]);
        }

        public PathActionType getType() {
            return type;
        }

        public float getY() {
            return point.y;
        }

        public float getX() {
            return point.x;
        }
    }
}
