/*
 * Holds one input sample of position, pressure and tool type in public mutable fields.
 */
package veldalor;

public class Dimensions
{
    public Dimensions(float x, float y, float pressure, int toolType)
    {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.toolType = toolType;
    }

    public float x;
    public float y;
    public float pressure;
    public int toolType;
}
