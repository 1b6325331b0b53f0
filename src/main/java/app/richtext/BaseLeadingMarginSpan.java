/*
 * Base for list-style leading margins. Each nesting level reserves width pixels, so the margin is
 * level times width, and subclasses draw their markers inside it. Pixel sizes come from a shared
 * static density that initDensity must set before spans are built; until then dp values equal
 * pixels.
 */
package app.richtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import note.util.NotesUtils;

public class BaseLeadingMarginSpan implements LeadingMarginSpan {
    protected int level = 1;
    protected int number;
    protected int spacing = 0;
    protected int width;
    private static float density = 1.0f;

    public BaseLeadingMarginSpan() {
        float scale;
        Context APP = NotesUtils.getAppContext();
        // If the app context or its configuration is missing, width stays 0 and the span reserves
        // no margin. With font scale 1.3 and density 1, width is (int)(28 × 1.3) = 36.
        if (APP != null && APP.getResources() != null && APP.getResources().getConfiguration() != null) {
            scale = APP.getResources().getConfiguration().fontScale;
            if (scale > 1.0F) {
                this.width = ((int) (((float) dpToPx(28)) * scale));
            } else {
                this.width = dpToPx(28);
            }
        }
    }

    // Keeps the level within 1..5
    private void clampLevel() {
        int ofLevel = this.level;
        if (ofLevel < 1) {
            ofLevel = 1;
        }
        this.level = ofLevel;
        this.level = ofLevel > 5 ? 5 : this.level;
    }

    public static int dpToPx(int dp) {
        // The cast truncates: 3 dp at density 2.625 is 7.875, which becomes 7.
        return (int) (((float) dp) * density);
    }

    public static void initDensity(Context context) {
        if (context == null) {
            return;
        }
        density = context.getResources().getDisplayMetrics().density;
    }


    public void setLevel(int level2) {
        this.level = level2;
        clampLevel();
    }

    /**
     * The first line and the following lines get the same margin, e.g. level 3 and width 28 give
     * 84.
     */
    public int getLeadingMargin(boolean first) {
        return this.level * this.width;
    }

    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
    }

    public void setNumber(int number2) {
        this.number = number2;
        onNumberChanged();
    }

    public void setSpacing(int spacing2) {
        this.spacing = spacing2;
    }

    protected void onNumberChanged() {
    }

    public int getLevel() {
        return this.level;
    }

    public int getNumber() {
        return this.number;
    }
}
