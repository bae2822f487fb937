/*
 * Room entity for the locationdistancedata table: one point name with its latitude and longitude,
 * stored as text and tagged with the upload it belongs to. FormDataDao inserts rows with
 * insertLocationDistance and reads them back per upload through getLocationDistances, matching
 * uploadid with LIKE.
 */
package in.zenladex.maplocation.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "locationdistancedata")
public class LocationDistanceData {

    @PrimaryKey(autoGenerate = true)
    protected int uid;

    @ColumnInfo(name = "uploadid")
    protected String uploadId;

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * Free text with no uniqueness rule, so one upload can hold the same point twice.
     */
    @ColumnInfo(name = "point")
    protected String point;

    @ColumnInfo(name = "datalatitude")
    protected String dataLatitude;

    @ColumnInfo(name = "datalongitude")
    protected String dataLongitude;

    public String getDataLatitude() {
        return dataLatitude;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setDataLatitude(String dataLatitude) {
        this.dataLatitude = dataLatitude;
    }

    public String getDataLongitude() {
        return dataLongitude;
    }

    public void setDataLongitude(String dataLongitude) {
        this.dataLongitude = dataLongitude;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public int getUid() {
        return uid;
    }
}
