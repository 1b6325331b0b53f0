/*
 * Integer x/y pair whose package-private fields stay writable from same-package code.
 */
package beltanix;

public class Point2 {

    int x;
    int y;

    public Point2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
