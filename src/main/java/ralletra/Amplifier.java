/*
 * Contract implemented by AmplifierDelegate and NoOpAmplifier: show, close with a state listener,
 * report whether active, and set two marking flags.
 */
package ralletra;

import android.graphics.Point;

import com.hihonor.featurelayer.sharedfeature.note.view.OnAmplifierStateListener;

public interface Amplifier {
    void closeAmplifier(OnAmplifierStateListener onAmplifierStateListener);

    boolean isActive();

    void enableMarkStraight(boolean z);

    void showAmplifier(float f, float f2, Point point, int i);

    void setEraseMarkOnly(boolean z);
}
