package com.hihonor.featurelayer.sharedfeature.note.params;

/**
 * 图形变换的绘制模式
 */
public final class ShapeMode {
    /**
     * 一字型，默认模式
     */
    public static final int SHAPE_MODE_LINE = 1;

    /**
     * 一字箭头型
     */
    public static final int SHAPE_MODE_LINE_ARROW = 2;

    /**
     * 双向箭头型
     */
    public static final int SHAPE_MODE_LINE_DOUBLE_ARROW = 3;

    /**
     * 折线
     */
    public static final int SHAPE_MODE_FOLD_LINE = 4;

    /**
     * 抛物线
     */
    public static final int SHAPE_MODE_PARABOLA = 5;

    /**
     * 圆形
     */
    public static final int SHAPE_MODE_CIRCLE = 6;

    /**
     * 等腰三角形
     */
    public static final int SHAPE_MODE_ISOSCELES_TRIANGLE = 7;

    /**
     * 矩形
     */
    public static final int SHAPE_MODE_RECT = 8;

    /**
     * 五边形
     */
    public static final int SHAPE_MODE_PENTAGON = 9;

    /**
     * 五角星
     */
    public static final int SHAPE_MODE_STAR = 10;

}
