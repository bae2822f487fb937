/*
 * Robolectric tests that drive the mine list, detail and merge screens against the local database
 * and the server started by TestSupport. They check what is shown and the map's recorded mapType,
 * markers, polylines, polygons, camera and clickListener. Each test stores rows through
 * TestSupport.db, builds a list activity, waits for its ListView, clicks a row and takes the next
 * activity with TestSupport.next. The held list, with openHeld and release, pauses the detail
 * screens' AsyncTasks, so taps before and after loading can be checked.
 */
package com.google.android.gms.maps;

import static in.zenladex.maplocation.TestSupport.db;
import static in.zenladex.maplocation.TestSupport.row;
import static in.zenladex.maplocation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;

import in.zenladex.maplocation.Activity.Activity_Pointdetail;
import in.zenladex.maplocation.Activity.Activity_detail;
import in.zenladex.maplocation.Activity.Activity_locationdetail;
import in.zenladex.maplocation.Activity.Activity_locationminelist;
import in.zenladex.maplocation.Activity.Activity_minelist;
import in.zenladex.maplocation.Activity.Activity_mineselection;
import in.zenladex.maplocation.Activity.Activity_pointminelist;
import in.zenladex.maplocation.Database.DistanceData;
import in.zenladex.maplocation.Database.FormData;
import in.zenladex.maplocation.Database.LocationDistanceData;
import in.zenladex.maplocation.Database.MarkerGroup;
import in.zenladex.maplocation.Database.MineDao;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * Radius in metres used to turn a distance into an angle; for example, 50 m north is
     * toDegrees(50 / EARTH) ≈ 0.000450° of latitude.
     */
    static final double EARTH = 6371009;

    /**
     * Runs before every test: it starts the server and signs in, then grants fine location before
     * any activity is built.
     */
    @Before
    public void grantLocation() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Stores a point mine at 12°N 77°E with legs "start,end,bearing,distance". */
    static void storePointMine(String uploadId, String number, String... legs) throws Exception {
        // Legs are split on commas into start, end, bearing and distance. Every row is stored
        // under the same uploadId, so the point and plain detail screens find six legs for ML7.
        db(dao -> {
            FormData mine = new FormData();
            mine.setUploadId(uploadId);
            mine.setMlNo(number);
            // Stored with + in place of a space; the detail screen shows it as "Pit ML7", as the
            // first assertion below checks.
            mine.setMlName("Pit+" + number);
            mine.setYear("2024");
            mine.setFrpName("Ravi");
            mine.setAddress("Hill+Road");
            mine.setLatitude("12%C2%B000%2700.00");
            mine.setLongitude("77%C2%B000%2700.00");
            dao.insertForm(mine);
            for (String leg : legs) {
                String[] part = leg.split(",");
                DistanceData row = new DistanceData();
                row.setUploadId(uploadId);
                row.setFrom(part[0]);
                row.setTo(part[1]);
                row.setBearing(part[2]);
                row.setDistance(part[3]);
                dao.insertDistance(row);
            }
            return null;
        });
    }

    /** Stores location mine 9, plot P-12, without points. */
    static void storeLocationMine(MineDao dao) {
        // uploadId "9" is the upload the location points in the tests below are stored under.
        MarkerGroup mine = new MarkerGroup();
        mine.setUploadId("9");
        mine.setPlotNo("P-12");
        mine.setArea("Quarry");
        mine.setDistrict("Salem");
        mine.setOffice("East");
        mine.setLandType("Dry");
        dao.insertLocationForm(mine);
    }

    // a lead-in S→T→A, then a 100 m square A→B→C→D→A
    static final String[] SQUARE = {"S,T,0°0<0>,50", "T,A,90°0<0>,50", "A,B,90°0<0>,100", "B,C,0°0<0>,100",
            "C,D,270°0<0>,100", "D,A,180°0<0>,100"};

    /**
     * Reads a TextView's text by id inside a given view, such as one list row.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the activity's whole window and returns the text of the first view with that id.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Takes the map from the activity's SupportMapFragment and waits until myLocationEnabled is
     * set, so the screen's map setup has run before a test taps Map or Chart.
     */
    static GoogleMap map(FragmentActivity screen) {
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).map;
        waitFor(() -> map.myLocationEnabled);
        return map;
    }

    /**
     * Stores mine ML7 with SQUARE's six legs, opens it from the point list and waits for one
     * detail row per leg.
     */
    private Activity_Pointdetail openPointDetail() throws Exception {
        storePointMine("41", "ML7", SQUARE);
        Activity_pointminelist list = Robolectric.buildActivity(Activity_pointminelist.class).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getCount() == 1);
        row(list, 0).performClick();
        Activity_Pointdetail detail = TestSupport.next(list, Activity_Pointdetail.class);
        waitFor(() -> ((ListView) detail.findViewById(R.id.listview)).getCount() == 6);
        return detail;
    }

    @Test
    public void pointDetailChainsLegsShowsAreaAndDrawsMapAndChart() throws Exception {
        Activity_Pointdetail detail = openPointDetail();
        assertEquals("Pit ML7", text(detail, R.id.txt_mlname));
        assertEquals("12°00'00.00\"", text(detail, R.id.txt_lat));
        // the polygon starts at the leg whose start a later leg closes on, so T is left out
        assertEquals("1.0000ha", text(detail, R.id.txt_area));
        // Row 0 is S to T, 50 m north of 12°N: 0.000450° × 3600 ≈ 1.61878 seconds, shown as
        // 12°0'1.61878".
        assertEquals("12°0'1.61878\"", text(row(detail, 0), R.id.txt_latitude));
        // radiodd switches to decimal degrees with six places, and the expected values below are
        // formatted to match.
        detail.findViewById(R.id.radiodd).performClick();
        double north = 12 + Math.toDegrees(50 / EARTH);
        assertEquals(String.format("%.6f", north), text(row(detail, 0), R.id.txt_latitude));
        // Row 1 is T to A, 50 m east. A degree of longitude shrinks with cos(latitude), so the
        // distance is divided by EARTH times cos(north).
        double east = Math.toDegrees(50 / (EARTH * Math.cos(Math.toRadians(north))));
        assertEquals(String.format("%.6f", 77 + east), text(row(detail, 1), R.id.txt_longitude));
        assertEquals(String.format("%.6f", 12.0), text(detail, R.id.txt_lat));

        GoogleMap map = map(detail);
        detail.findViewById(R.id.btn_map).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_map).getVisibility());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        // Seven markers and seven polyline points, one more than the six legs. The camera centres
        // on 12°N 77°E at zoom 18.
        assertEquals(7, map.markers.size());
        assertEquals(7, map.polylines.get(0).points.size());
        assertEquals(new LatLng(12, 77), map.camera.target);
        assertEquals(18f, map.camera.zoom, 0);
        detail.findViewById(R.id.btn_chart).performClick();
        // Chart keeps the same markers but shows no base map.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.mapType);
        assertEquals(7, map.markers.size());
    }

    @Test
    public void tapsOnTheEditedMapMarkBearingsDistancesAndAPolygon() throws Exception {
        Activity_Pointdetail detail = openPointDetail();
        GoogleMap map = map(detail);
        detail.findViewById(R.id.btn_map).performClick();
        // Clears the drawn mine so that only the taps below are counted.
        map.clear();
        detail.findViewById(R.id.img_map_edit).performClick();
        // step is 100 m as degrees of latitude. b is 100 m east of a, widened by 1/cos(12°), and c
        // is 100 m north of b, so a, b, c and the fourth tap make a 100 m square.
        double step = Math.toDegrees(100 / EARTH);
        LatLng a = new LatLng(12, 77), b = new LatLng(12, 77 + step / Math.cos(Math.toRadians(12))), c = new LatLng(12 + step, b.longitude);
        map.clickListener.onMapClick(a);
        map.clickListener.onMapClick(b);
        assertEquals("Starting Point", map.markers.get(0).getTitle());
        // The regex keeps one decimal of the distance, so "100.0123" becomes "100.0" and small
        // rounding differences in the computed distance do not matter.
        assertEquals("Bearing : 89\nDistance : 100.0", map.markers.get(1).getTitle().replaceAll("(\\.\\d)\\d*$", "$1"));
        assertNotNull(map.markers.get(1).infoWindow);
        assertEquals(0, map.polygons.size());
        map.clickListener.onMapClick(c);
        map.clickListener.onMapClick(new LatLng(12 + step, 77));
        // The fourth tap closes the shape into one polygon with the four tapped corners.
        assertEquals(1, map.polygons.size());
        assertEquals(4, map.polygons.get(0).points.size());
        assertEquals(3, map.polylines.size());
        // four tap markers and the one area label that replaced the first
        assertEquals(5, map.markers.size());
        // Tapping Map again leaves edit mode, which removes the click listener.
        detail.findViewById(R.id.btn_map).performClick();
        assertNull(map.clickListener);
    }

    @Test
    public void locationDetailShowsPointsBothWaysAndDrawsTheOutline() throws Exception {
        db(dao -> {
            storeLocationMine(dao);
            String[][] points = {{"A", "12%C2%B000%2700.00", "77%C2%B000%2700.00"}, {"B", "12%C2%B000%2736.00", "77%C2%B000%2700.00"},
                    {"C", "12%C2%B000%2736.00", "77%C2%B000%2736.00"}};
            for (String[] p : points) {
                LocationDistanceData row = new LocationDistanceData();
                row.setUploadId("9");
                row.setPoint(p[0]);
                row.setDataLatitude(p[1]);
                row.setDataLongitude(p[2]);
                dao.insertLocationDistance(row);
            }
            return null;
        });
        Activity_locationminelist list = Robolectric.buildActivity(Activity_locationminelist.class).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getCount() == 1);
        row(list, 0).performClick();
        Activity_locationdetail detail = TestSupport.next(list, Activity_locationdetail.class);
        waitFor(() -> ((ListView) detail.findViewById(R.id.listview)).getCount() == 3);
        assertEquals("P-12", text(detail, R.id.txt_plot));
        assertEquals("Salem", text(detail, R.id.txt_distict));
        // Row 1 is point B. In decimal degrees, 36 seconds is 36 / 3600 = 0.01°, so 12°00'36.00
        // becomes 12.010000.
        assertEquals("12°00'36.00", text(row(detail, 1), R.id.txt_latitude));
        detail.findViewById(R.id.radiodd).performClick();
        assertEquals("12.010000", text(row(detail, 1), R.id.txt_latitude));
        // Switching back to radiodms must give the original text again, not a rounded conversion.
        detail.findViewById(R.id.radiodms).performClick();
        assertEquals("12°00'36.00", text(row(detail, 1), R.id.txt_latitude));

        GoogleMap map = map(detail);
        detail.findViewById(R.id.btn_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        // The outline has the three points plus a return to A, so it has four points and ends
        // where it starts.
        assertEquals(4, map.polylines.get(0).points.size());
        assertEquals(new LatLng(12, 77), map.polylines.get(0).points.get(3));
        assertEquals(new LatLng(12, 77), map.camera.target);
        detail.findViewById(R.id.btn_chart).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.mapType);
    }

    /** The app's database tasks wait here until release(), as on a slow device. */
    private final List<Runnable> held = new ArrayList<>();

    /**
     * Stops capturing tasks and runs each held task to completion on its own thread, in the order
     * they were queued. It then idles the main looper so that work they posted back runs.
     */
    private void release() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            Thread thread = new Thread(task);
            thread.start();
            thread.join();
        }
        held.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list's only mine, whose detail then waits for its data. */
    private <T extends FragmentActivity> T openHeld(Class<? extends Activity> listType, Class<T> detailType) {
        // The list is built and filled before the executor is overridden, so only the detail
        // screen's tasks are held.
        Activity list = Robolectric.buildActivity(listType).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getCount() == 1);
        row(list, 0).performClick();
        // From here on, every AsyncTask the app executes is added to held instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return TestSupport.next(list, detailType);
    }

    /** Taps Map before the data is read, which must do nothing, then Chart once it is read. */
    private GoogleMap tapBeforeAndAfterLoading(FragmentActivity detail) throws Exception {
        // The Map tap comes while the data task is still held, so the detail layout must stay
        // shown and nothing is drawn. After release, the Chart tap draws from the loaded data, and
        // the map is returned for the caller's checks.
        GoogleMap map = map(detail);
        detail.findViewById(R.id.btn_map).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_detail).getVisibility());
        assertEquals(0, map.polylines.size());
        release();
        detail.findViewById(R.id.btn_chart).performClick();
        return map;
    }

    @Test
    public void detailMapsWaitForTheirDataAndDrawMinesWithoutLegsOrPoints() throws Exception {
        // ML9 has no legs, so the point detail draws a one-point polyline and no markers, while
        // the plain detail's polyline starts at 12°N 77°E.
        storePointMine("43", "ML9");
        GoogleMap map = tapBeforeAndAfterLoading(openHeld(Activity_pointminelist.class, Activity_Pointdetail.class));
        assertEquals(1, map.polylines.get(0).points.size());
        assertEquals(0, map.markers.size());
        map = tapBeforeAndAfterLoading(openHeld(Activity_minelist.class, Activity_detail.class));
        assertEquals(new LatLng(12, 77), map.polylines.get(0).points.get(0));
        assertEquals(0, map.markers.size());

        db(dao -> {
            storeLocationMine(dao);
            return null;
        });
        // A location mine with no points draws no outline, and its detail layout stays shown after
        // Chart.
        Activity_locationdetail location = openHeld(Activity_locationminelist.class, Activity_locationdetail.class);
        assertEquals(0, tapBeforeAndAfterLoading(location).polylines.size());
        assertEquals(View.VISIBLE, location.findViewById(R.id.layout_detail).getVisibility());
    }

    @Test
    public void mergeDrawsEachSelectedMineOnOneMap() throws Exception {
        // a mine without legs draws nothing and the ones after it are still drawn
        storePointMine("40", "ML6");
        storePointMine("41", "ML7", SQUARE);
        storePointMine("42", "ML8", "A,B,45°0<0>,100", "B,C,135°0<0>,100");
        Activity_pointminelist list = Robolectric.buildActivity(Activity_pointminelist.class).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getCount() == 3);
        // A long click starts selection. mergeMenuItem and mineItems are static fields of the list
        // activity, and the test waits until they are ready.
        row(list, 0).performLongClick();
        waitFor(() -> Activity_pointminelist.mergeMenuItem.isVisible() && Activity_pointminelist.mineItems.size() == 3);
        row(list, 0).performClick();
        row(list, 1).performClick();
        row(list, 2).performClick();
        ((MenuItemImpl) Activity_pointminelist.mergeMenuItem).invoke();
        Activity_mineselection merged = TestSupport.next(list, Activity_mineselection.class);
        GoogleMap map = map(merged);
        // Waits for both drawn mines: ML7's polyline has seven points and ML8's has three.
        waitFor(() -> map.polylines.size() == 2);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        assertEquals(7, map.polylines.get(0).points.size());
        assertEquals(3, map.polylines.get(1).points.size());
        // Markers count as legs plus one per drawn mine: 6 + 1 for ML7 and 2 + 1 for ML8.
        assertEquals(6 + 1 + 2 + 1, map.markers.size());
    }

    @Test
    public void mineListAndItsDetailWorkWhenStarted() throws Exception {
        storePointMine("41", "ML7", SQUARE);
        Activity_minelist list = Robolectric.buildActivity(Activity_minelist.class).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getCount() == 1);
        assertEquals("ML7", text(row(list, 0), R.id.txt_number));
        row(list, 0).performClick();
        Activity_detail detail = TestSupport.next(list, Activity_detail.class);
        waitFor(() -> ((ListView) detail.findViewById(R.id.listview)).getCount() == 6);
        // Activity_detail shows the area in square metres; the 100 m square gives 10000 sqm,
        // allowed to be off by 10.
        assertEquals(10000, Double.parseDouble(text(detail, R.id.txt_area).replace("sqm", "")), 10);
        assertEquals("12°0'1.61878\"", text(row(detail, 0), R.id.txt_latitude));
        GoogleMap map = map(detail);
        detail.findViewById(R.id.btn_map).performClick();
        assertEquals(7, map.markers.size());
    }
}
