/*
 * Mutable holder for the geometry of a shape being edited: a rotation angle, a flat point array, a
 * radius, an arc's start and sweep angles, and a text anchor. Each setter stores its argument as
 * given, and each getter returns it. Floats stay 0 and objects stay null until set.
 */
package com.hihonor.featurelayer.sharedfeature.note.shape;

import android.graphics.PointF;

public class HnShapeEditInfo {
    private float angle;

    /**
     * The array reference is stored and returned without copying, so a caller's later edits to it
     * show up here.
     */
    private float[] points;

    private float radius;

    private float startAngle;

    private float sweepAngle;

    /**
     * The PointF is shared with the caller, not copied.
     */
    private PointF textLocation;

    public float getAngle() {
        return this.angle;
    }

    public float[] getPoints() {
        return this.points;
    }

    public float getRadius() {
        return this.radius;
    }

    public float getStartAngle() {
        return this.startAngle;
    }

    public float getSweepAngle() {
        return this.sweepAngle;
    }

    public PointF getTextLocation() {
        return this.textLocation;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public void setTextLocation(PointF textLocation) {
        this.textLocation = textLocation;
    }
}
