package app.richtext;

/**
 * Maps a paragraph kind name, ignoring case: Text to 1, Attachment to 2, Bullet to 3. Any other
 * name or null leaves 0.
 */
public class ParagraphType {
    public int type;

    public ParagraphType(String s) {
        if ("Text".equalsIgnoreCase(s)){
            type = 1;
        }else if ("Attachment".equalsIgnoreCase(s)){
            type = 2;
        }else if ("Bullet".equalsIgnoreCase(s)){
            type = 3;
        }
    }
}
