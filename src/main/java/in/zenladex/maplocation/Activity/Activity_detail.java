/*
 * Shows one mine record from Activity_minelist.mines, picked by the intent's "position" extra, as
 * a text panel, a leg table and a map. onCreate wires the views and asks for the map
 * asynchronously. loadPosition then fills the text fields and starts a DatabaseTask whose result
 * comes back to onResult under request id 2007. onResult turns each stored leg's distance and
 * bearing into a point chained from the mine's own coordinate, fills the table and sets the
 * enclosed area and its center. The map and chart buttons redraw that route once both googleMap
 * and latText exist, and the edit icon lets map taps build a separate polygon with its own area
 * label.
 */
package in.zenladex.maplocation.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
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

import com.google.maps.android.SphericalUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import in.zenladex.maplocation.Database.DistanceData;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.MarkerInfoAdapter;
import in.zenladex.maplocation.Utils.expendable_listview;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.adapter.ItemDetailAdapter;
import in.zenladex.maplocation.model.RouteDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class Activity_detail extends FragmentActivity implements TaskListener, OnMapReadyCallback {

    Button detailButton, mapButton, chartButton;
    TextView mlNoView, mlNameView, yearView, frpView, addressView, latView, lngView, areaView;
    LinearLayout detailLayout;
    RelativeLayout mapLayout;
    RadioButton ddRadio, dmsRadio;
    expendable_listview listView;
    ItemDetailAdapter adapter;
    ArrayList<RouteDetail> items;
    /**
     * Public and static, and set by onMapReady; it stays null until then, which the map and chart
     * buttons check before drawing.
     */
    public static GoogleMap googleMap;
    /**
     * Mine coordinate in decimal degrees as text, set only by onResult; it is null until the route
     * result arrives, so the buttons use it as a ready flag.
     */
    String latText, lngText;

    /**
     * drawRoute compares against these; only satelliteType selects satellite imagery.
     */
    int position, normalType = 1, satelliteType = 2;
    /**
     * Draws the text-label bitmaps that drawRoute places at each leg end.
     */
    IconGenerator iconGenerator;
    /**
     * allPoints collects every computed leg end across route results; polyPoints holds the points
     * tapped since the edit icon was last pressed.
     */
    ArrayList<LatLng> allPoints = new ArrayList<>(),polyPoints=new ArrayList<>();
    ImageView mapEdit;
    /**
     * Center of the traced boundary's bounding box, set by onResult and labeled by drawRoute; it
     * stays null when no legs were loaded.
     */
    LatLng centerPoint = null;
    /**
     * The tapped polygon and its area label are kept so that addPolygonPoint can remove the
     * previous ones before drawing replacements.
     */
    Polygon polygon = null;
    Marker areaMarker = null;

    /**
     * computeHeading returns degrees in [-180, 180); adding 360 to negative values gives [0, 360),
     * so -90 becomes 270.
     */
    private float normalizeBearing(float bearing) {
        if (bearing < 0) {
            bearing += 360;
        }
        return bearing;
    }
    private float bearingBetween(LatLng start, LatLng end) {
        return normalizeBearing((float) SphericalUtil.computeHeading(start, end));
    }

    /**
     * Builds bounds and area over the points from findStartIndex onward, so lead-in legs that only
     * reach the boundary are left out. That index counts legs in items and is used as a position
     * in the given list. computeArea gives square meters, written with two decimals and "sqm" into
     * areaView. The returned value is the middle of the bounding box, not a centroid.
     */
    private LatLng computeCenter(ArrayList<LatLng> latLngs) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int i = findStartIndex();
        ArrayList<LatLng> allPoints = new ArrayList<>();
        while (i < latLngs.size()) {
            builder.include(latLngs.get(i));
            allPoints.add(latLngs.get(i));
            i++;
        }
        LatLngBounds bounds = builder.build();
        String area = String.format("%.2f", SphericalUtil.computeArea(allPoints)) + "sqm";
        areaView.setText(area);
        return bounds.getCenter();

    }

    /**
     * No work is needed when the task begins.
     */
    @Override
    public void onStart(int taskid) {

    }

    @Override
    public void onResult(Object result, int requestId) {
        // 2007 is the request id that loadMapPoints passes to DatabaseTask; results with any other
        // id are ignored.
        if (requestId == 2007) {
            try {
                List<DistanceData> distanceDatas = (List<DistanceData>) result;
                ArrayList<RouteDetail> routeDetails = new ArrayList<>();
                // Stored coordinates are URL-encoded degree, minute and second text, and
                // formatCoordinate turns the marks into colons for Location.convert. For example,
                // 23°15'30 becomes 23:15:30 and then 23.258333.
                latText = String.valueOf(Location.convert(formatCoordinate(URLDecoder.decode(Activity_minelist.mines.get(position).getLatitude(), "UTF-8"))));
                lngText = String.valueOf(Location.convert(formatCoordinate(URLDecoder.decode(Activity_minelist.mines.get(position).getLongitude(), "UTF-8"))));
                LatLng latLng = new LatLng(Double.parseDouble(latText), Double.parseDouble(lngText));
                // Each leg starts where the previous one ended, and the first leg starts at the
                // mine coordinate.
                LatLng lastLatLng = latLng;
                // An empty result leaves the table, allPoints and centerPoint untouched, although
                // latText is already set by this point.
                if (distanceDatas.size() != 0) {
                    for (int m = 0; m < distanceDatas.size(); ++m) {
                        RouteDetail item = new RouteDetail();
                        // '<' and '>' stand for the minute and second marks
                        item.setBearing(distanceDatas.get(m).getBearing().replace("<", "'").replace(">", "''"));
                        item.setDistance(distanceDatas.get(m).getDistance());
                        item.setStart(distanceDatas.get(m).getFrom());
                        item.setEnd(distanceDatas.get(m).getTo());
                        if (m != 0) {
                            // The previous leg's end is read back from the strings stored in its
                            // RouteDetail.
                            lastLatLng = new LatLng(Double.parseDouble(routeDetails.get(m - 1).getLatitude()), Double.parseDouble(routeDetails.get(m - 1).getLongitude()));
                            double dist = Double.parseDouble(distanceDatas.get(m).getDistance());
                            double ang = GeoUtils.parseCoordinate(distanceDatas.get(m).getBearing());
                            // computeOffset moves dist meters from the start along heading ang, in
                            // degrees clockwise from north; the bearing text, still holding its <
                            // and > marks, is what goes to GeoUtils.parseCoordinate.
                            LatLng destLatLng = SphericalUtil.computeOffset(lastLatLng, dist, ang);
                            item.setLatitude("" + destLatLng.latitude);
                            item.setLongitude("" + destLatLng.longitude);
                            routeDetails.add(item);
                            allPoints.add(destLatLng);
                        } else {
                            double dist = Double.parseDouble(distanceDatas.get(m).getDistance());
                            double ang = GeoUtils.parseCoordinate(distanceDatas.get(m).getBearing());
                            // The first leg uses the same offset, but measured from the mine
                            // coordinate.
                            LatLng destLatLng = SphericalUtil.computeOffset(lastLatLng, dist, ang);
                            item.setLatitude("" + destLatLng.latitude);
                            item.setLongitude("" + destLatLng.longitude);
                            routeDetails.add(item);
                            allPoints.add(destLatLng);
                        }

                    }
                    // items is replaced only after every leg has parsed, so a malformed number
                    // caught below leaves the old table in place.
                    items.clear();
                    items.addAll(routeDetails);
                    adapter.notifyDataSetChanged();
                    // computeCenter also writes the area label as a side effect.
                    centerPoint = computeCenter(allPoints);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (Exception e) {

            }
        }

    }

    /**
     * Location.convert reads colon-separated degrees, minutes and seconds, so the degree and
     * minute marks become colons.
     */
    private String formatCoordinate(String input) {
        return input.replace("°", ":").replace("'", ":");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        iconGenerator = new IconGenerator(this);
        listView = findViewById(R.id.listview);
        items = new ArrayList<>();
        adapter = new ItemDetailAdapter(this, items);
        mapEdit = findViewById(R.id.img_map_edit);
        listView.setAdapter(adapter);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        detailLayout = findViewById(R.id.layout_detail);
        mapLayout = findViewById(R.id.layout_map);
        detailButton = findViewById(R.id.btn_detail);
        mapButton = findViewById(R.id.btn_map);
        chartButton = findViewById(R.id.btn_chart);

        ddRadio = findViewById(R.id.radiodd);
        dmsRadio = findViewById(R.id.radiodms);
        mlNoView = findViewById(R.id.txt_mlno);
        mlNameView = findViewById(R.id.txt_mlname);
        yearView = findViewById(R.id.txt_year);
        frpView = findViewById(R.id.txt_frp);
        addressView = findViewById(R.id.txt_address);
        latView = findViewById(R.id.txt_lat);
        lngView = findViewById(R.id.txt_long);
        areaView = findViewById(R.id.txt_area);
        // The detail button hides the map panel and leaves the map itself as it is.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailLayout.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.GONE);
            }
        });

        // Shows the route on satellite imagery and ends edit mode by removing the tap listener and
        // forgetting the tapped points, which drawRoute has already cleared from the map.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both are needed because drawRoute draws on googleMap and parses latText, and
                // these exist only after onMapReady and onResult.
                if (googleMap != null && latText != null) {
                    detailLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);
                    drawRoute(satelliteType);
                    googleMap.setOnMapClickListener(null);
                    polyPoints.clear();
                }
            }
        });

        // The chart view draws the same route without base tiles, and any tap listener stays
        // active.
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap != null && latText != null) {
                    detailLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);
                    drawRoute(normalType);
                }
            }
        });
        // Radio checks switch the table's mode and the coordinate labels; unchecking does nothing,
        // so only the newly selected mode is applied.
        ddRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showCoordinates(9842);
                }
            }
        });

        dmsRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showCoordinates(9843);
                }
            }
        });
        // Enters edit mode, so later taps on the map start a fresh polygon.
        mapEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                polyPoints.clear();
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(point);
                        String title="Starting Point";
                        float distance=0;
                        // From the second tap on, the title gives the bearing from the previous
                        // tap and the distance to it in meters. The bearing is truncated to whole
                        // degrees, so 89.7 shows as 89.
                        if(polyPoints.size()>0){
                            distance= (float) SphericalUtil.computeDistanceBetween(point,polyPoints.get(polyPoints.size()-1));
                            title="Bearing : "+(int) bearingBetween(polyPoints.get(polyPoints.size()-1),point)+"\nDistance : "+distance;
                        }

                        markerOptions.title(title);
                        // Green marks tapped points apart from route markers.
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                        // The info window opens at once so each tap's values can be seen.
                        googleMap.addMarker(markerOptions).showInfoWindow();
                        addPolygonPoint(point);
                    }
                });


            }
        });
        loadPosition();

    }

    /**
     * Each tap after the first adds a blue segment from the previous point. From the third point
     * on, the polygon over all points and its area label are rebuilt. The old ones are removed
     * first, so only one of each shows, and two points draw only a line.
     */
    private void addPolygonPoint(LatLng point) {
        polyPoints.add(point);
        if(polyPoints.size()>1){
            googleMap.addPolyline(new PolylineOptions()
                    .add(polyPoints.get(polyPoints.size()-1), polyPoints.get(polyPoints.size()-2))
                    .width(8.0F)
                    .color(Color.BLUE));
        }
        if(polyPoints.size()>2){
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(polyPoints);
            polygonOptions.fillColor(Color.parseColor("#5516156F"));
            if(polygon!=null){
                polygon.remove();
            }
            polygon= googleMap.addPolygon(polygonOptions);
            LatLng center =boundsCenter(polyPoints);
            // Area in square meters with two decimals, placed at the bounding-box center.
            String area = String.format("%.2f", SphericalUtil.computeArea(polyPoints)) + "sq";
            if(areaMarker!=null){
                areaMarker.remove();
            }
            areaMarker =googleMap.addMarker(new MarkerOptions()
                .position(center)
                .icon(GeoUtils.createTextMarker(area)));
        }
    }
    /**
     * Middle of the bounding box; for (0,0), (0,2) and (2,0) this gives (1,1).
     */
    private LatLng boundsCenter(ArrayList<LatLng> points){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(int j=0;j<points.size();j++){
            builder.include(points.get(j));
        }
        LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }

    /**
     * Clearing removes every earlier marker, line and tapped polygon, so each press redraws from
     * scratch. satelliteType selects imagery, and any other value shows no base map. The line runs
     * from the mine coordinate through each leg end in table order, each end labeled with its
     * leg's end name. The camera then centers on the start at zoom 18.
     */
    private void drawRoute(int mapType) {
        googleMap.clear();
        if (mapType == satelliteType) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
        ArrayList<LatLng> points = new ArrayList<>();
        LatLng lastPoint = new LatLng(Double.parseDouble(latText), Double.parseDouble(lngText));
        points.add(lastPoint);
        for (int i = 0; i < items.size(); i++) {
            LatLng point = new LatLng(
                    Double.parseDouble(items.get(i).getLatitude()),
                    Double.parseDouble(items.get(i).getLongitude()));
            googleMap.addMarker(
                    new MarkerOptions()
                            .position(point)
                            .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(items.get(i).getEnd()))));
            points.add(point);
        }
        googleMap.addPolyline(new PolylineOptions().addAll(points).width(8.0F).color(Color.BLUE));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 18));

        // Without loaded legs there is no center, so the ML number label is skipped.
        if (centerPoint != null)
            googleMap.addMarker(new MarkerOptions()
                    .position(centerPoint)
                    .icon(GeoUtils.createTextMarker(mlNoView.getText().toString())));


    }

    // 9842 shows decimal degrees, 9843 degrees, minutes and seconds
    private void showCoordinates(int type) {
        // The adapter gets the same code, so the table follows the chosen mode too.
        adapter.setMode(type);
        adapter.notifyDataSetChanged();
        try {
            // DMS mode shows the decoded stored text with a seconds mark appended; decimal mode
            // shows latText to six places. Before onResult, latText is null, so the parse throws
            // and the catch below leaves the labels as they were.
            if (type == 9843) {
                latView.setText(URLDecoder.decode(Activity_minelist.mines.get(position).getLatitude(), "UTF-8") + "\"");
                lngView.setText(URLDecoder.decode(Activity_minelist.mines.get(position).getLongitude(), "UTF-8") + "\"");
            } else {
                latView.setText(String.format("%.6f", Double.parseDouble(latText)));
                lngView.setText(String.format("%.6f", Double.parseDouble(lngText)));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    @Override
    public void onMapReady(GoogleMap g) {
        // The map is stored before the permission check, so the buttons work even without location
        // permission; only the my-location layer, satellite type and info-window adapter depend on
        // it.
        googleMap = g;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        googleMap.setInfoWindowAdapter(new MarkerInfoAdapter(this));

    }

    // index of the first leg whose start point is reached again by a later leg
    private int findStartIndex() {
        // For legs A->B, B->C, C->D, D->B, leg 0 starts at A, which no later leg reaches. Leg 1
        // starts at B, which leg 3 reaches, so 1 is returned and the lead-in leg A->B is left out
        // of the area. Names compare without case, and with no such repeat the result is 0.
        for (int i = 0; i < items.size(); i++) {
            for (int j = items.size() - 1; j > i; j--) {
                if (items.get(i).getStart().equalsIgnoreCase(items.get(j).getEnd())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void loadPosition() {
        try {
            // The extra must be a decimal string that indexes Activity_minelist.mines, and every
            // field below is read from that entry.
            position = Integer.parseInt(getIntent().getStringExtra("position"));
            mlNoView.setText(URLDecoder.decode(Activity_minelist.mines.get(position).getMlNo(), "UTF-8"));
            mlNameView.setText(URLDecoder.decode(Activity_minelist.mines.get(position).getMlName(), "UTF-8"));
            yearView.setText(URLDecoder.decode(Activity_minelist.mines.get(position).getYear(), "UTF-8"));
            frpView.setText(URLDecoder.decode(Activity_minelist.mines.get(position).getFrpName(), "UTF-8"));
            addressView.setText(URLDecoder.decode(Activity_minelist.mines.get(position).getAddress(), "UTF-8"));
            // Coordinates start in DMS form with a seconds mark added, matching
            // showCoordinates(9843).
            latView.setText(URLDecoder.decode(Activity_minelist.mines.get(position).getLatitude(), "UTF-8") + "\"");
            lngView.setText(URLDecoder.decode(Activity_minelist.mines.get(position).getLongitude(), "UTF-8") + "\"");
            // The route is loaded only after all text fields decode without error.
            loadMapPoints();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void loadMapPoints() {
        // This activity is the listener, and the 2007 id together with the record's upload id let
        // onResult pick out the leg data.
        GeoUtils.executeTask(new DatabaseTask(this, 2007, Activity_minelist.mines.get(position).getUploadId()));
    }


}
