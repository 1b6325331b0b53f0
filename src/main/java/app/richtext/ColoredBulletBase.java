/*
 * Supplies one bullet colour shared by every subclass instance.
 */
package app.richtext;

import android.content.Context;
import android.graphics.Color;

import com.hihonor.featurelayer.sharedfeature.stylus.R;

import note.util.NotesUtils;

public class ColoredBulletBase extends BaseLeadingMarginSpan {

    /**
     * The field is static, so each initColor call changes the colour for all spans.
     */
    static int color = Color.BLACK;

    public ColoredBulletBase() {
        initColor();
    }

    public static void initColor() {
        Context appContext = NotesUtils.getAppContext();
        if (appContext==null){
            // Falls back to yellow when no application context is available.
            color = Color.YELLOW;
        }else {
            color = appContext.getResources().getColor(R.color.more_center_color_primary);
        }
    }

    public int getColor(){
        return color;
    }
}
