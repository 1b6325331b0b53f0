/*
 * Names the eight edge and corner handles of a crop frame, plus the crop area, the image and no
 * hit, each with a fixed integer index; the side tests below group each corner with the two edges
 * it moves.
 */
package com.hihonor.penkit.impl.note.element.view.image.clip;

/**
 * 裁剪的类型
 */
public enum ClipHandle {
    /**
     * 左
     */
    LEFT(0),
    /**
     * 左上
     */
    LEFT_TOP(1),
    /**
     * 上
     */
    TOP(2),
    /**
     * 右上
     */
    RIGHT_TOP(3),
    /**
     * 右
     */
    RIGHT(4),
    /**
     * 右下
     */
    RIGHT_BOTTOM(5),
    /**
     * 下
     */
    BOTTOM(6),
    /**
     * 左下
     */
    LEFT_BOTTOM(7),
    /**
     * 裁剪
     */
    CLIP(8),
    /**
     * 图片
     */
    IMAGE(9),
    /**
     * 无
     */
    NONE(10);

    /**
     * The indices run 0 to 10 in declaration order, so each matches the constant's ordinal.
     */
    private final int mIndex;

    ClipHandle(int index) {
        mIndex = index;
    }

    /**
     * 通过枚举值
     *
     * @param idx 枚举值
     * @return 枚举类型
     */
    public static ClipHandle fromIndex(int idx) {
        // Scans the constants one by one; an index outside 0 to 10, such as 11 or -1, falls
        // through to null.
        for (ClipHandle e : values()) {
            if (idx == e.mIndex) {
                return e;
            }
        }

        return null;
    }

    /**
     * 是否是右边界
     *
     * @return 是否是右边界
     */
    public boolean isRightHandle() {
        // A corner counts for both of its sides, so RIGHT_TOP passes this check and the top check.
        return equals(RIGHT) || equals(RIGHT_BOTTOM) || equals(RIGHT_TOP);
    }

    public boolean isTopHandle() {
        return equals(TOP) || equals(LEFT_TOP) || equals(RIGHT_TOP);
    }

    public int getIndex() {
        return mIndex;
    }

    public boolean isBottomHandle() {
        return equals(BOTTOM) || equals(LEFT_BOTTOM) || equals(RIGHT_BOTTOM);
    }

    public boolean isLeftHandle() {
        return equals(LEFT) || equals(LEFT_BOTTOM) || equals(LEFT_TOP);
    }

}
