/*
 * Ruler lifecycle over a ZoomLayout: initialize, create its View with a Context, and close.
 */
package ralletra;

import android.content.Context;
import android.view.View;

import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

public interface RulerController {
    void closeRuler();

    View createRulerView(ZoomLayout zoomLayout, Context context);

    void initRuler(ZoomLayout zoomLayout);
}
