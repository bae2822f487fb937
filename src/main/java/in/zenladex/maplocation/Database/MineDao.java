package in.zenladex.maplocation.Database;

import java.util.List;

import in.zenladex.maplocation.model.Label;

public interface MineDao {

    void insertForm(FormData form);

    void updateForm(FormData form);

    void clearForms();

    List<FormData> getAllForms();

    void insertLocationForm(MarkerGroup form);

    void clearLocations();

    List<MarkerGroup> getAllLocationForms();

    void insertDistance(DistanceData distance);

    void insertLocationDistance(LocationDistanceData distance);

    void clearDistances();

    void clearLocationDistances();

    List<DistanceData> getDistances(String uploadId);

    List<LocationDistanceData> getLocationDistances(String uploadId);

    Label getTotals();

    Label getSummary();

    List<FormData> getForms(String searchText);

    List<MarkerGroup> getLocationForms(String searchText);

    void deleteFormsByUpload(String uploadId);

    void deleteDistancesByUpload(String uploadId);

    void deleteLocationsByUpload(String uploadId);

}
