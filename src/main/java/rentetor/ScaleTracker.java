/*
 * Converts between view units and a 1000-unit reference width; setViewWidth sets scale and
 * inverseScale for the apply methods.
 */
package rentetor;

public class ScaleTracker {
    private double scale = 1.0;

    float viewWidth = 0;

    private double inverseScale = 1.0;

    public double getScale() { return scale; }

    public float applyScale(float valueToMultiply) { return (float) (scale * valueToMultiply); }

    public boolean setViewWidth(float viewWidth) {
        if (this.viewWidth == viewWidth) {
            return false;
        }
        this.viewWidth = viewWidth;
        // Width 2000 gives scale 2.0 and inverseScale 0.5; width 0 leaves inverseScale unchanged.
        scale = this.viewWidth / 1000.0f;
        if (scale > 1e-7f) {
            inverseScale = 1.0 / scale;
        }

        return true;
    }

    public float applyInverseScale(float valueToMultiply) {
        return (float) (inverseScale * valueToMultiply);
    }
}
