/*
 * Holds a select type, a byte array of handwriting data and a position. Type and data are fixed at
 * construction, and only the position can be replaced later.
 */
package com.hihonor.penkit.impl.note.select;

import sticker.model.ElementPosition;

/**
 * 手写选择数据的快照，数据以byte数组保存
 */
public class SelectSnapshot {
    private int selectType;
    private byte[] data;
    private ElementPosition position;

    public SelectSnapshot(int selectType, byte[] data, ElementPosition position) {
        this.selectType = selectType;
        // The array reference is stored as passed, so the caller and getData share one array.
        this.data = data;
        this.position = position;
    }

    public int getSelectType() {
        return selectType;
    }

    public byte[] getData() {
        return data;
    }

    public ElementPosition getPosition() {
        return position;
    }

    public void setPosition(ElementPosition position) {
        this.position = position;
    }
}
