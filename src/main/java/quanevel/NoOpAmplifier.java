/*
 * Amplifier whose every method does nothing and whose isActive always reports false. Its
 * constructor takes the same context, page view and zoom layout as AmplifierDelegate but ignores
 * them, so either class can be built from the same arguments.
 */
package quanevel;

import android.content.Context;
import android.graphics.Point;

import com.hihonor.featurelayer.sharedfeature.note.view.OnAmplifierStateListener;
import com.hihonor.penkit.impl.note.NotePageView;
import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

import ralletra.Amplifier;

public class NoOpAmplifier implements Amplifier {

    @Override // ralletra.Amplifier
    public void closeAmplifier(OnAmplifierStateListener onAmplifierStateListener) {
    }

    @Override // ralletra.Amplifier
    public boolean isActive() {
        // A fixed false lets callers skip amplifier-specific work.
        return false;
    }

    @Override // ralletra.Amplifier
    public void enableMarkStraight(boolean z) {
    }

    @Override // ralletra.Amplifier
    public void showAmplifier(float f, float f2, Point point, int i) {
    }

    @Override // ralletra.Amplifier
    public void setEraseMarkOnly(boolean z) {
    }

    public NoOpAmplifier(Context context, NotePageView notePageView, ZoomLayout zoomLayout) {
    }
}
