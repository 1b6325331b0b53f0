package ralletra;

public interface TextBuffer {
    TextBuffer copy();

    Object getContent();

    String getText();

    String substring(CharSequence charSequence, int i, int i2);

    String toPlainText();

    void appendText(String str);

    void setContent(Object obj);

    void setText(String str);
}
