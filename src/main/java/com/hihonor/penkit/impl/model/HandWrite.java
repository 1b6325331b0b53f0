/*
 * Mutable bean pairing a package name with drawing information, each read and written through
 * plain accessors.
 */
package com.hihonor.penkit.impl.model;

/**
 * 手写模型
 *
 */

public class HandWrite {
    private String packageName;
    /**
     * Held as a single string, stored as given, and null until setDrawInfos runs.
     */
    private String drawInfos;

    public String getDrawInfos() {
        return drawInfos;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setDrawInfos(String drawInfos) {
        this.drawInfos = drawInfos;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
