/*
 * Stores an id, a path and a StrokeBuffer as a TextBuffer, casts Object content to StrokeBuffer on
 * each write, and builds timestamped entry file names from a page's width and height.
 */
package beltanix;

import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import ralletra.TextBuffer;

public class EntryData implements TextBuffer {

    private String id;

    private String path;

    private StrokeBuffer data;

    public EntryData(String id, String path, Object data)
    {
        this.id = id;
        this.path = path;
        // The cast throws ClassCastException for any non-null value that is not a StrokeBuffer;
        // null passes through.
        this.data = (StrokeBuffer)data;
    }

    public EntryData()
    {
    }

    @Override
    public Object getContent() {
        return data;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public TextBuffer copy() {
        EntryData enteData = new EntryData();
        enteData.id = id;
        enteData.path = path;
        // The copy shares the same StrokeBuffer object, so stroke changes made through either
        // instance are seen by both.
        enteData.data = this.data;
        return enteData;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String generateFileName(CharSequence fileId, int width, int height) {
        // With fileId "p1", width 100, height 200 and time 1700, this gives
        // "p1_100_200_1700ent.txt"; no separator comes before "ent.txt".
        return new StringBuffer(16).append(fileId).append("_")
                .append(width).append("_")
                .append(height).append("_")
                .append(System.currentTimeMillis()).append("ent.txt").toString();
    }

    @Override
    public void setContent(Object data) {
        this.data = (StrokeBuffer)data;
    }

    @Override
    public void setId(String text) {
        this.id = text;
    }

    @Override
    public void setPath(String text) {
        this.path = text;
    }
}
