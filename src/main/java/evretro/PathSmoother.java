/*
 * Turns a stream of input points into quadratic Bezier pieces whose ends sit on midpoints between
 * inputs and whose control points are the inputs themselves. A stroke starts with addPoint or
 * addSegment, grows by one addNode per new input, and ends with updateCurrent. pointAt can be
 * sampled after each call. All four points are owned here and overwritten in place, so caller
 * objects are never kept.
 */
package evretro;

public class PathSmoother{
    /**
     * In interpolateX and interpolateY, previousPoint is the curve start, olderPoint the control
     * point and currentPoint the end; nextPoint holds the latest raw input.
     */
    private PathPoint olderPoint;
    private PathPoint currentPoint;
    private PathPoint nextPoint;
    private PathPoint previousPoint;


    /**
     * Pressure is interpolated linearly from start to end rather than along the Bezier, so t 0
     * gives the start pressure and t 1 the end pressure.
     */
    private double interpolateZ(double d) {
        double d2 = this.previousPoint.pressure;
        double d3 = this.currentPoint.pressure;
        return lerp(d2, d3, d);
    }

    /**
     * Each copy must read its source before that source is overwritten, so currentPoint is
     * recomputed from the old nextPoint before nextPoint takes the new input.
     */
    private void shiftPoints(float f, float f2, float f3) {
        this.previousPoint.set(this.currentPoint);
        this.olderPoint.set(this.nextPoint);
        this.currentPoint.setPosition(midpoint(this.nextPoint.posX, f), midpoint(this.nextPoint.posY, f2), midpoint(this.nextPoint.pressure, f3));
        this.nextPoint.setPosition(f, f2, f3);
    }

    /**
     * Continuing the addPoint example with input (16,8), the start becomes (4,0), the control
     * becomes (8,0), the end becomes (12,4) and nextPoint becomes (16,8).
     */
    public void addNode(PathPoint point) {
        shiftPoints(point.posX, point.posY, point.pressure);
    }

    private float midpoint(float f, float f2) {
        return (f + f2) / 2.0f;
    }

    private double lerp(double d, double d2, double d3) {
        return d + ((d2 - d) * d3);
    }

    // quadratic Bezier curve with start d, control d2 and end d3, evaluated at t = d4
    private double evalQuadratic(double d, double d2, double d3, double d4) {
        // This is the expanded form of (1-t)²·start + 2t(1-t)·control + t²·end, so t 0 returns d
        // and t 1 returns d3.
        return (d3 - d2 * 2.0d + d) * d4 * d4 + (d2 - d) * 2.0d * d4 + d;
    }


    private double interpolateX(double d) {
        double d2 = this.previousPoint.posX;
        double d3 = this.olderPoint.posX;
        return evalQuadratic(d2, d3, this.currentPoint.posX, d);
    }

    private double interpolateY(double d) {
        double d2 = this.previousPoint.posY;
        double d3 = this.olderPoint.posY;
        return evalQuadratic(d2, d3, this.currentPoint.posY, d);
    }

    public PathSmoother() {
        this.olderPoint = new PathPoint();
        this.currentPoint = new PathPoint();
        this.nextPoint = new PathPoint();
        this.previousPoint = new PathPoint();
    }

    /*
     * Starts a new curve from the previous point towards the current point.
     *
     * Parameters:
     *   previousX, previousY and previousPressure are the values of the previous point.
     *   currentX, currentY and currentPressure are the values of the current point.
     *
     */
    public void addPoint(float previousX, float previousY, float previousPressure,
                         float currentX, float currentY, float currentPressure) {

        // For inputs (0,0) and (8,0), the start is (0,0), the end is the midpoint (4,0), the
        // control is the quarter point (2,0), and pointAt(0.5) gives x 2.
        this.previousPoint.setPosition(previousX, previousY, previousPressure);
        this.currentPoint.setPosition(midpoint(previousX, currentX), midpoint(previousY, currentY), midpoint(previousPressure, currentPressure));
        this.olderPoint.setPosition(midpoint(previousX, currentPoint.posX), midpoint(previousY, currentPoint.posY), midpoint(previousPressure, currentPoint.pressure));
        this.nextPoint.setPosition(currentX, currentY, currentPressure);

    }

    public void addSegment(PathPoint previos, PathPoint current) {
        addPoint(previos.posX, previos.posY, previos.pressure, current.posX, current.posY, current.pressure);
    }

    /**
     * This closes the stroke: the new curve runs from the last midpoint to the final raw input,
     * and its control is halfway between them, so the last piece is straight.
     */
    public void updateCurrent() {
        this.previousPoint.set(this.currentPoint);
        float midpoint = midpoint(this.nextPoint.posX, this.previousPoint.posX);
        float midpoint2 = midpoint(this.nextPoint.posY, this.previousPoint.posY);
        float midpoint3 = midpoint(this.nextPoint.pressure, this.previousPoint.pressure);
        this.olderPoint.setPosition(midpoint, midpoint2, midpoint3);
        this.currentPoint.set(this.nextPoint);
    }

    /**
     * Each call allocates a new point, and t is not clamped, so values outside 0 to 1 extrapolate
     * beyond the current piece.
     */
    public PathPoint pointAt(double d) {
        PathPoint point = new PathPoint();
        point.setPosition((float) interpolateX(d), (float) interpolateY(d), (float) interpolateZ(d));
        return point;
    }

}
