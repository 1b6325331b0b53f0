/*
 * Models one sticker element as Gson maps it: a type code, a uuid, an ordering weight, a position,
 * text content and size, top and changed flags, and a list of CacheItem attachments. The copy
 * constructor gives the copy its own ElementPosition and its own attachment list of newly built
 * CacheItem objects, so edits to those do not reach the source. equals compares nearly every
 * field, so callers can tell whether an element differs from another state.
 */
package sticker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import beltanix.CacheItem;

/**
 * 元素可以有很多种，比如：文本、图片，所以如果类型不同，数据也有所不同
 */
public class StickerElement {
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one, so an element
     * with this default still sorts above any negative weight.
     */
    @SerializedName(value = "sortWeight")
    private float sortWeight = Float.MIN_VALUE;

    /**
     * These initial values apply to JSON lacking the keys, because Gson builds the object through
     * the no-argument constructor.
     */
    @SerializedName(value = "description")
    private String description = "";
    @SerializedName(value = "textSize")
    private float textSize = 41.28F;
    @SerializedName(value = "is_top")
    private boolean isTop = false;
    @SerializedName(value = "is_changed")
    private boolean isChanged = false;

    @SerializedName(value = "uuid")
    private String uuid;
    @SerializedName(value = "type")
    private int type;
    @SerializedName(value = "positionBean")
    private ElementPosition positionBean;
    @SerializedName(value = "content")
    private String content;
    @SerializedName(value = "data1")
    private String data1;
    @SerializedName(value = "data2")
    private String data2; 
    @SerializedName(value = "data3")
    private String data3;
    @SerializedName(value = "attachData")
    private List<CacheItem> attachData;

    public boolean isChanged() {
        return this.isChanged;
    }

    public float getSortWeight() {
        return sortWeight;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescription( String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public float getTextSize() {
        return textSize;
    }
    /**
     * textSize goes through Objects.equals on boxed Floats, which, like Float.compare, treats NaN
     * as equal to itself and 0.0 as different from -0.0; attachment lists are compared element by
     * element.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StickerElement that = (StickerElement) o;
        return type == that.type &&
                Float.compare(that.sortWeight, sortWeight) == 0 &&
                Objects.equals(uuid, that.uuid) &&
                Objects.equals(positionBean, that.positionBean) &&
                Objects.equals(content, that.content) &&
                Objects.equals(description, that.description) &&
                Objects.equals(attachData, that.attachData) &&
                Objects.equals(textSize, that.textSize) &&
                Objects.equals(data1, that.data1) &&
                Objects.equals(data2, that.data2) &&
                Objects.equals(data3, that.data3) &&
                isTop == that.isTop&&
                isChanged ==that.isChanged;
    }

    public void setAttachData(List<CacheItem> attachData) {
        this.attachData = attachData;
    }

    /**
     * Returns null for a missing list or an index outside 0..size-1 instead of throwing.
     */
    public CacheItem getAttachment(int index) {
        if (attachData == null || attachData.size() <= index || index < 0) {
            return null;
        }
        return attachData.get(index);
    }

    public int getType() {
        return type;
    }

    /**
     * Hashes a subset of the fields equals checks (content and both flags are left out), which
     * keeps equal objects hashing equally.
     */
    @Override
    public int hashCode() {
        return Objects.hash(type, uuid, sortWeight, positionBean, description, attachData,textSize, data1, data2, data3);
    }

    public String getDescription() {
        return description;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CacheItem> getAttachData() {
        return attachData;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Points every existing attachment at the given directory; does nothing when there are none.
     */
    public void setAttachmentsData(String directory) {
        if (attachData != null && !attachData.isEmpty()) {
            for (CacheItem item : attachData) {
                item.setDirectory(directory);
            }
        }
    }

    /**
     * Appends rather than replaces, creating the list on first use.
     */
    public void setImageData(CacheItem cacheItem) {
        if (attachData == null) {
            attachData = new ArrayList<>();
        }
        attachData.add(cacheItem);
    }

    public void setPositionBean(ElementPosition positionBean) {
        this.positionBean = positionBean;
    }

    public void setChanged(boolean changedUI) {
        this.isChanged = changedUI;
    }

    public String getUuid() {
        return uuid;
    }

    public void setSortWeight(float sortWeight) {
        this.sortWeight = sortWeight;
    }

    public ElementPosition getPositionBean() {
        return positionBean;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * The source must have a position, because the ElementPosition copy constructor reads its
     * fields directly.
     */
    public StickerElement(StickerElement source) {
        this.uuid = source.uuid;
        this.type = source.type;
        this.sortWeight = source.sortWeight;
        this.positionBean = new ElementPosition(source.positionBean);
        this.content = source.content;
        this.description = source.description;
        this.textSize = source.textSize;
        this.isTop = source.isTop;
        this.isChanged = source.isChanged;
        this.data1 = source.data1;
        this.data2 = source.data2;
        this.data3 = source.data3;
        // The copy always has a list, empty when the source had none.
        this.attachData = new ArrayList<>();
        if(source.attachData != null){
            for (CacheItem item : source.attachData) {
                // Each attachment is rebuilt from its uuid, resolved path and directory.
                CacheItem copyItem = new CacheItem(item.getUuid(),item.resolvePath(),item.getDirectory());
                attachData.add(copyItem);
            }
        }
    }

    public StickerElement() {
    }

}
