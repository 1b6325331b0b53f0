/*
 * Abstraction over a laser overlay exposing its underlying View, touch dispatch, clearing, and
 * setters for color, mode, scale, layout parameters and visibility.
 */
package ralletra;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.featurelayer.sharedfeature.note.params.LaserMode;

public interface LaserView {
    void clear();

    boolean dispatchTouchEventEx(MotionEvent motionEvent);

    View getView();

    void setLaserColor(int i2);

    void setLaserMode(LaserMode laserMode);

    void setLaserScale(float scale);

    void setLayoutParamsEx(ViewGroup.LayoutParams layoutParams);

    void setVisibilityEx(int i2);
}
