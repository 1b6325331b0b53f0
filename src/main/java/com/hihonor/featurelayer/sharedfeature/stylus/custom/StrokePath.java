/*
 * Holds one pen stroke: its pen color, type and width, and the down point, move points and up
 * point as MotionEvent.PointerCoords. The pen fields go through default Java serialization. The
 * points are transient, so writeObject and readObject write and read them by hand through
 * writePoint and readPoint. Both sides must keep the same order: default fields, down point, up
 * point, move count, then each move point.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * StrokePath
 *
 */
public class StrokePath implements Serializable {
    private static final String TAG = "StrokePath";
    /**
     * Highest axis index that writePoint scans, so it checks axes 0 through 63 of each point.
     */
    private static final int MAX_AXIS = 63;

    /**
     * Transient like the other point fields, so defaultWriteObject skips it and writeObject stores
     * it instead.
     */
    private transient MotionEvent.PointerCoords mDownPoint;

    private transient MotionEvent.PointerCoords mUpPoint;

    private transient List<MotionEvent.PointerCoords> mMovePoints;

    private int mPenColor;

    private int mPenType;

    private float mPenWidth;

    /**
     * getDownPoint
     *
     * @return PointerCoords
     */
    public MotionEvent.PointerCoords getDownPoint() {
        return mDownPoint;
    }


    /**
     * getMovePoints
     *
     * @return List
     */
    public List<MotionEvent.PointerCoords> getMovePoints() {
        return mMovePoints;
    }

    /**
     * getPenColor
     *
     * @return int
     */
    public int getPenColor() {
        return mPenColor;
    }

    /**
     * getPenType
     *
     * @return int
     */
    public int getPenType() {
        return mPenType;
    }

    /**
     * getPenWidth
     *
     * @return float
     */
    public float getPenWidth() {
        return mPenWidth;
    }

    /**
     * getUpPoint
     *
     * @return PointerCoords
     */
    public MotionEvent.PointerCoords getUpPoint() {
        return mUpPoint;
    }

    /**
     * setDownPoint
     *
     * @param downPoint PointerCoords
     */
    public void setDownPoint(MotionEvent.PointerCoords downPoint) {
        mDownPoint = downPoint;
    }

    /**
     * setMovePoints
     *
     * @param movePoints List
     */
    public void setMovePoints(List<MotionEvent.PointerCoords> movePoints) {
        mMovePoints = movePoints;
    }

    /**
     * setPenColor
     *
     * @param penColor 画笔颜色
     */
    public void setPenColor(int penColor) {
        mPenColor = penColor;
        Log.d(TAG, "setPenColor");
    }

    /**
     * setPenType
     *
     * @param penType 画制类型
     */
    public void setPenType(int penType) {
        mPenType = penType;
        Log.d(TAG, "setPenType");
    }

    /**
     * setPenWidth
     *
     * @param penWidth 画笔宽度
     */
    public void setPenWidth(float penWidth) {
        mPenWidth = penWidth;
        Log.d(TAG, "setPenWidth");
    }

    /**
     * setUpPoint
     *
     * @param upPoint PointerCoords
     */
    public void setUpPoint(MotionEvent.PointerCoords upPoint) {
        mUpPoint = upPoint;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        writePoint(out, mDownPoint);
        writePoint(out, mUpPoint);
        // A count of -1 marks a null list, so readObject can rebuild null rather than an empty
        // list. An empty list writes 0.
        out.writeInt(mMovePoints == null ? -1 : mMovePoints.size());
        if (mMovePoints != null) {
            for (MotionEvent.PointerCoords point : mMovePoints) {
                writePoint(out, point);
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Must come first to match defaultWriteObject, since the hand-written point data follows
        // the default fields in the stream.
        in.defaultReadObject();
        mDownPoint = readPoint(in);
        mUpPoint = readPoint(in);
        int count = in.readInt();
        // On -1, mMovePoints is left null.
        if (count >= 0) {
            mMovePoints = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                mMovePoints.add(readPoint(in));
            }
        }
    }

    // PointerCoords is not serializable: a point is written as its axes that are set, and -1 after them
    private static void writePoint(ObjectOutputStream out, MotionEvent.PointerCoords point) throws IOException {
        // A false flag stands for a null point and is followed by nothing.
        out.writeBoolean(point != null);
        if (point == null) {
            return;
        }
        for (int axis = 0; axis <= MAX_AXIS; axis++) {
            float value = point.getAxisValue(axis);
            // Zero axes are skipped. They read back as 0 because a new PointerCoords starts at
            // zero. For example, x=10, y=0 and pressure=0.5 are written as true, 0, 10f, 2, 0.5f,
            // -1.
            if (value != 0) {
                out.writeInt(axis);
                out.writeFloat(value);
            }
        }
        out.writeInt(-1);
    }

    private static MotionEvent.PointerCoords readPoint(ObjectInputStream in) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        MotionEvent.PointerCoords point = new MotionEvent.PointerCoords();
        // Reads axis and value pairs until it meets the negative end marker written by writePoint.
        for (int axis = in.readInt(); axis >= 0; axis = in.readInt()) {
            point.setAxisValue(axis, in.readFloat());
        }
        return point;
    }
}
