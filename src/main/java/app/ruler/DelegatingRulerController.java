/*
 * Implements RulerController by forwarding each of its three calls unchanged to one delegate,
 * which the constructor obtains once from ClassManager's createRulerController and keeps for the
 * controller's lifetime.
 */
package app.ruler;

import android.content.Context;
import android.view.View;

import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

import peldetix.ClassManager;
import ralletra.RulerController;

public class DelegatingRulerController implements RulerController {
    private RulerController delegate;
    
    public DelegatingRulerController() {
        delegate = ClassManager.getInstance().createRulerController();
    }
    
    @Override
    public void closeRuler() {
        delegate.closeRuler();
    }
    
    @Override
    public View createRulerView(ZoomLayout layout, Context context) {
        return delegate.createRulerView(layout, context);
    }
    
    @Override
    public void initRuler(ZoomLayout layout) {
        delegate.initRuler(layout);
    }
}
