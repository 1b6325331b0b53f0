/*
 * Implements RulerController with empty bodies: closing and initialising do nothing, and
 * createRulerView returns null, so callers must handle a missing ruler view.
 */
package app.ruler;

import android.content.Context;
import android.view.View;

import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

import ralletra.RulerController;

public class NoOpRulerController implements RulerController {
    @Override
    public void closeRuler() {
        
    }
    
    @Override
    public View createRulerView(ZoomLayout layout, Context context) {
        return null;
    }
    
    @Override
    public void initRuler(ZoomLayout layout) {
        
    }
}
