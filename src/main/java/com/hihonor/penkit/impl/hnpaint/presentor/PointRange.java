package com.hihonor.penkit.impl.hnpaint.presentor;

/**
 * The header of a stroke file: its tag, version, width and height.
 */
public class PointRange {
    /**
     * The fields have package access, so classes in this package can change them after
     * construction; elsewhere only the getters reach them.
     */
    String tag;

    int version;

    int width;

    int height;

    public PointRange(String tag, int version, int width, int height) {
        this.tag = tag;
        this.version = version;
        this.width = width;
        this.height = height;
    }

    public String getTag() {
        return tag;
    }

    public int getVersion() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
