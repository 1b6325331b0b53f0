package com.hihonor.penkit.impl.hnpaint.handwriting;

import android.view.MotionEvent;

/**
 * This class is a palm rejection class that calculates whether the current time is palm touch
 *
 */

public class PalmRejector {
    private long lastStylusTime = -1L;

    private boolean rejecting = false;



    /**
     * get current time value
     * @return current time in milliseconds
     */
    private long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Set whether reject palm
     * @param rejecting
     */
    private void setRejecting(boolean rejecting) {
        this.rejecting = rejecting;
    }

    /**
     * record the last time when stylus control
     */
    public void recordStylusTime() {
        lastStylusTime = currentTime();
    }


    /**
     * Determine if the current mode received is only palm mode. If it is only palm mode, palm rejection is performed.
     * @param event
     * @return true if the event is treated as a palm touch
     */
    public boolean isPalmTouch(MotionEvent event) {
        // Stylus input is never rejected.
        if (MotionEvent.TOOL_TYPE_STYLUS == event.getToolType(0)) {
            return false;
        }

        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            if (!rejecting) {
                // When the state is not palm mode, return directly.
                return false;
            }
            // This is a palm press
            return true;
        }

        if (lastStylusTime > 0 && (currentTime() - lastStylusTime <= 3000)) {
            // Enter the palm rejection mode
            setRejecting(true);
            // This is a palm press
            return true;
        }
        setRejecting(false);
        return false;
    }
}
