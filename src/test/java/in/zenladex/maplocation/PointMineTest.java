/*
 * Drives the point mine screens end to end: the create form with its header, bearing dialog and
 * legs, and the filters on the coordinate, bearing and distance fields. It also covers sign-out on
 * reply 2 and the list with name search, delete, multi-select merge and edit. Mines are created
 * through the form as a surveyor would. They are checked in the local database, on the server
 * through minepointdata.php, and by whether requests went over HTTPS. The list tests watch static
 * fields of Activity_pointminelist for the list state.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.google.gson.JsonArray;

import in.zenladex.maplocation.Activity.Activity_CreatepointMine;
import in.zenladex.maplocation.Activity.Activity_EditMine;
import in.zenladex.maplocation.Activity.Activity_Pointdetail;
import in.zenladex.maplocation.Activity.Activity_mineselection;
import in.zenladex.maplocation.Activity.Activity_pointminelist;
import in.zenladex.maplocation.Database.DistanceData;
import in.zenladex.maplocation.Database.FormData;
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
public class PointMineTest {
    UserPreferences session;
    /**
     * Form from the latest fillHeader or build; addLeg and createMine act on it.
     */
    Activity_CreatepointMine form;

    @Before
    public void signIn() throws Exception {
        TestSupport.startServer();
        session = TestSupport.signIn();
    }

    /**
     * Takes the screen, so the same helper reads both the create form and the edit screen.
     */
    private EditText field(android.app.Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Sets a bearing through the degree, minute and second dialog that the bearing field opens. */
    static AlertDialog setBearing(View bearingField, String degree, String minute, String second) {
        // The bearing field opens its dialog on touch, so the latest dialog is the one just
        // opened.
        TestSupport.touch(bearingField);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_dialog_degree)).setText(degree);
        ((EditText) dialog.findViewById(R.id.edt_dialog_minute)).setText(minute);
        ((EditText) dialog.findViewById(R.id.edt_dialog_second)).setText(second);
        TestSupport.confirm(dialog);
        // Returned so a caller can read the errors left on a refused dialog.
        return dialog;
    }

    /**
     * Every leg gets minute 30 and second 15, so a degree of 90 is stored as "90°30<15>".
     */
    private void addLeg(String start, String end, String degree, String distance) {
        field(form, R.id.edt_start).setText(start);
        field(form, R.id.edt_end).setText(end);
        setBearing(form.findViewById(R.id.edt_bearing), degree, "30", "15");
        type(field(form, R.id._edt_distance), distance);
        form.findViewById(R.id.btn_add).performClick();
    }

    private void fillHeader(String number, String name) {
        form = Robolectric.buildActivity(Activity_CreatepointMine.class).setup().get();
        field(form, R.id.edt_mlno).setText(number);
        field(form, R.id.edt_mlname).setText(name);
        field(form, R.id.edt_year).setText("2024");
        field(form, R.id.edt_frp).setText("Ravi Kumar");
        field(form, R.id.edt_address).setText("Hill Road");
        // Typed as digits and read back with separators, for example 12345670 as "12°34'56.70".
        type(field(form, R.id.edt_lat), "12345670");
        type(field(form, R.id.edt_long), "77351000");
    }

    /** Creates a point mine through the form, as the surveyor does. */
    void createMine(String number, String name) {
        fillHeader(number, name);
        // The three legs close a triangle. A to B at 90 and B to C at 0 are both 100 long. C back
        // to A at 225 runs 141.42136, the square root of 100² + 100².
        addLeg("A", "B", "90", "100");
        addLeg("B", "C", "0", "100");
        addLeg("C", "A", "225", "141.42136");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(form::isFinishing);
    }

    @Test
    public void createUploadsStoresAndListsTheMine() throws Exception {
        createMine("ML/7", "North Pit");
        assertEquals("Record Save", ShadowToast.getTextOfLatestToast());
        List<FormData> mines = db(dao -> dao.getAllForms());
        assertEquals(1, mines.size());
        // Stored form-encoded: the degree sign becomes %C2%B0 and the apostrophe %27, while the
        // two decimals added on typing remain.
        assertEquals("12%C2%B034%2756.70", mines.get(0).getLatitude());
        List<DistanceData> legs = db(dao -> dao.getDistances(mines.get(0).getUploadId()));
        assertEquals(3, legs.size());
        assertEquals("90°30<15>", legs.get(0).getBearing());
        assertEquals("141.42136", legs.get(2).getDistance());
        // Asks the server for the user's records from data id 0; the first entry's mine object
        // must hold the name as typed.
        JsonArray held = TestSupport.call("minepointdata.php?dataid=0&usercode=" + session.getUserCode()
                + "&userid=" + session.getUserId()).getAsJsonArray("data");
        assertEquals("North Pit", held.get(0).getAsJsonObject().getAsJsonObject("mine").get("mlname").getAsString());

        Activity_pointminelist list = Robolectric.buildActivity(Activity_pointminelist.class).setup().get();
        waitFor(() -> list.findViewById(R.id.listview) instanceof ListView && ((ListView) list.findViewById(R.id.listview)).getCount() == 1);
    }

    @Test
    public void saveRefusesMissingFieldsAndLegsAndSendsNothing() {
        // Save checks fields in order and stops at the first failure: an empty number, a two-digit
        // year, a latitude with 99 minutes, and at last no legs, which shows only a toast.
        fillHeader("", "North Pit");
        form.findViewById(R.id.btn_save).performClick();
        assertNotNull(field(form, R.id.edt_mlno).getError());
        field(form, R.id.edt_mlno).setText("ML/7");
        field(form, R.id.edt_year).setText("24");
        form.findViewById(R.id.btn_save).performClick();
        assertNotNull(field(form, R.id.edt_year).getError());
        field(form, R.id.edt_year).setText("2024");
        field(form, R.id.edt_lat).setText("12°99'00.0");
        form.findViewById(R.id.btn_save).performClick();
        assertNotNull(field(form, R.id.edt_lat).getError());
        field(form, R.id.edt_lat).setText("12°34'56.7");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Please add Some field", ShadowToast.getTextOfLatestToast());
        // None of the refused saves may send a request.
        assertFalse(TestSupport.sentFrom(form));
    }

    @Test
    public void replyTwoSignsOutWithoutSaving() throws Exception {
        // Keeps the user id but swaps the user code, which the test expects to bring reply 2. The
        // form still finishes, nothing is stored, and the session is reset to user id "a".
        session.saveUser(session.getUserId(), "revoked");
        fillHeader("ML/7", "North Pit");
        addLeg("A", "B", "90", "100");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(form::isFinishing);
        assertEquals("a", session.getUserId());
        assertEquals(0, (int) db(dao -> dao.getAllForms().size()));
    }

    @Test
    public void coordinateSeparatorsAppearWhileTypingAndGoOnDelete() {
        form = Robolectric.buildActivity(Activity_CreatepointMine.class).setup().get();
        EditText lat = field(form, R.id.edt_lat);
        // The degree sign follows two digits, the apostrophe two more, and the point follows the
        // two digits of the seconds.
        type(lat, "12");
        assertEquals("12°", lat.getText().toString());
        type(lat, "3456");
        assertEquals("12°34'56.", lat.getText().toString());
        // Deleting the trailing point takes the digit before it too, leaving "12°34'5".
        lat.getText().delete(lat.length() - 1, lat.length());
        assertEquals("12°34'5", lat.getText().toString());
    }

    @Test
    public void bearingDialogRefusesOutOfRangeParts() {
        form = Robolectric.buildActivity(Activity_CreatepointMine.class).setup().get();
        View bearing = form.findViewById(R.id.edt_bearing);
        // A degree of 361 leaves an error on the dialog's degree field.
        AlertDialog dialog = setBearing(bearing, "361", "0", "0");
        assertNotNull(((EditText) dialog.findViewById(R.id.edt_dialog_degree)).getError());
        // A minute of 61 and a second of 60.5 are refused, so the field stays empty. 360, 60 and
        // 60 are accepted, so each upper bound is inclusive, and they are shown as 360°60'60''.
        setBearing(bearing, "10", "61", "0");
        setBearing(bearing, "10", "0", "60.5");
        assertEquals("", ((TextView) bearing).getText().toString());
        setBearing(bearing, "360", "60", "60");
        assertEquals("360°60'60''", ((TextView) bearing).getText().toString());
    }

    @Test
    public void distanceTakesAtMostFiveDecimals() {
        form = Robolectric.buildActivity(Activity_CreatepointMine.class).setup().get();
        EditText distance = field(form, R.id._edt_distance);
        // Digits past the fifth decimal are dropped, and a later "x-" adds nothing.
        type(distance, "12.1234567");
        assertEquals("12.12345", distance.getText().toString());
        type(distance, "x-");
        assertEquals("12.12345", distance.getText().toString());
    }

    /**
     * Waits until the list shows exactly what the static mines list holds and that list is not
     * empty, so rows can be read at once.
     */
    private Activity_pointminelist openList() {
        Activity_pointminelist list = Robolectric.buildActivity(Activity_pointminelist.class).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getCount() == Activity_pointminelist.mines.size()
                && !Activity_pointminelist.mines.isEmpty());
        return list;
    }

    @Test
    public void listSearchesByNameAndDeletesThroughTheServer() throws Exception {
        createMine("ML/7", "North Pit");
        createMine("ML/8", "South Quarry");
        Activity_pointminelist list = openList();
        assertEquals("North Pit", ((TextView) row(list, 0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("ML/8", ((TextView) row(list, 1).findViewById(R.id.txt_number)).getText().toString());
        TestSupport.search(list, "South Q");
        waitFor(() -> Activity_pointminelist.mines.size() == 1);
        // The found mine's name is held as stored, with the plus sign; an empty search then brings
        // both mines back.
        assertEquals("South+Quarry", Activity_pointminelist.mines.get(0).getMlName());
        TestSupport.search(list, "");
        waitFor(() -> Activity_pointminelist.mines.size() == 2);

        // Deleting the first row removes North Pit; the number left in storage is form-encoded.
        row(list, 0).findViewById(R.id.img_delete).performClick();
        TestSupport.confirm((AlertDialog) ShadowDialog.getLatestDialog());
        waitFor(() -> Activity_pointminelist.mines.size() == 1);
        assertEquals("ML%2F8", db(dao -> dao.getAllForms().get(0).getMlNo()));
    }

    @Test
    public void longPressSelectsWithMergeAndBackLeavesSelection() throws Exception {
        createMine("ML/7", "North Pit");
        createMine("ML/8", "South Quarry");
        Activity_pointminelist list = openList();
        row(list, 0).performLongClick();
        // the menu comes back with Merge, and the list is read again
        waitFor(() -> Activity_pointminelist.mergeMenuItem.isVisible() && Activity_pointminelist.mineItems.size() == 2);
        assertTrue(Activity_pointminelist.multiSelectMode);
        // Multi-select stays on, so these clicks select rows instead of opening them.
        row(list, 0).performClick();
        row(list, 1).performClick();
        ((MenuItemImpl) Activity_pointminelist.mergeMenuItem).invoke();
        assertEquals(2, Activity_pointminelist.selectedMines.size());
        TestSupport.next(list, Activity_mineselection.class);

        // Back leaves multi-select and clears each row's selected flag, so a plain click opens the
        // detail screen again.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(Activity_pointminelist.multiSelectMode);
        assertFalse(Activity_pointminelist.mineItems.get(0).getSelected());
        row(list, 0).performClick();
        TestSupport.next(list, Activity_Pointdetail.class);
    }

    @Test
    public void editFillsTheMineAndUpdatesTheSameRowWithNewLegs() throws Exception {
        createMine("ML/7", "North Pit");
        Activity_pointminelist list = openList();
        // Uid of the stored row, used to show that the edit updates that row rather than adding
        // one.
        int uid = Activity_pointminelist.mines.get(0).getUid();
        row(list, 0).findViewById(R.id.img_edit).performClick();
        Activity_EditMine edit = TestSupport.next(list, Activity_EditMine.class);
        assertEquals("North Pit", field(edit, R.id.txt_mlname).getText().toString());
        // The latitude is shown with its separators again, not in its stored form-encoded form.
        assertEquals("12°34'56.70", field(edit, R.id.txt_lat).getText().toString());
        ListView legs = edit.findViewById(R.id.listview);
        waitFor(() -> legs.getCount() == 3);
        // Measuring and laying out the list creates its row views; without them getChildAt has no
        // rows to press.
        legs.measure(0, 0);
        legs.layout(0, 0, 1000, 2000);
        // Removes the third leg, leaving two.
        legs.getChildAt(2).findViewById(R.id.img_delete).performClick();
        EditText distance = legs.getChildAt(0).findViewById(R.id.txt_distance);
        distance.requestFocus();
        distance.setText("120");
        // the list reuses that row for the next step while its field has focus; the first step keeps 120
        legs.getAdapter().getView(1, legs.getChildAt(0), legs);

        // An empty name must be refused with a field error before the second save goes through.
        field(edit, R.id.txt_mlname).setText("");
        edit.findViewById(R.id.btn_save).performClick();
        assertNotNull(field(edit, R.id.txt_mlname).getError());
        field(edit, R.id.txt_mlname).setText("North Pit East");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);

        List<FormData> mines = db(dao -> dao.getAllForms());
        assertEquals(1, mines.size());
        // Same uid, the new name form-encoded, two legs, and the first leg keeping the 120 typed
        // while its row was reused.
        assertEquals(uid, mines.get(0).getUid());
        assertEquals("North+Pit+East", mines.get(0).getMlName());
        List<DistanceData> stored = db(dao -> dao.getDistances(mines.get(0).getUploadId()));
        assertEquals(2, stored.size());
        assertEquals("120", stored.get(0).getDistance());
        assertTrue(TestSupport.sentOverHttps());
    }
}
