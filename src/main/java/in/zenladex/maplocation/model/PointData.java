/*
 * Gson model for a named point whose latitude and longitude stay as text, read from JSON keys with
 * the same names.
 */
package in.zenladex.maplocation.model;

import com.google.gson.annotations.SerializedName;

public class PointData {

    @SerializedName("point")
    public String point;

    @SerializedName("latitude")
    public String latitude;

    @SerializedName("longitude")
    public String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPoint() {
        return point;
    }
}
