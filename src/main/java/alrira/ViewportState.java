/*
 * Plain holder for a viewport's zoom, coordinate array and position, mapped by Gson to JSON keys
 * of the same names; fields keep Java defaults (0, null, 0) when a key is absent.
 */
package alrira;

import com.google.gson.annotations.SerializedName;

public class ViewportState {
    @SerializedName("zoom")
    private float zoom;
    @SerializedName("coordinate")
    private Integer[] coordinate;
    @SerializedName("position")
    private int position;

    public void setZoom(float f) {
        this.zoom = f;
    }

    public Integer[] getCoordinate() {
        return this.coordinate;
    }

    public float getZoom() {
        return this.zoom;
    }

    public int getPosition() {
        return this.position;
    }

    public void setCoordinate(Integer[] numArr) {
        this.coordinate = numArr;
    }

    public void setPosition(int i) {
        this.position = i;
    }
}
