/*
 * Plain data holder for one animated particle: position, alpha, scale, rotation and degree, plus
 * realAlpha and realScale. Its fields are protected for package or subclass code to set, and
 * toString prints them all.
 */
package com.hihonor.penkit.impl.note.element.view.animation;

public class Particle {
    protected float x;
    protected float y;
    protected int alpha;
    protected float scale;
    protected float rotation;
    protected int degree;
    protected int realAlpha;
    protected float realScale;

    @Override
    public String toString() {
        return "x:" + x + ", y:" + y + ", alpha:" + alpha + ", scale=" + scale + ", rotation=" + rotation
                + ", degree=" + degree
                + ", realAlpha=" + realAlpha + ", realScale=" + realScale;
    }
}
