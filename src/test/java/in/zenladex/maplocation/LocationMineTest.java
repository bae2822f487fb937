/*
 * Drives the location mine screens as a surveyor would. It covers the create form, whose points
 * are labelled A, B, C in turn, and the checks that stop a save before anything is sent. It also
 * covers sign-out on reply 2, the label and coordinate rules in GeoUtils, and the list with plot
 * search, delete and detail. Results are read from the local database and from whether requests
 * went over HTTPS.
 */
package in.zenladex.maplocation;

import static in.zenladex.maplocation.TestSupport.db;
import static in.zenladex.maplocation.TestSupport.row;
import static in.zenladex.maplocation.TestSupport.type;
import static in.zenladex.maplocation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.zenladex.maplocation.Activity.Activity_CreatelocationMine;
import in.zenladex.maplocation.Activity.Activity_locationdetail;
import in.zenladex.maplocation.Activity.Activity_locationminelist;
import in.zenladex.maplocation.Database.LocationDistanceData;
import in.zenladex.maplocation.Database.MarkerGroup;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.UserPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationMineTest {
    UserPreferences session;
    /**
     * Form from the latest fillHeader call; field reads from it, so fillHeader must run first.
     */
    Activity_CreatelocationMine form;

    @Before
    public void signIn() throws Exception {
        TestSupport.startServer();
        session = TestSupport.signIn();
    }

    private EditText field(int id) {
        return form.findViewById(id);
    }

    /**
     * Builds a fresh form each time, so each mine is entered on its own screen.
     */
    private void fillHeader(String plot, String area) {
        form = Robolectric.buildActivity(Activity_CreatelocationMine.class).setup().get();
        field(R.id.edt_plno).setText(plot);
        field(R.id.edt_office).setText("East Office");
        field(R.id.edt_distict).setText("Salem");
        field(R.id.edt_area).setText(area);
        field(R.id.edt_type).setText("Dry");
    }

    /**
     * Digits are typed rather than set, so the field inserts its own separators: "12000100" is
     * read back as "12°00'01.00".
     */
    private void addPoint(String latitudeDigits, String longitudeDigits) {
        type(field(R.id.edt_latitude), latitudeDigits);
        type(field(R.id.edt_longitude), longitudeDigits);
        form.findViewById(R.id.btn_add).performClick();
    }

    /** Creates a location mine through the form, as the surveyor does. */
    void createMine(String plot, String area) {
        // Saves after three points and waits for the form to finish, so a following call or list
        // sees the stored mine.
        fillHeader(plot, area);
        addPoint("12000000", "77000000");
        addPoint("12000100", "77000000");
        addPoint("12000100", "77000100");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(form::isFinishing);
    }

    @Test
    public void createLabelsPointsUploadsAndStoresTheMine() throws Exception {
        fillHeader("P-12", "Quarry");
        // The point field starts at A and moves on to the next label after each accepted point.
        assertEquals("A", field(R.id.edt_point).getText().toString());
        addPoint("12000000", "77000000");
        assertEquals("B", field(R.id.edt_point).getText().toString());
        addPoint("12000100", "77000000");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(form::isFinishing);
        assertEquals("Record Save", ShadowToast.getTextOfLatestToast());
        List<MarkerGroup> mines = db(dao -> dao.getAllLocationForms());
        assertEquals(1, mines.size());
        assertEquals("P-12", mines.get(0).getPlotNo());
        // Text fields are stored form-encoded, so the space becomes a plus sign.
        assertEquals("East+Office", mines.get(0).getOffice());
        assertEquals("Salem", mines.get(0).getDistrict());
        assertEquals("Dry", mines.get(0).getLandType());
        assertEquals(session.getUserId(), mines.get(0).getUserId());
        List<LocationDistanceData> points = db(dao -> dao.getLocationDistances(mines.get(0).getUploadId()));
        assertEquals("B", points.get(1).getPoint());
        // The second point, typed as 12000100, is stored as 12 degrees, 00 minutes and 01.00
        // seconds.
        assertEquals("12°00'01.00", points.get(1).getDataLatitude());
        assertTrue(TestSupport.sentOverHttps());
    }

    @Test
    public void formRefusesMissingFieldsBadCoordinatesAndNoPoints() {
        // The checks run in order. An empty area sets a field error. With the area filled, a form
        // with no points shows a toast. A minute of 75 is refused and the label stays at A. No
        // request leaves the form.
        fillHeader("P-12", "");
        form.findViewById(R.id.btn_save).performClick();
        assertNotNull(field(R.id.edt_area).getError());
        field(R.id.edt_area).setText("Quarry");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Please add Some field", ShadowToast.getTextOfLatestToast());
        field(R.id.edt_latitude).setText("12°75'00.00");
        field(R.id.edt_longitude).setText("77°00'00.00");
        form.findViewById(R.id.btn_add).performClick();
        assertNotNull(field(R.id.edt_latitude).getError());
        assertEquals("A", field(R.id.edt_point).getText().toString());
        assertFalse(TestSupport.sentFrom(form));
    }

    @Test
    public void replyTwoSignsOutWithoutSaving() throws Exception {
        // Keeps the user id but swaps the user code, which the test expects to bring reply 2 on
        // save.
        session.saveUser(session.getUserId(), "revoked");
        createMine("P-12", "Quarry");
        // The mine is not stored, and the session is reset to the user id "a".
        assertEquals("a", session.getUserId());
        assertEquals(0, (int) db(dao -> dao.getAllLocationForms().size()));
    }

    @Test
    public void pointLabelsRunLikeSpreadsheetColumnsAndCoordinatesMustRead() {
        // Labels run like spreadsheet columns. 26 follows Z as AA. 27 is AB, since 27 = 1×26 + 1.
        // 701 = 26×26 + 25 is ZZ, and 702 starts the three-letter labels.
        String[] labels = {"A", "Z", "AA", "AB", "ZZ", "AAA"};
        int[] numbers = {0, 25, 26, 27, 701, 702};
        for (int i = 0; i < numbers.length; i++) assertEquals(labels[i], GeoUtils.toColumnLabel(numbers[i]));
        // Degrees may be negative and seconds may lack decimals, but a minute of 60, a non-digit
        // or an empty string is refused.
        assertTrue(GeoUtils.isValidCoordinate("12°34'56.7"));
        assertTrue(GeoUtils.isValidCoordinate("-77°05'00"));
        assertFalse(GeoUtils.isValidCoordinate("12°60'00"));
        assertFalse(GeoUtils.isValidCoordinate("12°3x'00"));
        assertFalse(GeoUtils.isValidCoordinate(""));
    }

    @Test
    public void listSearchesByPlotDeletesThroughTheServerAndOpensDetail() throws Exception {
        createMine("P-12", "Quarry");
        createMine("45/2A", "Ridge");
        Activity_locationminelist list = Robolectric.buildActivity(Activity_locationminelist.class).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getCount() == 2);
        assertEquals("Quarry", ((TextView) row(list, 0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("45/2A", ((TextView) row(list, 1).findViewById(R.id.txt_number)).getText().toString());
        // "45/2" matches only the plot "45/2A"; mines is the static list the screen shows, so its
        // size reflects the search.
        TestSupport.search(list, "45/2");
        waitFor(() -> Activity_locationminelist.mines.size() == 1);
        assertEquals("Ridge", Activity_locationminelist.mines.get(0).getArea());

        // Deletes Ridge, the one row left by the search. After the confirm the list reloads with
        // Quarry alone, and one location mine remains locally.
        row(list, 0).findViewById(R.id.img_delete).performClick();
        TestSupport.confirm((AlertDialog) ShadowDialog.getLatestDialog());
        waitFor(() -> Activity_locationminelist.mines.size() == 1 && "Quarry".equals(Activity_locationminelist.mines.get(0).getArea()));
        assertEquals(1, (int) db(dao -> dao.getAllLocationForms().size()));
        assertTrue(TestSupport.sentOverHttps());
        row(list, 0).performClick();
        TestSupport.next(list, Activity_locationdetail.class);
    }
}
