package beltanix;

import peldetix.ClassManager;
import ralletra.TextBuffer;

public class EntDataProxy implements TextBuffer {
    private final TextBuffer entData;

    public EntDataProxy()
    {
        entData = ClassManager.getInstance().createEntData();
    }

    @Override
    public Object getContent() {
        return entData.getContent();
    }

    @Override
    public String getText() {
        return entData.getText();
    }

    @Override
    public TextBuffer copy() {
        return entData.copy();
    }

    @Override
    public String toPlainText() {
        return entData.toPlainText();
    }

    @Override
    public String substring(CharSequence noteId, int width, int count) {
        return entData.substring(noteId, width, count);
    }

    @Override
    public void setContent(Object data) {
        entData.setContent(data);
    }

    @Override
    public void appendText(String text) {
        entData.appendText(text);
    }

    @Override
    public void setText(String text) {
        entData.setText(text);
    }
}
