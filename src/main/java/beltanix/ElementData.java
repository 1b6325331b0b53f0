/*
 * Holds a name, a path and a StickerHelper layer for one element record, with plain setters, a
 * copy that duplicates the layer through its own copy(), and a builder for timestamped file names.
 */
package beltanix;

import sticker.model.StickerHelper;

public class ElementData {

    private String name;

    private String path;

    private StickerHelper layer;

    public ElementData(String name, String path, StickerHelper layer)
    {
        this.name = name;
        this.path = path;
        this.layer = layer;
    }

    public ElementData()
    {
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds fileId_millis_element.json, so fileId "p1" at time 1700 gives "p1_1700_element.json".
     * The 16 is only a starting capacity, and the buffer grows as needed.
     */
    public String generateFileName(CharSequence fileId) {
        return new StringBuffer(16).append(fileId).append("_")
                .append(System.currentTimeMillis()).append("_")
                .append("element.json").toString();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public StickerHelper getLayer() {
        return layer;
    }

    public ElementData copy() {
        ElementData copyData = new ElementData();
        copyData.name = name;
        copyData.path = path;
        // A null layer stays null in the copy; otherwise the copy gets the layer's own copy, not
        // the same object.
        if(layer != null)
        {
            copyData.layer = layer.copy();
        }
        return copyData;
    }

    public String getName() {
        return name;
    }

    public void setElements(StickerHelper layer) {
        this.layer = layer;
    }

    public String getPath() {
        return path;
    }
}
