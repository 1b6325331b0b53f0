/*
 * Predicts one point past the end of a stroke. It takes the last point and the nearest earlier
 * point that differs from it by more than 0.01 in x or y. It then places a new point further along
 * that line, appends it to the list and returns it. It returns null for fewer than two points,
 * when squaredDistanceTo between the last two points exceeds 100, or when no earlier point
 * differs.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

import evretro.PathPoint;

import java.util.List;

/**
 * PointPredictor
 *
 */
public class PointPredictor {

    /**
     * constructor
     */
    public PointPredictor() {
    }

    /**
     * extrapolate Point
     *
     * @param points
     * @return PathPoint
     */
    public PathPoint extrapolatePoint(List<PathPoint> points) {
        PathPoint extrapolatePoint = null;
        if (points == null || points.size() < 2) {
            return extrapolatePoint;
        }

        // 100 serves both as the cut-off for the last step and as the squared length of the
        // predicted step.
        final double distance = 100f;
        PathPoint lastPoint = points.get(points.size() - 1);
        int index = points.size() - 2;
        if (index < 0 || index >= points.size()) {
            return extrapolatePoint;
        }
        PathPoint secondLastPoint = points.get(index);
        // A last step larger than the cut-off gives no prediction.
        if (lastPoint.squaredDistanceTo(secondLastPoint) > distance) {
            return null;
        }
        double limit = 0.01;
        double deltaX = 0f;
        double deltaY = 0f;
        // Walks back past repeated or nearly equal samples; if none differs, both deltas stay
        // within the limit and null is returned.
        for (int i = index; i >= 0; i--) {
            secondLastPoint = points.get(i);
            deltaX = Math.abs(lastPoint.posX - secondLastPoint.posX);
            deltaY = Math.abs(lastPoint.posY - secondLastPoint.posY);
            if (deltaX > limit || deltaY > limit) {
                break;
            }
        }
        // When x differs, the step is taken along x and y follows from the slope. For example,
        // last (3,4) and earlier (0,0), with squaredDistanceTo giving 25, give an x step of
        // sqrt(100 * 9 / 25) = 6 and the point (9,12).
        if (deltaX > limit) {
            double yDistance = lastPoint.posY - secondLastPoint.posY;
            double xDistance = lastPoint.posX - secondLastPoint.posX;
            double totalDistance = lastPoint.squaredDistanceTo(secondLastPoint);

            double extrapolateXDistance = Math
                    .sqrt(distance * (lastPoint.posX - secondLastPoint.posX) * (lastPoint.posX - secondLastPoint.posX) / totalDistance);
            double extrapolateX;
            if (lastPoint.posX > secondLastPoint.posX) {
                extrapolateX = lastPoint.posX + extrapolateXDistance;
            } else {
                extrapolateX = lastPoint.posX - extrapolateXDistance;
            }
            double extrapolateY = (yDistance / xDistance) * (extrapolateX - lastPoint.posX) + lastPoint.posY;
            extrapolatePoint = new PathPoint((float) extrapolateX, (float) extrapolateY);
            points.add(extrapolatePoint);
            return extrapolatePoint;
        } else if (deltaY > limit) {
            double yDistance = lastPoint.posY - secondLastPoint.posY;
            double xDistance = lastPoint.posX - secondLastPoint.posX;
            double totalDistance = lastPoint.squaredDistanceTo(secondLastPoint);

            double extrapolateYDistance = Math
                    .sqrt(distance * (lastPoint.posY - secondLastPoint.posY) * (lastPoint.posY - secondLastPoint.posY) / totalDistance);
            double extrapolateY;
            if (lastPoint.posY > secondLastPoint.posY) {
                extrapolateY = lastPoint.posY + extrapolateYDistance;
            } else {
                extrapolateY = lastPoint.posY - extrapolateYDistance;
            }
            double extrapolateX = (xDistance / yDistance) * (extrapolateY - lastPoint.posY) + lastPoint.posX;
            extrapolatePoint = new PathPoint((float) extrapolateX, (float) extrapolateY);
            // Appended here as well, then returned by the final statement.
            points.add(extrapolatePoint);
        }

        return extrapolatePoint;
    }
}
