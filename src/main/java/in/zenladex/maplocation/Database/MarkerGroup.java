package in.zenladex.maplocation.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of locationformdata; nothing here validates or converts values. DatabaseTask
 * (2013) stores the group's location rows under its title, so rows saved earlier keep the old
 * title if it changes.
 */
@Entity(tableName = "locationformdata")
public class MarkerGroup  {

    @ColumnInfo(name = "area")
    protected String groupName;

    /**
     * Defaults to 0 until set; 0 lets Room assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    protected int sortOrder;

    @ColumnInfo(name = "distict")
    protected String name;

    @ColumnInfo(name = "uploadid")
    protected String title;

    @ColumnInfo(name = "userid")
    protected String address;

    /**
     * Kept as text, not parsed numbers.
     */
    @ColumnInfo(name = "office")
    protected String coordinates;

    @ColumnInfo(name = "plotno")
    protected String category;


    @ColumnInfo(name = "type")
    protected String note;

    public String getGroupName() {
        return groupName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }


    public String getCoordinates() {
        return coordinates;
    }
    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }


    public String getNote() { return note; }
    public void setNote(String note) {
        this.note = note;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

}
