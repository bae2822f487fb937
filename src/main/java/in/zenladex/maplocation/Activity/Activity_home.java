/*
 * Runs the home screen, where four buttons open the point and location create and list screens,
 * and on launch it pulls the user's records from the web service into local storage. The pull is a
 * chain of callbacks: refreshPoints starts a database task whose Label result (flag 2008) becomes
 * the dataid of a point request (flag 5012). Each replycode 1 reply is saved, and the chain
 * restarts after 2000 ms. A replycode 3 switches to the same loop for locations (2016 then 5013).
 * A replycode 2 from either request queues task 2010, whose result logs the user out. The activity
 * is both TaskListener and ResponseListener, so the flag number alone tells the callbacks apart.
 */
package in.zenladex.maplocation.Activity;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import in.zenladex.maplocation.Applications;
import in.zenladex.maplocation.Database.FormData;
import in.zenladex.maplocation.Database.MarkerGroup;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.LoadingRequest;
import in.zenladex.maplocation.Utils.ResponseListener;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.Utils.UserPreferences;
import in.zenladex.maplocation.model.Label;
import in.zenladex.maplocation.model.PointData;
import in.zenladex.maplocation.model.RouteStep;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_home extends Activity implements ResponseListener, TaskListener {

    Button btnPointForm,btnPointList,btnLocationForm,btnLocationList;
    /**
     * Supplies the user code and id put into every request URL, and is cleared by logout.
     */
    UserPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        btnPointForm = (Button)findViewById(R.id.btn_pointform);
        btnPointList = (Button)findViewById(R.id.btn_pointlist);
        btnLocationForm = (Button)findViewById(R.id.btn_locationform);
        btnLocationList = (Button)findViewById(R.id.btn_locationlist);
        session=new UserPreferences(this);


        btnPointForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), Activity_CreatepointMine.class));
            }
        });
        btnPointList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), Activity_pointminelist.class));
            }
        });
        btnLocationForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), Activity_CreatelocationMine.class));
            }
        });
        btnLocationList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), Activity_locationminelist.class));
            }
        });

        // Starts the sync chain on every creation, before the permission check and without waiting
        // for it.
        refreshPoints();

        // Asks only for fine location, and only when neither fine nor coarse is held; request code
        // 1 is the code onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
            Toast.makeText(this, "Please allow the location permission", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // A grant changes no state here; Activity_locationdetail checks the permission
                // again itself when its map is ready.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including a return from another screen, so a stored user id
        // equal to "a" in any case clears the session and opens login.
        if(session.getUserId().equalsIgnoreCase("a")){
            logout();
        }
    }

    /**
     * The stored session is cleared before login opens, and finish removes this screen so Back
     * does not return to it.
     */
    private void logout() {
        session.clear();
        startActivity(new Intent(getBaseContext(), Activity_login.class));
        finish();
    }

    public void refreshPoints(){
        // The result comes back through onResult with flag 2008 and is passed on as a Label to
        // requestPointMines.
        GeoUtils.executeTask(new DatabaseTask(this, 2008, null));
    }
    public void refreshLocations(){
        // The result comes back through onResult with flag 2016 and goes on to
        // requestLocationMines.
        GeoUtils.executeTask(new DatabaseTask(this, 2016, null));
    }


    public void requestPointMines(Label lastUpload){
        try {
            // With no stored Label the server is asked from dataid 0; otherwise the Label's text
            // is sent as it is, so a Label with text 57 ends the URL with &dataid=57.
            String dataId="0";
            if(lastUpload!=null){
                dataId=lastUpload.text;
            }
            if (Applications.networkChecker.isNetworkAvailable()) {
                // User code and id are URL-encoded so spaces or & in them cannot break the query
                // string; the reply arrives in onResponse with flag 5012.
                String url=  "https://mapdata.example/webservicedata/maplocation/minepointdata.php?&usercode="
                        +URLEncoder.encode(session.getUserCode(),"utf-8") +"&userid=" +
                        URLEncoder.encode(session.getUserId(),"utf-8")+"&dataid="+dataId;
                new LoadingRequest(Activity_home.this, this,
                        url, 5012);
            }
            else{
                Toast.makeText(this, "Internet not available!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
        }
    }

    public void requestLocationMines(Label lastUpload){
        try {
            String dataId="0";
            if(lastUpload!=null){
                dataId=lastUpload.text;
            }
            if (Applications.networkChecker.isNetworkAvailable()) {
                // Same request shape as requestPointMines but for location records; the reply
                // carries flag 5013 instead.
                String url=  "https://mapdata.example/webservicedata/maplocation/minelocationdata.php?&usercode="
                        +URLEncoder.encode(session.getUserCode(),"utf-8") +"&userid=" +
                        URLEncoder.encode(session.getUserId(),"utf-8")+"&dataid="+dataId;
                new LoadingRequest(Activity_home.this, this,
                        url, 5013);
            }
            else{
                Toast.makeText(this, "Internet not available!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
        }
    }

    @Override
    public void onResult(Object data, int flag) {
        // Routes database results: 2008 and 2016 continue the point and location pulls, and 2010,
        // queued on a replycode 2 reply, ends in logout.
        if (flag==2008) {
            requestPointMines((Label)data);
        }
        else if(flag==2016) {
            requestLocationMines((Label)data);
        }
        else if(flag==2010){
            logout();
        }
    }

    @Override
    public void onStart(int flag) {

    }

    @Override
    public void onResponse(String response, int flag) {
        if (response != null) {
            try {

                Log.e("result",""+response);
                JSONObject responseObj =new JSONObject(response);
                // replycode 2 from either endpoint queues task 2010, and its result in onResult
                // calls logout.
                if(responseObj.getString("replycode").equalsIgnoreCase("2")){
                    GeoUtils.executeTask(new DatabaseTask(this, 2010, null));
                }
                else if(responseObj.getString("replycode").equalsIgnoreCase("1")){
                    if (flag == 5012) {// point mines
                        // Each entry holds a mine object and a loc array. Text fields are
                        // URL-encoded before storage, so a name "Plot 4" is stored as "Plot+4",
                        // and the list and detail screens decode it back.
                        JSONArray minesArray = responseObj.getJSONArray("data");
                        for (int i = 0; i < minesArray.length(); i++) {
                            JSONObject mineObject = minesArray.getJSONObject(i);
                            JSONObject mineData = mineObject.getJSONObject("mine");
                            JSONArray routeData = mineObject.getJSONArray("loc");
                            FormData mine = new FormData();
                            mine.setAddress(URLEncoder.encode(mineData.getString("mladdress"),"utf-8"));
                            mine.setFrpName(URLEncoder.encode(mineData.getString("mlfrpname"),"utf-8"));
                            mine.setMlName(URLEncoder.encode(mineData.getString("mlname"),"utf-8"));
                            mine.setMlNo(URLEncoder.encode(mineData.getString("mlnumber"),"utf-8"));
                            mine.setYear(URLEncoder.encode(mineData.getString("mlyear"),"utf-8"));
                            mine.setLatitude(URLEncoder.encode(mineData.getString("mllat"),"utf-8"));
                            mine.setLongitude(URLEncoder.encode(mineData.getString("mllng"),"utf-8"));
                            // The server id and userid are stored without encoding, as the
                            // record's upload id and user id.
                            mine.setUploadId(mineData.getString("id"));
                            mine.setUserId(mineData.getString("userid"));
                            ArrayList<RouteStep> route = new ArrayList();
                            for (int j = 0; j < routeData.length(); j++) {
                                JSONObject routeObject = routeData.getJSONObject(j);
                                RouteStep step = new RouteStep();
                                step.bearing = routeObject.getString("mlbearing");
                                step.distance = routeObject.getString("mldistance");
                                step.start = routeObject.getString("mlstart");
                                step.end = routeObject.getString("mlend");
                                route.add(step);
                            }
                            // Each mine is saved together with its route steps in one task with
                            // flag 2005, so one task runs per array entry.
                            GeoUtils.executeTask(new DatabaseTask(this, 2005, mine, route));
                        }
                        // After 2000 ms the chain restarts from refreshPoints and requests again
                        // with whatever Label the database task then returns, so batches keep
                        // coming until the server stops answering replycode 1.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshPoints();
                            }
                        }, 2000);

                    }
                    else if (flag == 5013) {// location mines
                        JSONArray minesArray = responseObj.getJSONArray("data");
                        for (int i = 0; i < minesArray.length(); i++) {
                            JSONObject mineObject = minesArray.getJSONObject(i);
                            JSONObject mineData = mineObject.getJSONObject("mine");
                            JSONArray pointsData = mineObject.getJSONArray("loc");
                            MarkerGroup mine = new MarkerGroup();
                            mine.setArea(URLEncoder.encode(mineData.getString("area"),"utf-8"));//area
                            // The JSON key is read as "distict" and has to match the key in the
                            // server reply.
                            mine.setDistrict(URLEncoder.encode(mineData.getString("distict"),"utf-8"));//distict
                            mine.setOffice(URLEncoder.encode(mineData.getString("office"),"utf-8"));
                            mine.setPlotNo(URLEncoder.encode(mineData.getString("plotno"),"utf-8"));
                            mine.setLandType(URLEncoder.encode(mineData.getString("landtype"),"utf-8"));
                            mine.setUploadId(mineData.getString("id"));
                            mine.setUserId(mineData.getString("userid"));

                            ArrayList<PointData> points = new ArrayList();
                            for (int j = 0; j < pointsData.length(); j++){
                                JSONObject pointsObject = pointsData.getJSONObject(j);
                                    PointData point = new PointData();
                                    point.point = pointsObject.getString("point");
                                    // The coordinates are encoded like the other fields;
                                    // Activity_locationdetail decodes them before turning them
                                    // into decimal degrees.
                                    point.latitude = URLEncoder.encode(pointsObject.getString("latitude"),"utf-8");
                                    point.longitude = URLEncoder.encode(pointsObject.getString("longitude"),"utf-8");
                                    points.add(point);
                            }
                            // One task with flag 2013 stores each location record with its point
                            // list.
                            GeoUtils.executeTask(new DatabaseTask(this, 2013, mine, points));
                        }

                        // Same delayed restart as the point loop, but through refreshLocations, so
                        // location batches repeat until the reply is no longer replycode 1.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLocations();
                            }
                        }, 2000);
                    }
                }
                else if(responseObj.getString("replycode").equalsIgnoreCase("3")){
                    // On the point request, replycode 3 moves the sync on to locations; on the
                    // location request it ends the chain and shows the server's message.
                    if (flag == 5012) {// point mines
                        refreshLocations();
                    }
                    else{
                        Toast.makeText(this, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }


            } catch (Exception e) {

            }
        }
    }

}
