/*
 * Clamps an int to the inclusive range i2..i3, testing the lower bound first.
 */
package ixvaria;

public class MathUtils {

    public static int clamp(int i, int i2, int i3) {
        return i < i2 ? i2 : i > i3 ? i3 : i;
    }
}
