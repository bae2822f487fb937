/*
 * Gson model with RouteDetail's start, end, bearing and distance under the same JSON keys, but
 * without coordinates. Every field is public and also has a plain getter and setter. Gson fills
 * the fields directly from JSON.
 */
package in.zenladex.maplocation.model;

import com.google.gson.annotations.SerializedName;

public class RouteStep {

    @SerializedName("start")
    public String start;

    @SerializedName("end")
    public String end;

    @SerializedName("bearing")
    public String bearing;

    @SerializedName("distance")
    public String distance;

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
