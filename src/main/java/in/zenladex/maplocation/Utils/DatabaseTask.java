/*
 * Runs one Room DAO operation off the main thread, picked by the integer request code, and hands
 * the outcome back on the main thread. onPreExecute calls listener.onStart, doInBackground casts
 * input and extra to the types its branch expects and calls the DAO, and onPostExecute passes the
 * return value and the code to listener.onResult. Branches that write return null, as does any
 * code that matches no branch, so the listener gets null for them and must cast non-null results
 * back to the DAO's return type.
 */
package in.zenladex.maplocation.Utils;

import android.os.AsyncTask;

import in.zenladex.maplocation.Applications;
import in.zenladex.maplocation.Database.DistanceData;
import in.zenladex.maplocation.Database.FormData;
import in.zenladex.maplocation.Database.LocationDistanceData;
import in.zenladex.maplocation.Database.MarkerGroup;
import in.zenladex.maplocation.model.PointData;
import in.zenladex.maplocation.model.RouteStep;

import java.util.ArrayList;

public class DatabaseTask extends AsyncTask<Void, Void, Object> {

    int requestCode;
    TaskListener listener;
    Object input;
    Object extra;

    /**
     * Enough for reads, deletes and 2010. The 2005, 2011 and 2013 branches iterate over extra,
     * which stays null here, so those codes need the four-argument constructor.
     */
    public DatabaseTask(TaskListener listener, int requestCode, Object input){
        this.listener = listener;
        this.requestCode = requestCode;
        this.input = input;
    }

    public DatabaseTask(TaskListener listener, int requestCode, Object input, Object extra){
        this.listener = listener;
        this.requestCode = requestCode;
        this.input = input;
        this.extra = extra;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        // 2005 inserts the form row first. It then inserts one DistanceData per RouteStep in
        // extra, copying bearing and distance, with start as from and end as to. Each row is
        // tagged with the form's upload id so distance rows can later be read or deleted by that
        // id.
        if(requestCode == 2005){
            FormData formData = (FormData) input;
            Applications.getInstance().getDatabase().dao().insertForm(formData);
            ArrayList<RouteStep> distances = (ArrayList<RouteStep>) extra;
            for (int i = 0; i < distances.size(); i ++){
                DistanceData distanceData = new DistanceData();
                distanceData.setBearing(distances.get(i).getBearing());
                distanceData.setDistance(distances.get(i).getDistance());
                distanceData.setFrom(distances.get(i).getStart());
                distanceData.setTo(distances.get(i).getEnd());
                distanceData.setUploadId(formData.getUploadId());
                Applications.getInstance().getDatabase().dao().insertDistance(distanceData);
            }
        }
        else if(requestCode == 2006){
            return Applications.getInstance().getDatabase().dao().getAllForms();
        }
        else if(requestCode == 2014){
            return Applications.getInstance().getDatabase().dao().getAllLocationForms();
        }
        else if(requestCode == 2015){
            // For 2015, 2012, 2018, 2007, 2009 and 2017, input must be a String, which is passed
            // to the DAO as the key; any other type fails the cast in the background thread.
            String uploadId = (String) input;
            return Applications.getInstance().getDatabase().dao().getLocationDistances(uploadId);
        }
        else if(requestCode == 2012){
            String groupName = (String) input;
            return Applications.getInstance().getDatabase().dao().getForms(groupName);
        }
        else if(requestCode == 2018){
            String groupName = (String) input;
            return Applications.getInstance().getDatabase().dao().getLocationForms(groupName);
        }
        else if(requestCode == 2007){
            String groupName = (String) input;
            return Applications.getInstance().getDatabase().dao().getDistances(groupName);
        }
        else if(requestCode == 2008){
            return Applications.getInstance().getDatabase().dao().getLastUpload();
        }
        else if(requestCode == 2016){
            return Applications.getInstance().getDatabase().dao().getLastLocationUpload();
        }
        else if(requestCode == 2009){
            String uploadId = (String) input;
            Applications.getInstance().getDatabase().dao().deleteFormsByUpload(uploadId);
        }else if(requestCode == 2017){
            String uploadId = (String) input;
            Applications.getInstance().getDatabase().dao().deleteLocationFormsByUpload(uploadId);
        }
        else if(requestCode == 2010){
            // 2010 empties all four tables: forms, distances, location forms and location
            // distances.
            Applications.getInstance().getDatabase().dao().clearForms();
            Applications.getInstance().getDatabase().dao().clearDistances();
            Applications.getInstance().getDatabase().dao().clearLocationForms();
            Applications.getInstance().getDatabase().dao().clearLocationDistances();
        }
        else if(requestCode == 2013){
            // 2013 works like 2005 for map markers: the MarkerGroup row goes in first, then one
            // LocationDistanceData per PointData with its latitude, longitude and point, all under
            // the group's upload id.
            MarkerGroup group = (MarkerGroup) input;
            Applications.getInstance().getDatabase().dao().insertLocationForm(group);
            ArrayList<PointData> locations = (ArrayList<PointData>) extra;
            for (int i = 0; i < locations.size(); i ++){
                LocationDistanceData locationDistanceData = new LocationDistanceData();
                locationDistanceData.setDataLatitude(locations.get(i).getLatitude());
                locationDistanceData.setDataLongitude(locations.get(i).getLongitude());
                locationDistanceData.setPoint(locations.get(i).getPoint());
                locationDistanceData.setUploadId(group.getUploadId());
                Applications.getInstance().getDatabase().dao().insertLocationDistance(locationDistanceData);
            }
        }
        else if(requestCode == 2011){
            // 2011 updates the form, deletes every distance row under its current upload id, then
            // reinserts the steps from extra. The stored steps are replaced, not merged, and rows
            // under any other upload id are left alone.
            FormData formData = (FormData) input;
            Applications.getInstance().getDatabase().dao().updateForm(formData);
            Applications.getInstance().getDatabase().dao().deleteDistancesByUpload(formData.getUploadId());
            ArrayList<RouteStep> distances = (ArrayList<RouteStep>) extra;
            for (int i = 0; i < distances.size(); i ++){
                DistanceData distanceData = new DistanceData();
                distanceData.setBearing(distances.get(i).getBearing());
                distanceData.setDistance(distances.get(i).getDistance());
                distanceData.setFrom(distances.get(i).getStart());
                distanceData.setTo(distances.get(i).getEnd());
                distanceData.setUploadId(formData.getUploadId());
                Applications.getInstance().getDatabase().dao().insertDistance(distanceData);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Both callbacks call the listener directly, so every task needs a non-null listener.
        listener.onResult(result, requestCode);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground starts, with the same request code that
        // onResult later receives.
        listener.onStart(requestCode);
    }

}
