/*
 * Contract for one page of a note: note and page ids, size, direction, an int mark flag,
 * background content and a changed flag that callers read and set. Ent and element content each
 * pair a data object with an id, a path and a file-name generator that takes an id. The stroke
 * buffer and element layer info stand alone, and copy and copyContent duplicate the page or its
 * content.
 */
package ralletra;

import beltanix.ElementData;
import sticker.model.StickerHelper;

public interface PageData {
    PageData copy();

    Object copyContent();

    boolean isChanged();

    void setChanged(boolean isChanged);

    String getNoteId();

    String getPageId();

    void setPageId(String pageId);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    int getDirection();

    void setDirection(int direction);

    int getIsMark();

    void setIsMark(int isMark);

    String getBackgroundContent();

    void setBackgroundContent(String backgroundContent);

    TextBuffer getEntData();

    void setEntData(TextBuffer entData);

    Object getStrokeBuffer();

    void setStrokeBuffer(Object strokeBuffer);

    String getEntId();

    void setEntId(String entId);

    String getEntPath();

    void setEntPath(String entPath);

    String generateEntFileName(CharSequence entId);

    ElementData getElementData();

    void setElementData(ElementData elementData);

    String getElementId();

    void setElementId(String elementId);

    String getElementPath();

    void setElementPath(String elementPath);

    String generateElementFileName(CharSequence elementId);

    StickerHelper getElementLayerInfo();

    void setElementLayerInfo(StickerHelper layer);

    String newRandomKey();
}
