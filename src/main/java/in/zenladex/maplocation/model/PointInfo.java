/*
 * Gson model for a point with its coordinates held twice. The lati and longi keys hold text, and
 * the doublelati and doublelongi keys hold decimal text. LocationItemAdapter shows the first pair
 * after URL decoding and parses the second pair with Double.parseDouble, so the second pair must
 * be plain numbers.
 */
package in.zenladex.maplocation.model;

import com.google.gson.annotations.SerializedName;

public class PointInfo {

    @SerializedName("point")
    public String point;

    /**
     * Read from the JSON key lati, not latitude.
     */
    @SerializedName("lati")
    public String latitude;

    @SerializedName("longi")
    public String longitude;

    /**
     * Kept as a String even though it holds a decimal value.
     */
    @SerializedName("doublelati")
    public String doubleLatitude;

    @SerializedName("doublelongi")
    public String doubleLongitude;

    public String getDoubleLatitude() {
        return doubleLatitude;
    }

    public void setDoubleLatitude(String doubleLatitude) {
        this.doubleLatitude = doubleLatitude;
    }

    public String getDoubleLongitude() {
        return doubleLongitude;
    }

    public void setDoubleLongitude(String doubleLongitude) {
        this.doubleLongitude = doubleLongitude;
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

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
