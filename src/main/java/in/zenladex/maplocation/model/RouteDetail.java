/*
 * Gson model for one route leg: start, end, bearing and distance as text, with its coordinates
 * under the JSON keys lati and longi. The item-detail and point-item adapters show the text fields
 * as stored, swap < and > in the bearing for ' and '', and parse the coordinates as decimal
 * degrees. So latitude and longitude must hold plain numbers.
 */
package in.zenladex.maplocation.model;

import com.google.gson.annotations.SerializedName;

public class RouteDetail {

    @SerializedName("start")
    public String start;

    @SerializedName("end")
    public String end;

    @SerializedName("bearing")
    public String bearing;

    @SerializedName("distance")
    public String distance;

    /**
     * Mapped from the JSON key lati, as in PointInfo.
     */
    @SerializedName("lati")
    public String latitude;

    @SerializedName("longi")
    public String longitude;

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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
