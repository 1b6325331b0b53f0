/*
 * A Canvas that also carries an integer mode, set and read through a getter and setter.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

import android.graphics.Canvas;

/**
 * ModeCanvas class
 *
 */
public class ModeCanvas extends Canvas {

    private int mode;

    public int getMode() {
        return mode;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
}
