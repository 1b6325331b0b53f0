/*
 * Holds PathPoint entries together with a TimedRange header. The constructor copies the entries
 * into its own list, so later changes to the caller's list don't reach it.
 */
package veldalor;

import java.util.ArrayList;

import evretro.PathPoint;

public class EntryList
{
    public EntryList(ArrayList<PathPoint> entries, TimedRange header)
    {
        this.entries = new ArrayList<PathPoint>();
        this.entries.addAll(entries);
        this.header = header;
    }

    public TimedRange getHeader()
    {
        return this.header;
    }

    public ArrayList<PathPoint> entries;
    private final TimedRange header;
}
