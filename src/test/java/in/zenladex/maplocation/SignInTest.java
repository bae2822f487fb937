/*
 * Drives the login screen under Robolectric against a fresh local MineServer whose one account is
 * TestSupport.EMAIL with TestSupport.PASSWORD. signInWith fills both fields and clicks login. The
 * tests then check toasts, field errors, the stored user id or the next activity, and use waitFor
 * to await replies that arrive off the main thread.
 */
package in.zenladex.maplocation;

import static in.zenladex.maplocation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import in.zenladex.maplocation.Activity.Activity_home;
import in.zenladex.maplocation.Activity.Activity_login;
import in.zenladex.maplocation.Utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    Activity_login login;
    EditText email, password;

    @Before
    public void open() throws Exception {
        // Runs before the activity is built, so mine.server already names this test's server.
        TestSupport.startServer();
        login = Robolectric.buildActivity(Activity_login.class).setup().get();
        email = login.findViewById(R.id.edt_email);
        password = login.findViewById(R.id.edt_password);
    }

    private void signInWith(String mail, String pass) {
        email.setText(mail);
        password.setText(pass);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void rightAccountIsStoredAndOpensHome() {
        signInWith(TestSupport.EMAIL, TestSupport.PASSWORD);
        waitFor(login::isFinishing);
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
        // The tests treat "a" as the id held when nobody is stored, so any other value means a
        // user was saved.
        assertTrue(!new UserPreferences(login).getUserId().equals("a"));
        assertTrue(TestSupport.sentOverHttps());
        TestSupport.next(login, Activity_home.class);
    }

    @Test
    public void malformedEmailOrShortPasswordShowsItsErrorAndSendsNothing() {
        signInWith("not-an-email", TestSupport.PASSWORD);
        assertNotNull(email.getError());
        // Same screen as the first attempt, now with a valid email, so a six-character password
        // alone must raise the password error.
        signInWith(TestSupport.EMAIL, "123456");
        assertNotNull(password.getError());
        // No progress dialog for this activity means neither click queued a request.
        assertFalse(TestSupport.sentFrom(login));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        signInWith(TestSupport.EMAIL, "wrongpassword");
        // Any toast ends the wait, as the reply comes back off the main thread.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertEquals("a", new UserPreferences(login).getUserId());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        signInWith(TestSupport.EMAIL, TestSupport.PASSWORD);
        // Compared exactly, trailing space included, right after the click, so the refusal must
        // come before any request.
        assertEquals("Internet not available ", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.sentFrom(login));
    }

    @Test
    public void storedUserGoesStraightToHome() throws Exception {
        TestSupport.signIn();
        Activity_login again = Robolectric.buildActivity(Activity_login.class).setup().get();
        // Checked straight after setup, without waitFor, so the stored user must send this screen
        // on during creation.
        assertTrue(again.isFinishing());
        TestSupport.next(again, Activity_home.class);
    }

    @Test
    public void helpIconOffersAMailToHelp() {
        login.findViewById(R.id.img_map).performClick();
        Intent chooser = shadowOf(login).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the address before any "?" is compared, so query parameters don't matter.
        assertEquals("help@mineapp.example", mail.getData().getSchemeSpecificPart().split("\\?")[0]);
    }
}
