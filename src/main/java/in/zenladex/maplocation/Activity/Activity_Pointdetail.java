/*
 * Shows one mine picked by index from the static Activity_pointminelist.mines list, using the
 * intent extra "position", and maps its boundary. onCreate binds the views, asks for the map and
 * then calls loadPointFromIntent, which fills the text fields and starts a DatabaseTask with id
 * 2007. onResult turns the mine's degree/minute/second coordinate into decimal degrees and chains
 * each distance/bearing leg from the end of the previous leg. It stores the computed points in
 * pointList and points and writes the enclosed area in hectares. The map and chart buttons draw
 * only once onMapReady has set googleMap and onResult has set latitudeText. The edit image lets
 * the user tap out a polygon of their own on the map.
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

import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Database.DistanceData;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.MarkerInfoAdapter;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.Utils.expendable_listview;
import in.zenladex.maplocation.adapter.PointItemAdapter;
import in.zenladex.maplocation.model.RouteDetail;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives DatabaseTask callbacks through TaskListener and the map through OnMapReadyCallback.
 */
public class Activity_Pointdetail extends FragmentActivity implements TaskListener,OnMapReadyCallback {
    IconGenerator iconGenerator;
    ImageView editMapImage;
    expendable_listview listView;
    TextView mlNoText;
    TextView mlNameText;
    TextView yearText;
    TextView frpText;
    TextView addressText;
    TextView latText;
    TextView longText;
    TextView areaText;
    Button mapButton;
    Button detailButton;
    LinearLayout detailLayout;
    RelativeLayout mapLayout;
    RadioButton ddRadio;
    RadioButton dmsRadio;
    PointItemAdapter pointAdapter;
    ArrayList<RouteDetail> pointList;
    int position;
    /**
     * Mode values passed to drawPointsOnMap; only mapMode gives a satellite base, so any other
     * value draws on a blank map.
     */
    int chartMode = 1;
    int mapMode = 2;
    /**
     * Static, and set through this in onMapReady; it stays null until then, which is why the
     * buttons check it.
     */
    public static GoogleMap googleMap;
    Button chartButton;
    /**
     * Decimal degrees kept as strings, set only in onResult; while null the map and chart buttons
     * do nothing.
     */
    String latitudeText;
    String longitudeText;
    /**
     * Computed route points, one per leg, added in onResult and used for the area calculation.
     */
    ArrayList<LatLng> points = new ArrayList<>();
    /**
     * Points tapped in edit mode, in tap order; cleared when editing starts and when the map
     * button redraws.
     */
    ArrayList<LatLng> drawnPoints = new ArrayList<>();
    LatLng centerPoint = null;
    /**
     * Current user polygon and its area label, kept so each redraw can remove the previous ones
     * first.
     */
    Polygon polygon = null;
    Marker areaMarker = null;

    /**
     * SphericalUtil.computeHeading returns [-180, 180); adding 360 to negatives maps it to [0,
     * 360), e.g. -90 becomes 270.
     */
    private float normalizeBearing(float degrees) {
        if (degrees < 0f) {
            degrees += 360f;
        }
        return degrees;
    }

    private float bearingBetween(LatLng from, LatLng to) {
        return normalizeBearing((float) SphericalUtil.computeHeading(from, to));
    }

    /**
     * Uses only the points from findDuplicateStart onward, so legs that lead from the reference
     * coordinate to the boundary are left out. For legs SGP→A, A→B, B→C, C→A the index is 1, so
     * the polygon is B, C, A. The index comes from pointList, so it assumes points lines up with
     * pointList. Callers pass at least one point, so the bounds builder has something to build.
     */
    private LatLng updateAreaAndGetCenter(ArrayList<LatLng> points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int duplicateIndex = findDuplicateStart();
        ArrayList<LatLng> areaPolygon = new ArrayList<>();
        for (int i = duplicateIndex; i < points.size(); i++) {
            builder.include(points.get(i));
            areaPolygon.add(points.get(i));
        }
        double areaHectares = computeAreaHectares(areaPolygon);
        areaText.setText(String.format("%.4f", areaHectares) + "ha");
        return builder.build().getCenter();
    }

    /**
     * Turns the stored degree and minute marks into colons so Location.convert can read them, e.g.
     * 23°45'30.5 becomes 23:45:30.5.
     */
    private String formatDmsSeparators(String value) {
        value = value.replace("°", ":");
        return value.replace("'", ":");
    }

    private void addDrawnPoint(LatLng point) {
        drawnPoints.add(point);
        // Only the newest segment is added; earlier segments stay on the map from earlier calls.
        if (drawnPoints.size() > 1) {
            googleMap.addPolyline(new PolylineOptions()
                    .add(drawnPoints.get(drawnPoints.size() - 1), drawnPoints.get(drawnPoints.size() - 2))
                    .width(8f)
                    .color(Color.BLUE));
        }
        // A polygon, and therefore an area, needs at least three points.
        if (drawnPoints.size() > 2) {
            PolygonOptions polygonOptions = new PolygonOptions().
                    addAll(drawnPoints).
                    fillColor(Color.parseColor("#5516156F"));
            // Replace the previously drawn polygon
            if (polygon != null) {
                polygon.remove();
            }
            polygon = googleMap.addPolygon(polygonOptions);

            // The label sits at the centre of the bounding box, not at the polygon's centroid.
            LatLng label = boundsCenter(drawnPoints);
            // computeArea gives square metres, shown with two decimals.
            String area = String.format("%.2f", SphericalUtil.computeArea(drawnPoints)) + "sq";
            if (areaMarker != null) {
                areaMarker.remove();
            }
            areaMarker = googleMap.addMarker(new MarkerOptions().position(label).icon(GeoUtils.createTextMarker(area)));
        }
    }

    /**
     * Centre of the bounding box of all given points; the only caller passes three or more, since
     * building empty bounds throws.
     */
    private LatLng boundsCenter(ArrayList<LatLng> points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < points.size(); i++) {
            builder.include(points.get(i));
        }
        return builder.build().getCenter();
    }

    private double computeAreaHectares(ArrayList<LatLng> pointList) {
        // Square metres divided by 10000 gives hectares, e.g. 12345.6 m² → 1.23456 → 1.235, shown
        // by updateAreaAndGetCenter as "1.2350ha".
        return roundTo(SphericalUtil.computeArea(pointList) / 10000, 3);
    }

    /**
     * Needs latitudeText and longitudeText, which are set only by onResult. The map view is
     * satellite and the chart view has no base map. The line runs from the
     * mine's coordinate through each route point in order.
     */
    private void drawPointsOnMap(int mode) {
        // Clearing removes every marker and shape, including a drawn polygon, so each switch
        // between map and chart redraws from scratch.
        googleMap.clear();
        if (mode == mapMode) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
        ArrayList<LatLng> pointMapList = new ArrayList<>();
        LatLng startLocation = new LatLng(
                Double.parseDouble(latitudeText),
                Double.parseDouble(longitudeText));
        pointMapList.add(startLocation);
        for (int i = 0; i < pointList.size(); i++) {
            LatLng location = new LatLng(
                    Double.parseDouble(pointList.get(i).getLatitude()),
                    Double.parseDouble(pointList.get(i).getLongitude()));
            // Each leg's end point gets a marker labelled with the leg's end name.
            googleMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(pointList.get(i).getEnd()))));
            pointMapList.add(location);
        }
        googleMap.addPolyline(new PolylineOptions().
                addAll(pointMapList).
                width(8f).
                color(Color.BLUE));
        // Zoom 18 centred on the mine's reference coordinate, not on the route's centre.
        googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(startLocation, 18));
        // centerPoint comes from the area calculation in onResult; a mine without legs has none.
        if (centerPoint != null)
            googleMap.addMarker(new MarkerOptions().position(centerPoint).icon(GeoUtils.createTextMarker(mlNoText.getText().toString())));
    }

    // 9843 shows the stored degree/minute/second values, any other mode the decimal degrees
    private void showCoordinates(int mode) {
        // The adapter gets the same mode, so the list rows switch format together with the header
        // labels.
        pointAdapter.setMode(mode);
        pointAdapter.notifyDataSetChanged();
        try {
            if (mode == 9843) {
                latText.setText(URLDecoder.decode(Activity_pointminelist.mines.get(position).getLatitude(), "utf-8") + "\"");
                longText.setText(URLDecoder.decode(Activity_pointminelist.mines.get(position).getLongitude(), "utf-8") + "\"");
            } else {
                // If latitudeText is still null, parseDouble throws and the empty catch below
                // absorbs it, so the labels keep their previous text.
                latText.setText(String.format("%.6f", Double.parseDouble(latitudeText)));
                longText.setText(String.format("%.6f", Double.parseDouble(longitudeText)));
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
        }
    }

    // Index of the first point whose start is the end of a later point, i.e. where the route closes
    private int findDuplicateStart() {
        // The outer loop runs forward and the inner loop runs backward over later legs, comparing
        // names without regard to case. It returns 0 when nothing matches, so the whole route is
        // used.
        for (int i = 0; i < pointList.size(); i++) {
            for (int j = pointList.size() - 1; j > i; j--) {
                if (pointList.get(i).getStart().equalsIgnoreCase(pointList.get(j).getEnd())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void loadPointFromIntent() {
        try {
            // The extra is read as a string and parsed; only UnsupportedEncodingException is
            // caught here, so a missing or non-numeric value is not handled by this method.
            position = Integer.parseInt(getIntent().getStringExtra("position"));
            // Mine fields are stored URL-encoded and decoded as UTF-8 before display.
            mlNoText.setText(URLDecoder.decode(Activity_pointminelist.mines.get(position).getMlNo(), "utf-8"));
            mlNameText.setText(URLDecoder.decode(Activity_pointminelist.mines.get(position).getMlName(), "utf-8"));
            yearText.setText(URLDecoder.decode(Activity_pointminelist.mines.get(position).getYear(), "utf-8"));
            frpText.setText(URLDecoder.decode(Activity_pointminelist.mines.get(position).getFrpName(), "utf-8"));
            addressText.setText(URLDecoder.decode(Activity_pointminelist.mines.get(position).getAddress(), "utf-8"));
            // The stored value has no seconds mark, so a double quote is added; the decimal form
            // is only available after onResult.
            latText.setText(URLDecoder.decode(Activity_pointminelist.mines.get(position).getLatitude(), "utf-8") + "\"");
            longText.setText(URLDecoder.decode(Activity_pointminelist.mines.get(position).getLongitude(), "utf-8") + "\"");
            runLocationTask();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the mine's upload id with task id 2007; onResult acts only on that id.
     */
    private void runLocationTask() {
        GeoUtils.executeTask(new DatabaseTask(this, 2007,
                (Activity_pointminelist.mines.get(position).getUploadId())));
    }

    /**
     * new BigDecimal(double) takes the exact binary value, then rounds half-up, e.g. 1.23456 with
     * 3 digits gives 1.235.
     */
    public double roundTo(double result, int numberOfDigitAfterDecimal) {
        return new BigDecimal(result).setScale(numberOfDigitAfterDecimal, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Nothing is needed when a task starts.
     */
    @Override
    public void onStart(int taskid) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Set before the permission check, so drawing works even without location permission; only
        // the steps below depend on it.
        this.googleMap = googleMap;
        // Returns when neither fine nor coarse location has been granted.
        if (ContextCompat.checkSelfPermission(Activity_Pointdetail.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(Activity_Pointdetail.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // Info windows, including the bearing and distance titles of tapped markers, are rendered
        // by MarkerInfoAdapter.
        googleMap.setInfoWindowAdapter(new MarkerInfoAdapter(this));
    }

    @Override
    public void onResult(Object result, int taskid) {
        if (taskid == 2007) {
            try {
                List<DistanceData> distanceDataList = (List<DistanceData>) result;
                List<RouteDetail> routeDetails = new ArrayList<>();

                String sgpDecodedLat = URLDecoder.decode(Activity_pointminelist.mines.get(position).getLatitude(), "utf-8");
                sgpDecodedLat = formatDmsSeparators(sgpDecodedLat);

                String sgpDecodedLong = URLDecoder.decode(Activity_pointminelist.mines.get(position).getLongitude(), "utf-8");
                sgpDecodedLong = formatDmsSeparators(sgpDecodedLong);

                // Location.convert reads the colon form as degrees, minutes and seconds, e.g.
                // 23:45:30.5 → 23.758472; an unparsable value throws and the method ends in the
                // catch below.
                latitudeText = String.valueOf(Location.convert(sgpDecodedLat));
                longitudeText = String.valueOf(Location.convert(sgpDecodedLong));
                // The first leg starts from the mine's reference coordinate.
                LatLng lastPoint = new LatLng(
                        Double.parseDouble(latitudeText),
                        Double.parseDouble(longitudeText));

                // With no legs, the list, the area and centerPoint are left as they were, but the
                // coordinates are already set, so the map buttons still work.
                if (distanceDataList.size() != 0) {
                    for (int i = 0; i < distanceDataList.size(); i++) {
                        RouteDetail routeDetail1 = new RouteDetail();
                        // Only the displayed bearing gets minute and second marks in place of <
                        // and >; the calculation below parses the raw bearing.
                        String currentBearing = distanceDataList.get(i).getBearing().replace("<", "'").replace(">", "''");
                        double currentDistance;
                        double currentAngle;

                        routeDetail1.setBearing(currentBearing);
                        routeDetail1.setDistance(distanceDataList.get(i).getDistance());
                        routeDetail1.setStart(distanceDataList.get(i).getFrom());
                        routeDetail1.setEnd(distanceDataList.get(i).getTo());

                        // Later legs start from the previous leg's computed end, read back from
                        // its stored strings, so the route is chained in list order whatever the
                        // from and to names say. Distance and angle are worked out the same way in
                        // both branches.
                        if (i != 0) {
                            lastPoint = new LatLng(
                                    Double.parseDouble(routeDetails.get(i - 1).getLatitude()),
                                    Double.parseDouble(routeDetails.get(i - 1).getLongitude()));
                            currentDistance = Double.parseDouble(distanceDataList.get(i).getDistance());
                            currentAngle = GeoUtils.parseCoordinate(distanceDataList.get(i).getBearing());
                        } else {
                            currentDistance = Double.parseDouble(distanceDataList.get(i).getDistance());
                            currentAngle = GeoUtils.parseCoordinate(distanceDataList.get(i).getBearing());
                        }

                        // computeOffset moves the given number of metres along a heading in
                        // degrees clockwise from north, e.g. 100 at 90 moves about 100 m east.
                        LatLng currentPoint = SphericalUtil.computeOffset(lastPoint, currentDistance, currentAngle);
                        routeDetail1.setLatitude(currentPoint.latitude + "");
                        routeDetail1.setLongitude(currentPoint.longitude + "");
                        routeDetails.add(routeDetail1);
                        points.add(currentPoint);
                    }

                    // pointList is refilled in place because it is the list handed to
                    // PointItemAdapter in onCreate; notifyDataSetChanged then refreshes the rows.
                    pointList.clear();
                    pointList.addAll(routeDetails);
                    pointAdapter.notifyDataSetChanged();
                    // centerPoint is set only here, so it stays null for a mine without legs.
                    centerPoint = updateAreaAndGetCenter(points);
                }
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pointdetail);
        iconGenerator = new IconGenerator(this);
        listView = (expendable_listview) findViewById(R.id.listview);
        pointList = new ArrayList<>();
        // The adapter is built on pointList, which onResult later fills.
        pointAdapter = new PointItemAdapter(this, pointList);
        editMapImage = (ImageView) findViewById(R.id.img_map_edit);
        listView.setAdapter(pointAdapter);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then googleMap is null.
        mapFragment.getMapAsync(this);
        detailLayout = (LinearLayout) findViewById(R.id.layout_detail);
        mapLayout = (RelativeLayout) findViewById(R.id.layout_map);
        detailButton = (Button) findViewById(R.id.btn_detail);
        mapButton = (Button) findViewById(R.id.btn_map);
        chartButton = (Button) findViewById(R.id.btn_chart);
        ddRadio = (RadioButton) findViewById(R.id.radiodd);
        dmsRadio = (RadioButton) findViewById(R.id.radiodms);
        mlNoText = (TextView) findViewById(R.id.txt_mlno);
        mlNameText = (TextView) findViewById(R.id.txt_mlname);
        yearText = (TextView) findViewById(R.id.txt_year);
        frpText = (TextView) findViewById(R.id.txt_frp);
        addressText = (TextView) findViewById(R.id.txt_address);
        latText = (TextView) findViewById(R.id.txt_lat);
        longText = (TextView) findViewById(R.id.txt_long);
        areaText = (TextView) findViewById(R.id.txt_area);

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailLayout.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.GONE);
            }
        });

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both the map and the decoded coordinates, because drawPointsOnMap parses
                // latitudeText.
                if (googleMap != null && latitudeText != null) {
                    detailLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);
                    drawPointsOnMap(mapMode);
                    // Leaving edit mode stops taps from adding points, and the cleared list means
                    // the next edit starts fresh.
                    googleMap.setOnMapClickListener(null);
                    drawnPoints.clear();
                }
            }
        });

        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap != null && latitudeText != null) {
                    detailLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);
                    // Unlike the map button, this keeps any edit tap listener, so tapping still
                    // draws on the chart.
                    drawPointsOnMap(chartMode);
                }
            }
        });

        ddRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Any mode other than 9843 shows decimal degrees.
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

        editMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawnPoints.clear();
                // Each tap adds a green marker, and then addDrawnPoint joins it to the previous
                // tap.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        String title;
                        if (drawnPoints.size() > 0) {
                            // Distance in metres from the previous tap; the bearing is measured
                            // from the previous tap to this one and shown cut to whole degrees in
                            // [0, 360).
                            float dist = (float) SphericalUtil.computeDistanceBetween(latLng, drawnPoints.get(drawnPoints.size() - 1));
                            title = "Bearing : " + (int) bearingBetween(drawnPoints.get(drawnPoints.size() - 1), latLng) + "\nDistance : " + dist;
                        } else {
                            title = "Starting Point";
                        }
                        markerOptions.title(title);
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                        // The info window opens at once so the bearing and distance are visible
                        // without a second tap.
                        googleMap.addMarker(markerOptions).showInfoWindow();
                        addDrawnPoint(latLng);
                    }
                });
            }
        });
        // Runs last because it writes to the text views bound above and starts the task whose
        // result fills the list.
        loadPointFromIntent();
    }
}
