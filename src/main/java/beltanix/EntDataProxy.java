/*
 * Implements TextBuffer by forwarding every call to one TextBuffer that ClassManager supplies at
 * construction, so callers hold this type while the concrete implementation is chosen there.
 */
package beltanix;

import peldetix.ClassManager;
import ralletra.TextBuffer;

public class EntDataProxy implements TextBuffer {
    private final TextBuffer entData;

    public EntDataProxy()
    {
        // Created once and never replaced, because the field is final; all later reads and writes
        // go to this instance.
        entData = ClassManager.getInstance().createEntData();
    }

    @Override
    public Object getContent() {
        return entData.getContent();
    }

    @Override
    public String getPath() {
        return entData.getPath();
    }

    @Override
    public TextBuffer copy() {
        // Returns the delegate's copy as is, so the result is not a new proxy.
        return entData.copy();
    }

    @Override
    public String getId() {
        return entData.getId();
    }

    @Override
    public String generateFileName(CharSequence fileId, int width, int height) {
        return entData.generateFileName(fileId, width, height);
    }

    @Override
    public void setContent(Object data) {
        entData.setContent(data);
    }

    @Override
    public void setId(String text) {
        entData.setId(text);
    }

    @Override
    public void setPath(String text) {
        entData.setPath(text);
    }
}
