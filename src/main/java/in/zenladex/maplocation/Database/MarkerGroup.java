package in.zenladex.maplocation.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of locationformdata; nothing here validates or converts values. DatabaseTask
 * (2013) stores the group's location rows under its upload id, so rows saved earlier keep the old
 * upload id if it changes.
 */
@Entity(tableName = "locationformdata")
public class MarkerGroup  {

    @ColumnInfo(name = "area")
    protected String area;

    /**
     * Defaults to 0 until set; 0 lets Room assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    protected int uid;

    @ColumnInfo(name = "distict")
    protected String district;

    @ColumnInfo(name = "uploadid")
    protected String uploadId;

    @ColumnInfo(name = "userid")
    protected String userId;

    @ColumnInfo(name = "office")
    protected String office;

    @ColumnInfo(name = "plotno")
    protected String plotNo;


    @ColumnInfo(name = "type")
    protected String landType;

    public String getArea() {
        return area;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
    public void setArea(String area) {
        this.area = area;
    }
    public String getDistrict() {
        return district;
    }
    public void setDistrict(String district) {
        this.district = district;
    }


    public String getOffice() {
        return office;
    }
    public void setOffice(String office) {
        this.office = office;
    }

    public String getPlotNo() {
        return plotNo;
    }
    public void setPlotNo(String plotNo) {
        this.plotNo = plotNo;
    }


    public String getLandType() { return landType; }
    public void setLandType(String landType) {
        this.landType = landType;
    }

    public int getUid() {
        return uid;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

}
