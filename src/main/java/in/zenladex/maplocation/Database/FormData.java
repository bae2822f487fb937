/*
 * Room entity for the formdata table, holding one submitted form: its mlNo, mlName, year, frpName,
 * address and coordinates, plus the user and upload it belongs to. Every column is text, so
 * nothing here checks that latitude or longitude parse as numbers. FormDataDao inserts, updates,
 * lists and deletes these rows.
 */
package in.zenladex.maplocation.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * getForms filters on mlname. getLastUpload reads the uploadid of the highest uid, so insertion order
 * decides which upload counts as the latest.
 */
@Entity(tableName = "formdata")
public class FormData {

    /**
     * A REPLACE insert with an existing uid keeps that uid. It does not move the row to the top of
     * getLastUpload's ordering.
     */
    @PrimaryKey(autoGenerate = true)
    protected int uid;

    /**
     * This key is shared with distancedata rows from the same upload. deleteFormsByUpload removes
     * only formdata rows, so a caller clearing an upload must also call deleteDistancesByUpload.
     */
    @ColumnInfo(name = "uploadid")
    protected String uploadId;

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    @ColumnInfo(name = "userid")
    protected String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @ColumnInfo(name = "mlno")
    protected String mlNo;

    /**
     * getForms compares this with SQLite LIKE, so matching ignores ASCII case, and a % or _ in the
     * key acts as a wildcard.
     */
    @ColumnInfo(name = "mlname")
    protected String mlName;

    @ColumnInfo(name = "year")
    protected String year;

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    @ColumnInfo(name = "frpname")
    protected String frpName;

    @ColumnInfo(name = "address")
    protected String address;

    @ColumnInfo(name = "latitude")
    protected String latitude;

    @ColumnInfo(name = "longitude")
    protected String longitude;

    public String getAddress() {
        return address;
    }

    /**
     * Leaving uid at 0 lets Room assign the next id on insert. Setting an existing uid before
     * insertForm replaces that row, and updateForm needs the uid to find the row.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFrpName() {
        return frpName;
    }

    public void setFrpName(String frpName) {
        this.frpName = frpName;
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

    public String getMlName() {
        return mlName;
    }

    public void setMlName(String mlName) {
        this.mlName = mlName;
    }

    public String getMlNo() {
        return mlNo;
    }

    public void setMlNo(String mlNo) {
        this.mlNo = mlNo;
    }

    public int getUid() {
        return uid;
    }
}
