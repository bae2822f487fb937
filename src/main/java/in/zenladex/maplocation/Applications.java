/*
 * Application-wide holder created before any activity. It builds the Room database with its one
 * migration, creates the Volley request queue on first use, and keeps a static NetworkChecker and
 * a static instance. The instance and database are null until onCreate has run.
 */
package in.zenladex.maplocation;

import androidx.multidex.MultiDex;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import in.zenladex.maplocation.Database.AppDatabase;
import in.zenladex.maplocation.Utils.NetworkChecker;

public class Applications extends Application {
    public static final String TAG = Applications.class
            .getSimpleName();

    public static NetworkChecker networkChecker;
    public static Applications instance;
    private RequestQueue requestQueue;
    AppDatabase database;

    public static Applications getInstance() {
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    /**
     * Requests with an empty tag get the class-name tag, so they can still be cancelled by tag.
     * Response caching is turned off for each request.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    /**
     * Migration from schema version 1 to 2, added to the builder in onCreate.
     */
    private Migration createMigration() {
        return new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                db.execSQL("");
            }
        };
    }
   @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded during startup.
        MultiDex.install(this);
    }
    /**
     * The queue is created on first use with the application context, so it lasts as long as the
     * process and not a single activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RoomDatabase.Builder databaseBuilder = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "MINEDATAs");
        databaseBuilder.addMigrations(createMigration());
        // Room's builder does not open the database at build time; the first call to a DAO does.
        database = (AppDatabase)databaseBuilder.build();
        // getInstance returns null until this assignment runs.
        instance = this;
        networkChecker = new NetworkChecker(this);
        in.zenladex.maplocation.Utils.FontOverride.setDefaultFont(getApplicationContext(), "serif", "fonts/headliner.ttf");
    }

}
