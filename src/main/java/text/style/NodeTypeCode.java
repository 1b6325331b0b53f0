/*
 * Maps a leading-margin span to a small integer type code, with null or an unrecognised span
 * giving 1.
 */
package text.style;

import app.richtext.ArabicLetterSpan;
import app.richtext.BaseLeadingMarginSpan;
import app.richtext.ChineseOrderedSpan;
import app.richtext.CircleBulletSpan;
import app.richtext.LetterListSpan;
import app.richtext.LocalizedNumberSpan;
import app.richtext.SquareBulletSpan;

public class NodeTypeCode {
    /**
     * The tests run in order and the first instanceof match wins, so a span that subclasses an
     * earlier-tested type gets that earlier code. The codes do not follow test order:
     * ArabicLetterSpan is tested before the bullets but gives 6, while the bullets give 4 and 5.
     */
    public static int typeCodeOf(BaseLeadingMarginSpan node) {
        return node == null ? 1 : (node instanceof LocalizedNumberSpan)
            ? 2 : (node instanceof LetterListSpan)
                ? 3 : (node instanceof ArabicLetterSpan)
                    ? 6 : (node instanceof CircleBulletSpan)
                        ? 4 : (node instanceof SquareBulletSpan)
                            ? 5
                            : (node instanceof ChineseOrderedSpan) ? 7
                                : 1;
    }
}
