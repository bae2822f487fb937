/*
 * Drives the app from its first screen as a device would. Once the local server is up it launches
 * Activity_splash, then keeps draining the main looper. Whenever the current activity starts
 * another, it builds that one from the same intent. It stops when an Activity_login is on screen.
 * Each new screen, and each rise of at least 250 in the progress bar, is printed as an indented
 * tree of the visible views.
 */
package in.zenladex.maplocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.zenladex.maplocation.Activity.Activity_login;
import in.zenladex.maplocation.Activity.Activity_splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: hosts it as the device would, with the web service stand-in behind the server
 * setting, launches Activity_splash, follows each activity the app starts and prints each screen,
 * until the login screen stands. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        System.out.println("web service stand-in at " + System.getProperty("mine.server"));
        Activity screen = Robolectric.buildActivity(Activity_splash.class).setup().get();
        show(screen);
        int shown = 0;
        while (!(screen instanceof Activity_login)) {
            // Runs the tasks queued on the main looper so the screen's posted work and callbacks
            // advance; the short sleep gives background work time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            ProgressBar bar = screen.findViewById(R.id.ProgressBar);
            // Prints in steps rather than on every tick. For example, with shown at 0, a progress
            // of 260 prints and sets shown to 260, so the next print waits for 510 or more.
            if (bar != null && bar.getProgress() >= shown + 250) {
                shown = bar.getProgress();
                show(screen);
            }
            // Robolectric hands back each started intent once, so no screen is built twice from
            // the same intent.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // The intent must name its component; the class is loaded by that name and built
                // with the intent itself, so its extras reach the new screen.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                show(screen);
            }
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) line += " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof ProgressBar) {
            line += " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"";
            if (view instanceof EditText) line += " hint \"" + text.getHint() + "\"";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
