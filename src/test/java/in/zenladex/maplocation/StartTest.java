/*
 * Builds the splash screen under Robolectric and polls it with waitFor. It checks that the
 * progress bar, out of 1000, starts moving and reads at least 900 once the screen is finishing,
 * and that the login screen it starts shows its login button.
 */
package in.zenladex.maplocation;

import static in.zenladex.maplocation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;

import in.zenladex.maplocation.Activity.Activity_login;
import in.zenladex.maplocation.Activity.Activity_splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashFillsItsBarThenOpensLogin() {
        Activity_splash splash = Robolectric.buildActivity(Activity_splash.class).setup().get();
        ProgressBar bar = splash.findViewById(R.id.ProgressBar);
        assertEquals(1000, bar.getMax());
        waitFor(() -> bar.getProgress() > 0);
        waitFor(splash::isFinishing);
        assertTrue(bar.getProgress() >= 900);
        // Consumes the started intent and fails unless it targets Activity_login.
        Activity_login login = TestSupport.next(splash, Activity_login.class);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
