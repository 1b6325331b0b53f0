/*
 * Top-level Gson model of a sticker: a version string and an ordered element list.
 */
package sticker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StickerTemplate {
    @SerializedName(value = "version")
    private String version;
    @SerializedName(value = "elements")
    private List<StickerElement> elements;

    /**
     * Deep-copies every element and drops null entries, so [e1, null, e2] copies to two elements;
     * a null list stays null rather than becoming empty.
     */
    public StickerTemplate copy() {
        StickerTemplate template = new StickerTemplate();
        template.version = this.getVersion();
        List<StickerElement> elementList = new ArrayList<>();
        for(StickerElement element : elements != null ? elements : new ArrayList<StickerElement>()) {
            if(element == null) {
                continue;
            }
            elementList.add(new StickerElement(element));
        }
        template.elements = elements != null ? elementList : null;
        return template;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through.
     */
    public StickerTemplate(List<StickerElement> elements) {
        this.elements = elements;
    }

    public List<StickerElement> getElements() {
        return elements;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public StickerTemplate() {
    }
}
