/*
 * Room data-access interface over four tables: formdata, distancedata, locationformdata and
 * locationdistancedata. Every insert uses REPLACE, so a row whose uid already exists is
 * overwritten rather than failing. Reads either select rows by LIKE on a text key or return the
 * uploadid of the highest uid. Removals either empty a whole table or drop the rows of one upload.
 */
package in.zenladex.maplocation.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import in.zenladex.maplocation.model.Label;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface FormDataDao extends MineDao {

    @Insert(onConflict = REPLACE)
    void insertForm(FormData form);

    @Insert(onConflict = REPLACE)
    void insertDistance(DistanceData distance);
    @Insert(onConflict = REPLACE)
    void insertLocationForm(MarkerGroup form);

    @Insert(onConflict = REPLACE)
    void insertLocationDistance(LocationDistanceData distance);

    /**
     * Matches on uid only. A form whose uid is not in the table changes nothing and raises no
     * error.
     */
    @Update
    void updateForm(FormData form);


    @Query("SELECT * FROM formdata WHERE mlname LIKE :key")
    List<FormData> getForms(String key);

    @Query("SELECT * FROM distancedata WHERE uploadid LIKE :key")
    List<DistanceData> getDistances(String key);

    @Query("SELECT * FROM locationdistancedata WHERE uploadid LIKE :key")
    List<LocationDistanceData> getLocationDistances(String key);

    @Query("SELECT * FROM locationformdata")
    List<MarkerGroup> getAllLocationForms();

    @Query("SELECT * FROM formdata")
    List<FormData> getAllForms();

    @Query("SELECT * FROM locationformdata WHERE plotno LIKE :key")
    List<MarkerGroup> getLocationForms(String key);

    /**
     * Room returns null when the table is empty. For example, a row with uid 4 and upload A and a
     * row with uid 9 and upload B give B.
     */
    @Query("SELECT uploadid   FROM formdata ORDER BY uid DESC LIMIT 1")
    Label getLastUpload();

    @Query("SELECT uploadid   FROM locationformdata ORDER BY uid DESC LIMIT 1")
    Label getLastLocationUpload();

    @Query("delete  FROM formdata")
    void clearForms();

    @Query("delete  FROM distancedata")
    void clearDistances();

    @Query("delete  FROM locationformdata")
    void clearLocationForms();

    @Query("delete  FROM locationdistancedata")
    void clearLocationDistances();

    /**
     * The parameter is bound even with no space after like. Pattern characters in uploadid widen
     * the delete to every matching upload.
     */
    @Query("delete FROM formdata where uploadid like:uploadid")
    void deleteFormsByUpload(String uploadid);

    @Query("delete FROM distancedata where uploadid like:uploadid")
    void deleteDistancesByUpload(String uploadid);

    @Query("delete FROM locationformdata where uploadid like:uploadid")
    void deleteLocationFormsByUpload(String uploadid);
}
