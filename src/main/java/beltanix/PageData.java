package beltanix;

import java.util.UUID;

import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import ralletra.TextBuffer;
import sticker.model.StickerHelper;

public class PageData implements ralletra.PageData {

    private String noteId;

    private String pageId;

    private int width;

    private int index;

    private boolean changed;

    private int count;

    private int level;

    private ElementData elementData;

    private TextBuffer entData;

    private IdHolder idHolder;

    public PageData(String noteId, TextBuffer entData, ElementData elementData, IdHolder idHolder)
    {
        this.noteId = noteId;
        this.entData = entData;
        this.elementData = elementData;
        this.idHolder = idHolder;
    }

    public PageData()
    {
    }

    @Override
    public void setCount(int count) {
        this.count=count;
    }

    @Override
    public Object getContent() {
        return entData != null ? entData.getContent() : null;
    }

    @Override
    public int getCount() {
        return count;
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
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String getText() {
       return entData != null ? entData.getText() : null;
    }

    @Override
    public ralletra.PageData copy() {
        PageData copyPage = new PageData();
        copyPage.noteId = noteId;
        copyPage.pageId = pageId;
        copyPage.width = width;
        copyPage.count = count;
        copyPage.level = level;
        copyPage.index = index;
        copyPage.changed = changed;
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
    public StickerHelper getLayer() {
        return elementData != null ? elementData.getLayer() : null;
    }

    @Override
    public Object copyContent() {
        return entData != null ? ((StrokeBuffer)entData.getContent()).clone() : null;
    }

    @Override
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String toPlainText() {
        return entData != null ? entData.toPlainText() : null;
    }

    @Override
    public String getPath() {
        return elementData != null ? elementData.getPath() : null;
    }

    @Override
    public void setContent(Object content) {
        this.entData.setContent(content);
    }

    @Override
    public String substring(CharSequence noteId) {
        return entData != null ? entData.substring(noteId, width, count) : null;
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void appendText(String text) {
        if(entData != null)
        {
            entData.appendText(text);
        }
    }

    @Override
    public void setName(String name) {
        if(elementData != null)
        {
            elementData.setName(name);
        }
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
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
    public void setValue(String value) {
        if(idHolder != null)
        {
            idHolder.setValue(value);
        }
    }

    @Override
    public String newRandomKey() {
        return UUID.randomUUID().toString().replace("-","$");
    }

    @Override
    public String getValueKey() {
        return idHolder != null ? idHolder.getValue() : null;
    }

    @Override
    public String generateFileName(CharSequence noteId) {
        return elementData != null ? elementData.generateFileName(noteId) : null;
    }

    @Override
    public void setPath(String path) {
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
    public void setText(String text) {
        if(entData != null)
        {
            entData.setText(text);
        }
    }

    @Override
    public TextBuffer getEntData() {
        return entData;
    }
}
