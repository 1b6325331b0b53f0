/*
 * Bundles a brush type, colour and stroke width with defaults for the remaining public fields. The
 * private time stamp starts at 0 until set.
 */
package veldalor;

public class TimedRange
{
    public TimedRange(int brushType, int color, float strokeWidth)
    {
        this.priority = 1;
        this.offset = 0;
        this.scale = 1;
        this.anchor = -1;
        this.flags = 0;
        this.alpha = 0;
        this.parentId = -1;
        this.rank = 0;
        this.groupId = -1;
        this.depth = 0;
        // The arguments map to fields under other names: colour into length, brush type into start
        // and shortStart, stroke width into ratio.
        this.length = color;
        this.start = brushType;
        this.ratio = strokeWidth;
        // The cast wraps values outside short range, so 65537 becomes 1.
        this.shortStart = (short)brushType;
    }

    public long getTimeStamp()
    {
        return this.timeStamp;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public float ratio;
    public short shortStart;
    public short priority;
    public int offset;
    public int scale;
    public int anchor;
    public int length;
    public short flags;
    public float alpha;
    public int parentId;
    public int rank;
    public int groupId;
    public int depth;
    public int start;
    private long timeStamp;
}
