/*
 * Holds the data for one pen stroke: a down point, a list of move points and an up point, plus the
 * pen's color, type and width. Each value is filled in through its own setter and read back by the
 * matching getter. No setter checks its argument, so nulls and any numbers are kept as given, and
 * fields never set stay null or zero.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.util.Log;
import android.view.MotionEvent;

import java.io.Serializable;
import java.util.List;

/**
 * StrokePath
 *
 */
public class StrokePath implements Serializable {
    private static final String TAG = "StrokePath";
    /**
     * The down and up points are held outside the move list, and nothing here adds them to it, so
     * a caller that needs every point must combine all three getters.
     */
    private MotionEvent.PointerCoords mDownPoint;

    private MotionEvent.PointerCoords mUpPoint;

    private List<MotionEvent.PointerCoords> mMovePoints;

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
        // The list is stored by reference, not copied, so later edits to the caller's list also
        // change this stroke.
        mMovePoints = movePoints;
    }

    /**
     * setPenColor
     *
     * @param penColor 画笔颜色
     */
    public void setPenColor(int penColor) {
        mPenColor = penColor;
        // Only the setter name is logged, not the value, so the log shows that a color was set but
        // not which one.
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
}
