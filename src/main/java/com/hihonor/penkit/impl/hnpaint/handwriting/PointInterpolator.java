/*
 * Turns a stream of pen positions into a dense run of points and sends each one to the presenter's
 * eraseAt. onDown only records the start. Each onMove or onUp fills integer steps between the
 * previous and the new position along whichever axis changed more, then appends the new position
 * and makes it the previous one. Without an earlier onDown nothing is produced.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

import com.hihonor.penkit.impl.hnpaint.presentor.GraffitiPresenter;

import java.util.LinkedList;
import java.util.List;

import evretro.PathPoint;

/**
 * Fills the gaps between consecutive touch points and passes every point to the presenter for erasing.
 */
public class PointInterpolator {
    private GraffitiPresenter presenter;

    private PathPoint lastPoint = null;

    public PointInterpolator(GraffitiPresenter presenter) {
        this.presenter = presenter;
    }

    private void notifyPoints(List<PathPoint> points, int index) {
        if (this.presenter != null) {
            int count = points.size();
            PathPoint point;
            int i = 0;
            while (i < count) {
                point = points.get(i);
                presenter.eraseAt(point, index);
                i++;
            }
        }
    }

    /**
     * Returns the line's y at x = 0, that is y1 minus slope times x1.
     */
    private double intercept(float x1, float y1, float x2, float y2) {
        return -(y2 - y1) * x1 / (x2 - x1) + y1;
    }

    private void interpolate(PathPoint point, int index) {
        LinkedList<PathPoint> interpolated;
        if (point != null && this.lastPoint != null) {
            interpolated = new LinkedList<PathPoint>();
            // Steps along x only when x changes by more than a tiny amount and at least as much as
            // y; otherwise it steps along y, which also keeps the slope's division away from a
            // zero x change.
            if (Math.abs(this.lastPoint.posX - point.posX) > 0.0000001f
                    && Math.abs(this.lastPoint.posX - point.posX) >= Math.abs(this.lastPoint.posY - point.posY)) {
                double slope = this.slope(lastPoint.posX, lastPoint.posY, point.posX, point.posY);
                double b = intercept(lastPoint.posX, lastPoint.posY, point.posX, point.posY);

                // Example: from (0.5, 1) to (3.2, 2) the truncated range 0..3 yields points at x =
                // 0, 1 and 2 on the line through both positions; the range is put in ascending
                // order, so points come out low to high whatever the direction of motion.
                int from = (int) (this.lastPoint.posX);
                int to = (int) (point.posX);
                PathPoint interPoint;
                if (from > to) {
                    int t = to;
                    to = from;
                    from = t;
                }
                while (from < to) {
                    interPoint = new PathPoint(from, this.evaluate(from, slope, b));
                    interpolated.add(interPoint);
                    from++;
                }
            } else {
                int smallX = (int) (this.lastPoint.posY);
                int bigX = (int) (point.posY);

                if (smallX > bigX) {
                    int t = smallX;
                    smallX = bigX;
                    bigX = t;
                }

                // Each step fixes y and finds x by linear interpolation; when both y values
                // truncate to the same integer the loop is empty, so a zero y change is never
                // divided by.
                while (smallX < bigX) {
                    interpolated.add(new PathPoint(lastPoint.posX + (smallX - lastPoint.posY)
                            * (point.posX - lastPoint.posX) / (point.posY - lastPoint.posY), smallX));
                    smallX++;
                }
            }
            interpolated.add(point);
            notifyPoints(interpolated, index);
            lastPoint = point;
        }
    }

    private double slope(float x1, float y1, float x2, float y2) {
        return (y2 - y1) / (x2 - x1);
    }

    private float evaluate(float x, double slope, double b) {
        return (float) (slope * x + b);
    }

    public void onMove(PathPoint point, int index) {
        this.interpolate(point, index);
    }

    public void onUp(PathPoint point, int index) {
        this.interpolate(point, index);
    }

    public void onDown(PathPoint point) {
        this.lastPoint = point;
    }
}
