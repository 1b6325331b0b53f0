/*
 * Creates a fresh list-marker span object for a requested span class, returning a plain
 * BaseLeadingMarginSpan when the class is not one of the six known marker types.
 */
package text.style;

import app.richtext.ArabicLetterSpan;
import app.richtext.BaseLeadingMarginSpan;
import app.richtext.ChineseOrderedSpan;
import app.richtext.CircleBulletSpan;
import app.richtext.LetterListSpan;
import app.richtext.LocalizedNumberSpan;
import app.richtext.SquareBulletSpan;

public class NodeFactory {
    /**
     * The match uses exact class identity (==), so a subclass of a listed type, a null argument or
     * any other class falls through to a plain BaseLeadingMarginSpan. Each call builds a new
     * instance.
     */
    public static <T> BaseLeadingMarginSpan create(Class<T> tClass) {
        if (CircleBulletSpan.class == tClass) {
            return new CircleBulletSpan();
        } else if (SquareBulletSpan.class == tClass) {
            return new SquareBulletSpan();
        } else if (LocalizedNumberSpan.class == tClass) {
            return new LocalizedNumberSpan();
        } else if (LetterListSpan.class == tClass) {
            return new LetterListSpan();
        } else if (ArabicLetterSpan.class == tClass) {
            return new ArabicLetterSpan();
        } else if (ChineseOrderedSpan.class == tClass) {
            return new ChineseOrderedSpan();
        } else {
            return new BaseLeadingMarginSpan();
        }
    }
}
