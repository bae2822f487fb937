/*
 * Room entity for the distancedata table. Each row holds a from label, a to label, a distance and
 * a bearing, all as text, plus the upload id that groups rows together. FormDataDao writes rows
 * with insertDistance and reads or deletes them by matching uploadid.
 */
package in.zenladex.maplocation.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "distancedata")
public class DistanceData {

    @PrimaryKey(autoGenerate = true)
    protected int uid;

    /**
     * This is the only link to an upload. getDistances and deleteDistancesByUpload match it with
     * LIKE, and a null value never matches, so a row with null here is unreachable by either.
     */
    @ColumnInfo(name = "uploadid")
    protected String uploadId;

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    @ColumnInfo(name = "datafrom")
    protected String from;

    @ColumnInfo(name = "datato")
    protected String to;

    @ColumnInfo(name = "datadistance")
    protected String distance;

    @ColumnInfo(name = "databearing")
    protected String bearing;

    public String getBearing() {
        return bearing;
    }

    public void setUid(int uid) {
        this.uid = uid;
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

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getUid() {
        return uid;
    }
}
