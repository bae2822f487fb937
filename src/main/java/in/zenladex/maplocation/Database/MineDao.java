/*
 * Declares the operations the app runs on its local tables: inserting, updating and clearing mine
 * forms, and inserting and clearing location forms and two kinds of distance rows. It also
 * declares fetching all rows or those tied to one upload id, deleting by upload id, text searches,
 * and reading the latest upload as a Label.
 */
package in.zenladex.maplocation.Database;

import java.util.List;

import in.zenladex.maplocation.model.Label;

public interface MineDao {

    void insertForm(FormData form);

    void updateForm(FormData form);

    void clearForms();

    List<FormData> getAllForms();

    void insertLocationForm(MarkerGroup form);

    void clearDistances();

    List<MarkerGroup> getAllLocationForms();

    void insertDistance(DistanceData distance);

    void insertLocationDistance(LocationDistanceData distance);

    void clearLocationDistances();

    void clearLocationForms();

    List<DistanceData> getDistances(String uploadId);

    List<LocationDistanceData> getLocationDistances(String uploadId);

    Label getLastLocationUpload();

    Label getLastUpload();

    List<FormData> getForms(String searchText);

    List<MarkerGroup> getLocationForms(String searchText);

    void deleteDistancesByUpload(String uploadId);

    void deleteLocationFormsByUpload(String uploadId);

    void deleteFormsByUpload(String uploadId);

}
