/*
 * Helpers shared by the Robolectric tests. startServer replaces the single static MineServer and
 * publishes its loopback address as the mine.server system property, which call and signIn read,
 * so it must run first. waitFor alternates idling the main looper with real sleeps, because the
 * app's work runs on other threads. The other helpers act as the surveyor would or inspect side
 * effects: started activities, shown progress dialogs and logged URLs.
 */
package in.zenladex.maplocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import android.view.MotionEvent;
import android.widget.EditText;

import in.zenladex.maplocation.Database.MineDao;
import in.zenladex.maplocation.Utils.UserPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import mineserver.MineServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the web service stand-in for each test and waits on the app's threads. */
public final class TestSupport {
    public static final String EMAIL = "surveyor@example.com";
    public static final String PASSWORD = "fieldwork1";
    private static MineServer server;

    private TestSupport() {
    }

    /** A fresh stand-in with no mines, which the app's requests are pointed at. */
    public static void startServer() throws IOException {
        // Stops the previous test's server first, which frees its port and drops every mine it
        // kept.
        if (server != null) server.stop();
        server = new MineServer(EMAIL, PASSWORD);
        System.setProperty("mine.server", "http://127.0.0.1:" + server.start(0));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs messages posted so far and those delayed up to 20 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // Gives background threads real time to progress, since advancing the looper clock
                // alone doesn't move them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls the stand-in directly, as another device of the same user would. */
    public static JsonObject call(String pathAndQuery) throws IOException {
        // The path is appended raw, so values must arrive escaped; a 404 from an unknown endpoint
        // makes openStream throw an IOException.
        try (InputStream in = new URL(System.getProperty("mine.server") + "/" + pathAndQuery).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** Signs the surveyor in on the server and stores the user as the login screen does. */
    public static UserPreferences signIn() throws IOException {
        // EMAIL and PASSWORD need no escaping; a refused login has no user_id, so the get below
        // would fail with a NullPointerException.
        JsonObject login = call("minelogin.php?email=" + EMAIL + "&password=" + PASSWORD);
        UserPreferences session = new UserPreferences(RuntimeEnvironment.getApplication());
        session.saveUser(login.get("user_id").getAsString(), login.get("user_code").getAsString());
        return session;
    }

    /** The activity that the given one started last, built and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // This removes the intent from Robolectric's record, so each start can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs work on the app's database off the main thread, as Room asks. */
    public static <T> T db(Function<MineDao, T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(() -> work.apply(Applications.getInstance().getDatabase().dao()));
        new Thread(task).start();
        // A timeout throws TimeoutException; an exception from work comes back wrapped in
        // ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Types the text one key at a time, so the field's watchers see each edit. */
    public static void type(EditText field, String text) {
        // Each append fires the field's TextWatchers, so "ab" gives two changes where setText
        // gives one.
        for (char c : text.toCharArray()) field.getText().append(c);
    }

    public static void touch(android.view.View view) {
        // Only ACTION_DOWN at (1, 1) is sent, with no ACTION_UP, so a click never completes.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Whether the activity queued a request: LoadingRequest shows its "Loading..." dialog at once. */
    public static boolean sentFrom(Activity activity) {
        // A ProgressDialog counts only when its context wraps this very activity, so dialogs of
        // other screens in the test are ignored.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog
                    && ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == activity) return true;
        }
        return false;
    }

    /** Whether the app asked for requests and wrote each for HTTPS, whatever the server setting. */
    public static boolean sentOverHttps() {
        java.util.List<org.robolectric.shadows.ShadowLog.LogItem> urls = org.robolectric.shadows.ShadowLog.getLogsForTag("loading url");
        return !urls.isEmpty() && urls.stream().allMatch(item -> item.msg.startsWith("https://"));
    }

    /** Types the query into the screen's action bar SearchView, as the surveyor does. */
    public static void search(Activity screen, String query) {
        // Searches depth-first from the decor view and takes the first SearchView it meets; if
        // none exists, the next line throws a NullPointerException.
        android.widget.SearchView searchView = find(screen.getWindow().getDecorView());
        searchView.setIconified(false);
        searchView.setQuery(query, false);
    }

    private static android.widget.SearchView find(android.view.View view) {
        if (view instanceof android.widget.SearchView) return (android.widget.SearchView) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            android.widget.SearchView found = find(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the dialog's positive button; its handler runs on the main looper. */
    public static void confirm(android.app.AlertDialog dialog) {
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at the position of the screen's list, laid out as the screen shows it. */
    public static android.view.View row(Activity screen, int position) {
        android.widget.ListView list = screen.findViewById(R.id.listview);
        // A ListView creates its child rows only once measured and laid out, here in a 1000 by
        // 4000 box.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Children count from the first visible row, so position matches the adapter only at the
        // top, and a position past the last laid-out row gives null.
        return list.getChildAt(position);
    }
}
