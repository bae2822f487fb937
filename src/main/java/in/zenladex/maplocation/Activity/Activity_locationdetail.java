/*
 * Shows one location record picked from Activity_locationminelist. The record's plot, type,
 * district, office and area fill text fields, and a database task loads its boundary points, which
 * appear in a list or are drawn as a closed blue line on a map. The record is found by using the
 * position extra as an index into the static mines list of Activity_locationminelist, so that list
 * must keep the same order. Points reach onResult (flag 2015) as URL-encoded degree strings and
 * are decoded and converted to decimal degrees. The map buttons draw only once both the map and at
 * least one point exist.
 */
package in.zenladex.maplocation.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Database.LocationDistanceData;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.MarkerInfoAdapter;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.Utils.expendable_listview;
import in.zenladex.maplocation.adapter.LocationItemAdapter;
import in.zenladex.maplocation.model.PointInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class Activity_locationdetail extends FragmentActivity implements TaskListener, OnMapReadyCallback {

    /**
     * Static and set only in onMapReady; it stays null until then, which is why both map buttons
     * check it.
     */
    public static GoogleMap googleMap;
    expendable_listview listView;
    LocationItemAdapter adapter;
    ArrayList<PointInfo> locations;
    Button detailButton, mapButton, chartButton;
    RelativeLayout mapLayout;
    LinearLayout detailLayout;
    RadioButton radioDecimal, radioDms;
    TextView plotText, typeText, districtText, officeText, areaText;
   /**
    * position is the index into Activity_locationminelist.mines read in loadDetails; typeNormal
    * and typeSatellite pick the base map in setMapType.
    */
   int typeNormal=1,typeSatellite=2,position;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationdetail);

        new IconGenerator(this);
        listView = (expendable_listview) this.findViewById(R.id.listview);
        locations = new ArrayList<>();
        // The adapter keeps this same list, so onResult refills locations in place instead of
        // replacing it.
        adapter = new LocationItemAdapter(this, locations);
        ImageView imageviewMapEdit = (ImageView) this.findViewById(R.id.img_map_edit);
        listView.setAdapter(adapter);

        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then googleMap may still be null.
        fm.getMapAsync(this);
        detailLayout = (LinearLayout) this.findViewById(R.id.layout_detail);
        mapLayout = (RelativeLayout) this.findViewById(R.id.layout_map);
        detailButton = (Button) this.findViewById(R.id.btn_detail);
        mapButton = (Button) this.findViewById(R.id.btn_map);
        chartButton = (Button) this.findViewById(R.id.btn_chart);
        radioDecimal = (RadioButton) this.findViewById(R.id.radiodd);
        radioDms = (RadioButton) this.findViewById(R.id.radiodms);
        plotText = (TextView) this.findViewById(R.id.txt_plot);
        officeText = (TextView) this.findViewById(R.id.txt_office);
        districtText = (TextView) this.findViewById(R.id.txt_distict);
        typeText = (TextView) this.findViewById(R.id.txt_type);
        areaText = (TextView) this.findViewById(R.id.txt_area);

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailLayout.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.GONE);
            }
        });

        // Shows the outline over satellite imagery and removes any map click listener.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (googleMap != null && !locations.isEmpty()) {
                    detailLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);
                    setMapType(typeSatellite);
                    googleMap.setOnMapClickListener(null);
                }
            }
        });

        // Draws the same outline on an empty MAP_TYPE_NONE base, so only the line is shown.
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (googleMap != null && !locations.isEmpty()) {
                    detailLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);
                    setMapType(typeNormal);
                }
            }
        });

        // Only the button that becomes checked acts, so one switch in the radio group applies
        // exactly one mode.
        radioDecimal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    setCoordinateFormat(COORDINATEFORMAT_DECIMAL);
                }
            }
        });

        radioDms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    setCoordinateFormat(COORDINATEFORMAT_DMS);
                }
            }
        });

        loadDetails();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Without either location permission it returns early, so my-location, the satellite
        // default and MarkerInfoAdapter windows are not set; googleMap is still stored, so drawing
        // still works.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        googleMap.setInfoWindowAdapter(new MarkerInfoAdapter(this));
    }

    /**
     * Needs googleMap set and locations non-empty, as both callers check. It clears earlier
     * drawings so repeated taps do not stack lines, and appends the first point again to close the
     * shape, so points A, B, C are drawn as A-B-C-A.
     */
    private void setMapType(int type) {
        googleMap.clear();
        if (type == typeSatellite) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
        ArrayList<LatLng> pol=new ArrayList<>();
        for(int i=0;i<locations.size();i++){
            pol.add(new LatLng(Double.parseDouble(locations.get(i).getDoubleLatitude()),Double.parseDouble(locations.get(i).getDoubleLongitude())));
        }
        LatLng center=new LatLng(Double.parseDouble(locations.get(0).getDoubleLatitude()),Double.parseDouble(locations.get(0).getDoubleLongitude()));//at the zero location
        pol.add(center);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center,18.0F));//center of 1st point at zoomlevel 18
        //draw all points in blue in given thickness as polyline
        PolylineOptions polyline = new PolylineOptions();
        polyline.addAll(pol);
        polyline.width(8.0F);
        polyline.color(Color.BLUE);
        googleMap.addPolyline(polyline);
    }

    /**
     * Rewrites degree notation into the colon form that Location.convert parses; for example
     * 23°15'30.5 becomes 23:15:30.5, which converts to 23 + 15/60 + 30.5/3600 ≈ 23.258472.
     */
    private String normalizeCoordinate(String coordinate) {
        return coordinate.replace("°", ":").replace("'", ":");
    }

    /**
     * Mode keys handed to LocationItemAdapter.setMode by the two radio buttons.
     */
    private static final int COORDINATEFORMAT_DECIMAL = 9842;
    private static final int COORDINATEFORMAT_DMS = 9843;

    private void setCoordinateFormat(int format) {
        // notifyDataSetChanged redraws every row in the chosen format.
        adapter.setMode(format);
        adapter.notifyDataSetChanged();
    }

    private void loadDetails() {
        try {
            // The extra arrives as a decimal string, such as "3", and is used as the index into
            // the static mines list.
            position = Integer.parseInt(getIntent().getStringExtra("position"));

            // Stored fields are URL-encoded, so each one is decoded for display; "Plot+4" shows as
            // "Plot 4".
            plotText.setText(URLDecoder.decode(Activity_locationminelist.mines.get(position).getPlotNo(),"utf-8"));
            typeText.setText(URLDecoder.decode(Activity_locationminelist.mines.get(position).getLandType(),"utf-8"));
            districtText.setText(URLDecoder.decode(Activity_locationminelist.mines.get(position).getDistrict(),"utf-8"));
            officeText.setText(URLDecoder.decode(Activity_locationminelist.mines.get(position).getOffice(),"utf-8"));
            areaText.setText(URLDecoder.decode(Activity_locationminelist.mines.get(position).getArea(),"utf-8"));

            fetchLocationPoints();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void fetchLocationPoints() {
        Log.e("uploaded id",""+Activity_locationminelist.mines.get(position).getUploadId());
        // Points are looked up by the record's upload id and come back in onResult with flag 2015.
        GeoUtils.executeTask(new DatabaseTask(this, 2015, Activity_locationminelist.mines.get(position).getUploadId()));
    }

    @Override
    public void onStart(int flag) {

    }

    @Override
    public void onResult(Object data, int flag) {
        try {
            Log.e("log", "1");
            if (flag == 2015) {
                Log.e("log", "1");
                List<LocationDistanceData> result = (List) data;
                Log.e("log size", "" + result.size());
                ArrayList<PointInfo> objs = new ArrayList();
                // An empty result leaves the current list as it is. Each point keeps its stored
                // encoded coordinates and also gets a decimal-degree string, which setMapType
                // parses.
                if (result.size() != 0) {
                    for (int i = 0; i < result.size(); i++) {
                        PointInfo point = new PointInfo();
                        point.setPoint(result.get(i).getPoint());
                        point.setLatitude(result.get(i).getDataLatitude());
                        point.setLongitude(result.get(i).getDataLongitude());
                        point.setDoubleLatitude("" + Location.convert(normalizeCoordinate(URLDecoder.decode(result.get(i).getDataLatitude(),"utf-8"))));
                        point.setDoubleLongitude("" + Location.convert(normalizeCoordinate(URLDecoder.decode(result.get(i).getDataLongitude(),"utf-8"))));
                        objs.add(point);
                    }
                    // The list is cleared and refilled only after every point has converted, so a
                    // failure part-way through leaves the old list untouched.
                    locations.clear();
                    locations.addAll(objs);
                    adapter.notifyDataSetChanged();
                }
                Log.e("log", "1");
            }
        } catch (Exception e) {
            Log.e("log", "error");
        }
    }
}
