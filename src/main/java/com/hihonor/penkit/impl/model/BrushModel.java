/*
 * Mutable bean holding a package name, stroke type and pen width, each read and written through
 * plain accessors with no checks.
 */
package com.hihonor.penkit.impl.model;

/**
 * 笔的模型
 *
 */

public class BrushModel {
    private String packageName;
    /**
     * Until set, the two ints read zero and the name reads null.
     */
    private int strokeType;
    private int penWidth;

    public String getPackageName() {
        return packageName;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public int getStrokeType() {
        return strokeType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPenWidth(int penWidth) {
        this.penWidth = penWidth;
    }

    public void setStrokeType(int strokeType) {
        this.strokeType = strokeType;
    }
}
