/*
 * Draws the boundary route of each mine in Activity_pointminelist.selectedMines on a satellite
 * map, one mine after another. onMapReady enables location, sets the map style and requests the
 * first mine's route legs through a DatabaseTask with code 2007. onResult turns the mine's
 * degree/minute start coordinates into decimals and chains each leg's distance and bearing from
 * the previous end point. It then adds labelled markers, a polyline and a name marker at the
 * centre. Its finally block always advances currentIndex and requests the next mine, so the chain
 * ends once the index passes the list size.
 */
package in.zenladex.maplocation.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.maps.android.SphericalUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import in.zenladex.maplocation.Database.DistanceData;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.MarkerInfoAdapter;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.model.RouteDetail;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class Activity_mineselection extends FragmentActivity implements OnMapReadyCallback, TaskListener {
    /**
     * Public static, and assigned only in onMapReady.
     */
    public static GoogleMap map;
    IconGenerator iconGenerator;
    /**
     * Index of the mine whose route is awaited. Only onResult advances it, so routes are requested
     * one at a time, and each result must belong to the mine at this index.
     */
    int currentIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectedmine);
        currentIndex=0;
        iconGenerator = new IconGenerator(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called once the map is ready, and that is what starts the drawing.
        mapFragment.getMapAsync(this);
    }
    @Override
    public void onStart(int requestCode) {

    }


    private void requestRoute(String mineId)
    {
        DatabaseTask databaseTask = new DatabaseTask(this, 2007,mineId );
        GeoUtils.executeTask(databaseTask);
    }

    /**
     * An index at or past the list size ends the chain without requesting anything.
     */
    private void showMineAt(int index)
    {
        if(index<Activity_pointminelist.selectedMines.size()){
            requestRoute(Activity_pointminelist.selectedMines.get(index).getUploadId());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map=googleMap;

        // If neither location permission is held, the method returns before any mine is requested,
        // so nothing is drawn. No permission request is made here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        map.setMyLocationEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        MarkerInfoAdapter markerInfoAdapter = new MarkerInfoAdapter(this);
        map.setInfoWindowAdapter(markerInfoAdapter);

        showMineAt(currentIndex);

    }

    @Override
    public void onResult(Object pointRecords, int requestCode) {

        // Only route results (2007) are handled.
        if (requestCode == 2007) {
            try {
                List<DistanceData> routeRecords=(List<DistanceData>) pointRecords;

            ArrayList<LatLng> geoPoints = new ArrayList<>();
            ArrayList<LatLng> computedPoints = new ArrayList<>();
            ArrayList<RouteDetail> details = new ArrayList<>();



                // The stored text is URL-decoded, and its degree and minute signs become colons so
                // Location.convert can parse it. For example, "23°30'0" becomes "23:30:0", which
                // converts to 23.5.
                String latitude = String.valueOf(Location.convert(normalizeCoordinate(URLDecoder.decode( Activity_pointminelist.selectedMines.get(currentIndex).getLatitude(), "utf-8"))));
                String longitude = String.valueOf(Location.convert(normalizeCoordinate(URLDecoder.decode( Activity_pointminelist.selectedMines.get(currentIndex).getLongitude(), "utf-8"))));
                LatLng beginLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                // A mine with no legs draws nothing, but the finally block still moves on to the
                // next one.
                if (routeRecords.size() != 0)
                {
                    for (int i = 0; i < routeRecords.size(); i++)
                    {
                        RouteDetail routeDetail = new RouteDetail();
                        routeDetail.setBearing(routeRecords.get(i).getBearing());
                        routeDetail.setDistance(routeRecords.get(i).getDistance());
                        routeDetail.setStart(routeRecords.get(i).getFrom());
                        routeDetail.setEnd(routeRecords.get(i).getTo());
                        LatLng refLatLng;
                        double distance;
                        String bearing;
                        // Each leg starts from the previous leg's computed end point, read back
                        // from the strings stored in details. The first leg starts from the mine's
                        // own start coordinate.
                        if (i != 0)
                        {
                            refLatLng = new LatLng(Double.parseDouble(details.get(i - 1).getLatitude()), Double.parseDouble(details.get(i - 1).getLongitude()));
                            distance = Double.parseDouble(routeRecords.get(i).getDistance());
                            bearing = routeRecords.get(i).getBearing();

                        }
                        else
                        {
                            refLatLng = beginLatLng;
                            distance = Double.parseDouble(routeRecords.get(i).getDistance());
                            bearing = routeRecords.get(i).getBearing();
                        }

                        // Moves the given number of metres from the reference point along the
                        // heading parsed from the bearing text. For example, a 100 m leg at
                        // bearing 90 ends about 100 m east, and the next leg starts from there.
                        LatLng point = SphericalUtil.computeOffset(refLatLng, distance, GeoUtils.parseCoordinate(bearing));
                        // Stored as strings, then parsed again for the next leg and for the
                        // markers.
                        routeDetail.setLatitude(point.latitude + "");
                        routeDetail.setLongitude(point.longitude + "");
                        details.add(routeDetail);

                        computedPoints.add(point);
                    }

                    // The centre comes from the computed end points, starting at the index chosen
                    // by findStartIndex.
                    LatLng center = computeCenter(computedPoints,details);

                    ArrayList<LatLng> latLngList = new ArrayList<>();

                    // the beginning point
                    LatLng firstPoint = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    latLngList.add(firstPoint);


                    for (int i = 0; i < details.size(); i++) {
                        LatLng point = new LatLng(Double.parseDouble(details.get(i).getLatitude()), Double.parseDouble(details.get(i).getLongitude()));

                        // Each end point is labelled with its leg's end name, drawn as an icon by
                        // IconGenerator.
                        map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(details.get(i).getEnd()))));
                        latLngList.add(point);
                    }



                    // With n legs the line has n+1 vertices: the start, then each end point in leg
                    // order.
                    PolylineOptions lineOptions = new PolylineOptions();
                    lineOptions.addAll(latLngList);
                    lineOptions.width(4.0F);
                    lineOptions.color(Color.DKGRAY);
                    map.addPolyline(lineOptions);

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(center);

                    // The centre marker shows the mine's URL-decoded MlNo as text.
                    markerOptions.icon(GeoUtils.createTextMarker(URLDecoder.decode( Activity_pointminelist.selectedMines.get(currentIndex).getMlNo(), "utf-8")));
                    map.addMarker(markerOptions);



                    // The camera jumps to each drawn mine's start at zoom 18, so the final view is
                    // the start of the last mine drawn.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPoint, 18));
                }

            } catch (Exception e) {
            } finally {
                // The next mine is asked for even when this one had no legs or could not be read.
                currentIndex++;
                showMineAt(currentIndex);
            }
        }
        }



    /**
     * Returns the first leg whose start name matches, ignoring case, the end name of a later leg,
     * or 0 when none does. For example, with legs A→B, B→C and C→B: leg 0 (start A) matches
     * nothing, while leg 1 (start B) matches leg 2's end B, so the result is 1.
     */
    private int findStartIndex(ArrayList<RouteDetail> details)
    {
        for (int i = 0; i < details.size(); i++)
        {
            for (int j = details.size() - 1; j > i; j--)
            {
                if (details.get(i).getStart().equalsIgnoreCase(details.get(j).getEnd()))
                {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * findStartIndex returns either 0 or an index below the last, and this method runs only with
     * at least one leg. So at least one point is included, and build() always has a point to
     * bound. The result is the centre of the bounding box.
     */
    private LatLng computeCenter(ArrayList<LatLng> computedPoints,ArrayList<RouteDetail> details) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int startIndex = findStartIndex(details);
        for (int i = startIndex; i < computedPoints.size(); i++) {
            builder.include(computedPoints.get(i));
        }
        return builder.build().getCenter();
    }

    /**
     * Turns degree and minute signs into the colon separators that Location.convert accepts.
     */
    private String normalizeCoordinate(String coordinate) {
        coordinate = coordinate.replace("°", ":");
        coordinate = coordinate.replace("'", ":");
        return coordinate;
    }
}
