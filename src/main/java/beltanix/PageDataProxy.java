package beltanix;

import peldetix.ClassManager;
import ralletra.PageData;
import ralletra.TextBuffer;
import sticker.model.StickerHelper;

public class PageDataProxy implements PageData {
    private final PageData pageData;

    public PageDataProxy(String noteId, EntDataProxy entData, ElementData elementData, IdHolder idHolder) {
        pageData = ClassManager.getInstance().createPageData(noteId, entData, elementData, idHolder);
    }

    @Override
    public void setCount(int count) {
        pageData.setCount(count);
    }

    @Override
    public Object getContent() {
        return pageData.getContent();
    }

    @Override
    public int getCount() {
        return pageData.getCount();
    }

    @Override
    public void setChanged(boolean isChanged) {
        pageData.setChanged(isChanged);
    }

    @Override
    public void setWidth(int width) {
        pageData.setWidth(width);
    }

    @Override
    public void setIndex(int index) {
        pageData.setIndex(index);
    }

    @Override
    public String getText() {
        return pageData.getText();
    }

    @Override
    public PageData copy() {
        return pageData.copy();
    }

    @Override
    public StickerHelper getLayer() {
        return pageData.getLayer();
    }

    @Override
    public Object copyContent() {
        return pageData.copyContent();
    }

    @Override
    public void setPageId(String pageId) {
        pageData.setPageId(pageId);
    }

    @Override
    public String toPlainText() {
        return pageData.toPlainText();
    }

    @Override
    public String getPath() {
        return pageData.getPath();
    }

    @Override
    public void setContent(Object content) {
        pageData.setContent(content);
    }

    @Override
    public String substring(CharSequence s) {
        return pageData.substring(s);
    }

    @Override
    public boolean isChanged() {
        return pageData.isChanged();
    }

    @Override
    public void setLevel(int level) {
        pageData.setLevel(level);
    }

    @Override
    public void appendText(String text) {
        pageData.appendText(text);
    }

    @Override
    public void setName(String name) {
        pageData.setName(name);
    }

    @Override
    public int getLevel() {
        return pageData.getLevel();
    }

    @Override
    public int getIndex() {
        return pageData.getIndex();
    }

    @Override
    public String getName() {
        return pageData.getName();
    }

    @Override
    public String getNoteId() {
        return pageData.getNoteId();
    }

    @Override
    public String getPageId() {
        return pageData.getPageId();
    }

    @Override
    public int getWidth() {
        return pageData.getWidth();
    }

    @Override
    public void setElementData(ElementData elementData) {
        pageData.setElementData(elementData);
    }

    @Override
    public void setElementLayerInfo(StickerHelper layer) {
        pageData.setElementLayerInfo(layer);
    }

    @Override
    public void setEntData(TextBuffer entData) {
        pageData.setEntData(entData);
    }

    @Override
    public void setValue(String value) {
        pageData.setValue(value);
    }

    @Override
    public String newRandomKey() {
        return pageData.newRandomKey();
    }

    @Override
    public String getValueKey() {
        return pageData.getValueKey();
    }

    @Override
    public String generateFileName(CharSequence noteId) {
        return pageData.generateFileName(noteId);
    }

    @Override
    public void setPath(String path) {
        pageData.setPath(path);
    }

    @Override
    public ElementData getElementData() {
        return pageData.getElementData();
    }

    @Override
    public void setText(String text) {
        pageData.setText(text);
    }

    @Override
    public TextBuffer getEntData() {
        return pageData.getEntData();
    }
}
