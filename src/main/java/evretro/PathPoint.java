/*
 * A mutable stroke sample holding position and pressure, with distance helpers, a coarse grid key
 * and scaled reads of its values. The eased reads pass each value through a ScaleTracker when one
 * is given.
 */
package evretro;

import rentetor.ScaleTracker;

public class PathPoint{
    public float posX;
    public float posY;
    public float pressure;

    /**
     * Angle and timestamp start at -1 and velocity and length at 0; no method in this class reads
     * or changes them.
     */
    public float angle=-1;
    public float velocity =0;
    public long timestamp=-1;

    public float length=0;


    public PathPoint(float posX, float posY){
        this.posX = posX;
        this.posY = posY;
    }

    public PathPoint(){

    }

    /**
     * With a null tracker the raw value is returned unscaled; easedX and easedY follow the same
     * rule.
     */
    public float easedPressure(ScaleTracker tracker){
        return (tracker != null) ? tracker.applyScale(this.pressure): this.pressure;
    }

    public float easedX(ScaleTracker tracker){
        return (tracker != null) ? tracker.applyScale(this.posX) : this.posX;
    }

    public float easedY(ScaleTracker tracker){
        return (tracker != null) ? tracker.applyScale(this.posY) : this.posY;
    }

    /**
     * Only position and pressure are copied, so angle, velocity, timestamp and length keep this
     * point's own values.
     */
    public void set(PathPoint otherPoint){
        this.posX = otherPoint.posX;
        this.posY = otherPoint.posY;
        this.pressure = otherPoint.pressure;

    }

    // calc the squared distance between two point.
    public double squaredDistanceTo(PathPoint pathPoint){
        if(pathPoint!=null){
            float dx = posX - pathPoint.posX;
            float dy = posY - pathPoint.posY;
            return dx*dx + dy*dy;
        }
        return 0;
    }


    private final static float gridSquare = 8;
    public int gridKey(){
        // Coordinates are divided into 8-unit cells and rounded by adding 0.5 before the int cast,
        // e.g. posX 20 gives 3.0, so cell 3, and posY 11 gives 1.875, so cell 1; the key is
        // 800000*3+8*1 = 2400008.
        int gridX = (int)(posX/gridSquare + 0.5);  // round to the nearest cell
        int gridY = (int)(posY/gridSquare + 0.5);
        return 800000*gridX+8*gridY;  // the key
    }

    public double distanceTo(PathPoint pathPoint){
        if(pathPoint!=null){
            float dx = posX - pathPoint.posX;
            float dy = posY - pathPoint.posY;
            return Math.hypot(dx, dy);
        }
        // A null argument yields 0, the same result as a point at the same position.
        return 0;
    }

    public void setPosition(float posx, float posy, float pressure) {
        this.posX = posx;
        this.posY = posy;
        this.pressure = pressure;

    }

}
