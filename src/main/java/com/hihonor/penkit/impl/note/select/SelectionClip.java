/*
 * Carries one selection from selecting to pasting as a Gson bean: a sticker template, a position,
 * a handwriting snapshot and a recorded touch path. Every field has a getter and setter and no
 * default, so any field that is never set stays null.
 */
package com.hihonor.penkit.impl.note.select;

import com.google.gson.annotations.SerializedName;

import sticker.model.ElementPosition;
import sticker.model.StickerTemplate;

/**
 * 选择的数据，从选择到粘贴
 */
public class SelectionClip {

    /**
     * SerializedName fixes each JSON key, so a Java field can be renamed without changing the
     * serialized key.
     */
    @SerializedName("elementLayer")
    private StickerTemplate elementLayer;

    @SerializedName("position")
    private ElementPosition position;

    /**
     * The nested SelectSnapshot is serialized with the clip, including its type, byte data and
     * position.
     */
    @SerializedName("handWritingData")
    private SelectSnapshot handWritingData;

    @SerializedName("touchPath")
    private RecordedPath touchPath;


    public StickerTemplate getElementLayerBean() {
        return elementLayer;
    }

    public ElementPosition getPosition() {
        return position;
    }

    public SelectSnapshot getHandWritingDataBean() {
        return handWritingData;
    }

    public RecordedPath getTouchPath() {
        return touchPath;
    }

    public void setElementLayerBean(StickerTemplate elementLayer) {
        this.elementLayer = elementLayer;
    }

    public void setHandWritingDataBean(SelectSnapshot snapshot) {
        this.handWritingData = snapshot;
    }

    public void setPosition(ElementPosition position) {
        this.position = position;
    }

    public void setTouchPath(RecordedPath touchPath) {
        this.touchPath = touchPath;
    }
}
