/*
 * Implements PageData by forwarding each call unchanged to one PageData that ClassManager creates
 * from the constructor's note id, entry data, element data and IdHolder. The wrapper keeps no
 * state of its own, so every value it reports is whatever the wrapped object holds. Any handling
 * of missing parts is done by the wrapped object.
 */
package beltanix;

import peldetix.ClassManager;
import ralletra.PageData;
import ralletra.TextBuffer;
import sticker.model.StickerHelper;

public class PageDataProxy implements PageData {
    /**
     * Final and set once, so the wrapped page cannot be swapped; every method reads or writes this
     * object.
     */
    private final PageData pageData;

    /**
     * The entry data is typed as EntDataProxy here, so the wrapped page receives the proxy rather
     * than a bare TextBuffer implementation. Nothing is checked for null before creation.
     */
    public PageDataProxy(String noteId, EntDataProxy entData, ElementData elementData, IdHolder idHolder) {
        pageData = ClassManager.getInstance().createPageData(noteId, entData, elementData, idHolder);
    }

    @Override
    public void setHeight(int count) {
        pageData.setHeight(count);
    }

    @Override
    public Object getStrokeBuffer() {
        return pageData.getStrokeBuffer();
    }

    @Override
    public int getHeight() {
        return pageData.getHeight();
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
    public void setIsMark(int index) {
        pageData.setIsMark(index);
    }

    @Override
    public String getEntPath() {
        return pageData.getEntPath();
    }

    @Override
    public PageData copy() {
        // Returns the wrapped page's copy as is, so the result is not wrapped in a new proxy.
        return pageData.copy();
    }

    @Override
    public StickerHelper getElementLayerInfo() {
        return pageData.getElementLayerInfo();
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
    public String getEntId() {
        return pageData.getEntId();
    }

    @Override
    public String getElementPath() {
        return pageData.getElementPath();
    }

    @Override
    public void setStrokeBuffer(Object content) {
        pageData.setStrokeBuffer(content);
    }

    @Override
    public String generateEntFileName(CharSequence s) {
        // The name comes entirely from the wrapped page, including any width and height it holds
        // at call time.
        return pageData.generateEntFileName(s);
    }

    @Override
    public boolean isChanged() {
        return pageData.isChanged();
    }

    @Override
    public void setDirection(int level) {
        pageData.setDirection(level);
    }

    @Override
    public void setEntId(String text) {
        pageData.setEntId(text);
    }

    @Override
    public void setElementId(String name) {
        pageData.setElementId(name);
    }

    @Override
    public int getDirection() {
        return pageData.getDirection();
    }

    @Override
    public int getIsMark() {
        return pageData.getIsMark();
    }

    @Override
    public String getElementId() {
        return pageData.getElementId();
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

    /**
     * Any TextBuffer is accepted here, even though the constructor took an EntDataProxy.
     */
    @Override
    public void setEntData(TextBuffer entData) {
        pageData.setEntData(entData);
    }

    @Override
    public void setBackgroundContent(String value) {
        pageData.setBackgroundContent(value);
    }

    @Override
    public String newRandomKey() {
        // The wrapped page generates the key, so the key's format follows that implementation.
        return pageData.newRandomKey();
    }

    @Override
    public String getBackgroundContent() {
        // Background content is read and written only through the wrapped page; this class keeps
        // no copy of it.
        return pageData.getBackgroundContent();
    }

    @Override
    public String generateElementFileName(CharSequence fileId) {
        return pageData.generateElementFileName(fileId);
    }

    @Override
    public void setElementPath(String path) {
        pageData.setElementPath(path);
    }

    @Override
    public ElementData getElementData() {
        return pageData.getElementData();
    }

    @Override
    public void setEntPath(String text) {
        pageData.setEntPath(text);
    }

    @Override
    public TextBuffer getEntData() {
        return pageData.getEntData();
    }
}
