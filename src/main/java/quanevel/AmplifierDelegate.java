/*
 * Amplifier that forwards every call unchanged to an implementation obtained once, at
 * construction, from the ClassManager singleton, given the same context, page view and zoom
 * layout. It keeps no state of its own, so all behaviour, including isActive, is that of the held
 * object.
 */
package quanevel;

import android.content.Context;
import android.graphics.Point;

import com.hihonor.featurelayer.sharedfeature.note.view.OnAmplifierStateListener;
import com.hihonor.penkit.impl.note.NotePageView;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

import ralletra.Amplifier;
import peldetix.ClassManager;

public class AmplifierDelegate implements Amplifier {

    /**
     * Set once in the constructor and never replaced; all five interface methods go through it.
     */
    private final Amplifier delegate;

    public AmplifierDelegate(Context context, NotePageView notePageView, ZoomLayout zoomLayout) {
        this.delegate = ClassManager.getInstance().createAmplifierHelper(context, notePageView, zoomLayout);
    }

    @Override // ralletra.Amplifier
    public void closeAmplifier(OnAmplifierStateListener onAmplifierStateListener) {
        this.delegate.closeAmplifier(onAmplifierStateListener);
    }

    @Override // ralletra.Amplifier
    public boolean isActive() {
        return this.delegate.isActive();
    }

    @Override // ralletra.Amplifier
    public void enableMarkStraight(boolean z) {
        this.delegate.enableMarkStraight(z);
    }

    @Override // ralletra.Amplifier
    public void showAmplifier(float f, float f2, Point point, int i) {
        this.delegate.showAmplifier(f, f2, point, i);
    }

    @Override // ralletra.Amplifier
    public void setEraseMarkOnly(boolean z) {
        this.delegate.setEraseMarkOnly(z);
    }
}
