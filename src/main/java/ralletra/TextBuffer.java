/*
 * Copyable holder of untyped content with an id and a path, which also generates file names.
 */
package ralletra;

public interface TextBuffer {
    TextBuffer copy();

    Object getContent();

    String getPath();

    String generateFileName(CharSequence charSequence, int i, int i2);

    String getId();

    void setId(String str);

    void setContent(Object obj);

    void setPath(String str);
}
