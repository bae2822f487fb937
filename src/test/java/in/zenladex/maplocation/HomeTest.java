/*
 * Checks the home screen for a signed-in user against the local server. On start it asks for fine
 * location, and its four buttons start their screens. Its sync copies the point and location mines
 * the server holds into the local database without duplicating them. Reply 2 wipes local data and
 * returns to login, and a missing network is reported by toast.
 */
package in.zenladex.maplocation;

import static in.zenladex.maplocation.TestSupport.call;
import static in.zenladex.maplocation.TestSupport.db;
import static in.zenladex.maplocation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;

import in.zenladex.maplocation.Activity.Activity_CreatelocationMine;
import in.zenladex.maplocation.Activity.Activity_CreatepointMine;
import in.zenladex.maplocation.Activity.Activity_home;
import in.zenladex.maplocation.Activity.Activity_locationminelist;
import in.zenladex.maplocation.Activity.Activity_login;
import in.zenladex.maplocation.Activity.Activity_pointminelist;
import in.zenladex.maplocation.Database.FormData;
import in.zenladex.maplocation.Utils.UserPreferences;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Signed in before each test; its user code and id go into every request the tests send.
     */
    UserPreferences session;

    @Before
    public void signIn() throws Exception {
        TestSupport.startServer();
        session = TestSupport.signIn();
    }

    /**
     * Query suffix naming the signed-in user, so the seeded records belong to the account that
     * home syncs.
     */
    private String user() throws Exception {
        return "&usercode=" + session.getUserCode() + "&userid=" + session.getUserId();
    }

    @Test
    public void buttonsOpenTheirScreensAndLocationIsAskedFor() {
        Activity_home home = Robolectric.buildActivity(Activity_home.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Buttons and expected screens are paired by index. Each click is checked before the next,
        // because each started intent is handed out only once.
        int[] buttons = {R.id.btn_pointform, R.id.btn_pointlist, R.id.btn_locationform, R.id.btn_locationlist};
        Class<?>[] screens = {Activity_CreatepointMine.class, Activity_pointminelist.class,
                Activity_CreatelocationMine.class, Activity_locationminelist.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void syncStoresWhatTheServerHoldsOnceOnly() throws Exception {
        // Seeds the server directly with one point mine carrying one leg and one location mine
        // carrying one point, each list sent as URL-encoded JSON in locdata.
        call("minecreateform.php?mlnumber=ML%2F7&mlname=North+Pit&mlyear=2021&mlfrpname=Ravi&mladdress=Hill+Rd"
                + "&mllat=12%C2%B034'56.7&mllng=77%C2%B035'10.0" + user()
                + "&locdata=" + URLEncoder.encode("[{\"start\":\"A\",\"end\":\"B\",\"bearing\":\"90°0<0>\",\"distance\":\"100\"}]", "utf-8"));
        call("minecreatelocationform.php?plotno=P9&office=East&distict=Salem&area=Quarry&landtype=Dry" + user()
                + "&locdata=" + URLEncoder.encode("[{\"point\":\"A\",\"latitude\":\"12°00'00.0\",\"longitude\":\"77°00'00.0\"}]", "utf-8"));
        // Home is opened twice; resetting the toasts first keeps the second wait from passing on
        // the first round's message.
        for (int round = 0; round < 2; round++) {
            ShadowToast.reset();
            Robolectric.buildActivity(Activity_home.class).setup();
            waitFor(() -> "Location mines are up to date".equals(ShadowToast.getTextOfLatestToast()));
        }
        // After two syncs there is still one of each record, so a sync does not store what is
        // already held.
        assertEquals(1, (int) db(dao -> dao.getAllForms().size()));
        FormData mine = db(dao -> dao.getAllForms().get(0));
        // The name keeps the plus sign from the form encoding it was seeded with.
        assertEquals("North+Pit", mine.getMlName());
        assertEquals("100", db(dao -> dao.getDistances(mine.getUploadId()).get(0).getDistance()));
        assertEquals("Quarry", db(dao -> dao.getAllLocationForms().get(0).getArea()));
        assertEquals(1, (int) db(dao -> dao.getAllLocationForms().size()));
        assertEquals(1, (int) db(dao -> dao.getLocationDistances("%").size()));
        assertTrue(TestSupport.sentOverHttps());
    }

    @Test
    public void replyTwoWipesLocalDataAndReturnsToLogin() throws Exception {
        // A local record that the wipe must remove.
        FormData old = new FormData();
        old.setUploadId("5");
        db(dao -> {
            dao.insertForm(old);
            return null;
        });
        // Keeps the user id but replaces the user code; the test expects the server to answer this
        // with reply 2.
        session.saveUser(session.getUserId(), "revoked");
        Activity_home home = Robolectric.buildActivity(Activity_home.class).setup().get();
        waitFor(home::isFinishing);
        assertEquals(0, (int) db(dao -> dao.getAllForms().size()));
        // The test expects sign-out to leave "a" as the stored user id.
        assertEquals("a", session.getUserId());
        TestSupport.next(home, Activity_login.class);
    }

    @Test
    public void withoutNetworkHomeSaysSo() {
        // A null active network makes the device look offline to the home screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Activity_home.class).setup();
        waitFor(() -> "Internet not available!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
