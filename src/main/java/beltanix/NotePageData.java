/*
 * Implements the PageData model for one note page. It keeps the page's own ids, size, direction,
 * mark and changed flag. Stroke content, entry id and path go to a TextBuffer; element id, path
 * and layer go to an ElementData; background content goes to an IdHolder. While a target part is
 * null, each getter routed to it returns null and each setter routed to it does nothing, so the
 * parts must be set first, by the four-argument constructor or the setters. copy() builds a new
 * page and copies each present part through that part's own copy().
 */
package beltanix;

import java.util.UUID;

import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import ralletra.TextBuffer;
import sticker.model.StickerHelper;

public class NotePageData implements ralletra.PageData {

    private String noteId;

    private String pageId;

    private int width;

    private int isMark;

    private boolean changed;

    private int height;

    private int direction;

    private ElementData elementData;

    private TextBuffer entData;

    private IdHolder idHolder;

    /**
     * Sets only the note id and the three parts. The page id starts as null, width, height,
     * direction and mark start at zero, and changed starts as false.
     */
    public NotePageData(String noteId, TextBuffer entData, ElementData elementData, IdHolder idHolder)
    {
        this.noteId = noteId;
        this.entData = entData;
        this.elementData = elementData;
        this.idHolder = idHolder;
    }

    public NotePageData()
    {
    }

    @Override
    public void setHeight(int height) {
        this.height=height;
    }

    @Override
    public Object getStrokeBuffer() {
        return entData != null ? entData.getContent() : null;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setChanged(boolean isChanged) {
        this.changed = isChanged;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setIsMark(int isMark) {
        this.isMark = isMark;
    }

    @Override
    public String getEntPath() {
       return entData != null ? entData.getPath() : null;
    }

    @Override
    public ralletra.PageData copy() {
        NotePageData copyPage = new NotePageData();
        copyPage.noteId = noteId;
        copyPage.pageId = pageId;
        copyPage.width = width;
        copyPage.height = height;
        copyPage.direction = direction;
        copyPage.isMark = isMark;
        copyPage.changed = changed;
        // Each part is copied only when present, so a missing part stays null in the copy, and the
        // copy's routed setters also do nothing.
        if(entData != null)
        {
            copyPage.entData = entData.copy();
        }
        if(elementData != null)
        {
            copyPage.elementData = elementData.copy();
        }
        if(idHolder != null)
        {
            copyPage.idHolder = idHolder.copy();
        }
        return copyPage;
    }

    @Override
    public StickerHelper getElementLayerInfo() {
        return elementData != null ? elementData.getLayer() : null;
    }

    @Override
    public Object copyContent() {
        // Returns the StrokeBuffer's clone() rather than the buffer itself. The content must be a
        // non-null StrokeBuffer, or the cast or the call throws.
        return entData != null ? ((StrokeBuffer)entData.getContent()).clone() : null;
    }

    @Override
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String getEntId() {
        return entData != null ? entData.getId() : null;
    }

    @Override
    public String getElementPath() {
        return elementData != null ? elementData.getPath() : null;
    }

    @Override
    public void setStrokeBuffer(Object content) {
        if(entData != null)
        {
            entData.setContent(content);
        }
    }

    @Override
    public String generateEntFileName(CharSequence fileId) {
        // Passes this page's current width and height into the file name, so set them before
        // generating the name.
        return entData != null ? entData.generateFileName(fileId, width, height) : null;
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setEntId(String text) {
        if(entData != null)
        {
            entData.setId(text);
        }
    }

    @Override
    public void setElementId(String name) {
        if(elementData != null)
        {
            // The element id is stored as the ElementData's name.
            elementData.setName(name);
        }
    }

    @Override
    public int getDirection() {
        return direction;
    }

    @Override
    public int getIsMark() {
        return isMark;
    }

    @Override
    public String getElementId() {
        return elementData != null ? elementData.getName() : null;
    }

    @Override
    public String getNoteId() {
        return noteId;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setElementData(ElementData elementData) {
        // Replaces the whole part, unlike the routed setters, which change fields of the existing
        // part.
        this.elementData = elementData;
    }

    @Override
    public void setElementLayerInfo(StickerHelper layer) {
        if(elementData != null)
        {
            elementData.setElements(layer);
        }
    }

    @Override
    public void setEntData(TextBuffer entData) {
        this.entData = entData;
    }

    @Override
    public void setBackgroundContent(String value) {
        if(idHolder != null)
        {
            idHolder.setValue(value);
        }
    }

    @Override
    public String newRandomKey() {
        // Uses a random UUID with each '-' replaced by '$', which gives a 36-character key with
        // four '$' separators; no page field affects it.
        return UUID.randomUUID().toString().replace("-","$");
    }

    @Override
    public String getBackgroundContent() {
        return idHolder != null ? idHolder.getValue() : null;
    }

    @Override
    public String generateElementFileName(CharSequence fileId) {
        return elementData != null ? elementData.generateFileName(fileId) : null;
    }

    @Override
    public void setElementPath(String path) {
        if(elementData != null)
        {
            elementData.setPath(path);
        }
    }

    @Override
    public ElementData getElementData() {
        return elementData;
    }

    @Override
    public void setEntPath(String text) {
        if(entData != null)
        {
            entData.setPath(text);
        }
    }

    @Override
    public TextBuffer getEntData() {
        return entData;
    }
}
