/*
 * Carries one recognized stylus gesture: an int type code from GestureType, a center point, a Path
 * and a result string. All four are set once in the constructor and only read back through
 * getters.
 */
package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * GestureResult
 *
 */
public class GestureResult {
    private PointF centerPoint;
    private String result;
    private Path path;
    private int type;

    /**
     * GestureResult
     *
     * @param type 类型
     * @param centerPoint 中心点
     * @param path 当前路径
     * @param result 结果
     */
    public GestureResult(int type, PointF centerPoint, Path path, String result) {
        // The Path and PointF are stored as given, not copied, so later changes the caller makes
        // to them show through the getters.
        this.type = type;
        this.path = path;
        this.centerPoint = centerPoint;
        this.result = result;
    }

    /**
     * 获取手势绘制中心点.
     *
     * @return 手势绘制中心点.
     */
    public PointF getCenterPoint() {
        return centerPoint;
    }

    /**
     * 获取手势涉及的路径.
     *
     * @return 手势涉及的路径.
     */
    public Path getPath() {
        return path;
    }

    /**
     * 获取手势识别结果.
     *
     * @return 手势操作结果.
     */
    public String getResult() {
        return result;
    }

    /**
     * 获取手势类型.
     *
     * @return 手势类型.
     */
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // The result is wrapped in single quotes so an empty result stays visible, e.g. result=''.
        return "GestureResult{" + "type=" + type + ", path=" + path
                + ", centerPoint=" + centerPoint + ", result='" + result + '\'' + '}';
    }

    /**
     * 隔空手势类型
     *
     */
    public static class GestureType {
        /**
         * The codes cover 0 through 10 with no gaps or repeats but are not declared in numeric
         * order, so a new code must be checked against all eleven.
         */
        public static final int UNKNOWN = 0;
        public static final int INSERT_SPACE_LINE_UP = 4;
        public static final int INSERT_TEXT_LINE_UP = 6;
        public static final int INSERT_TEXT_LINE_DOWN = 5;
        public static final int INSERT_SPACE_LINE_DOWN = 3;
        public static final int ERASER_RECT = 1;
        public static final int KEY_ENTER = 7;
        public static final int KEY_TAB = 8;
        public static final int SELECT_RECT = 9;
        public static final int SELECT_CIRCLE = 2;
        public static final int SELECT_LINE = 10;
    }
}
