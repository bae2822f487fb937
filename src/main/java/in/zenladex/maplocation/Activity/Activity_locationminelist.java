/*
 * Lists stored location records, with live search, delete and edit. Records come from database
 * tasks 2014 (all records) and 2018 (search) and are copied into two static lists, mines and
 * mineItems, in the same order, so one adapter index addresses both. That index is what
 * Activity_locationdetail and Activity_EditMine read back. A delete asks the web service first,
 * and only a replycode 1 reply queues task 2017 with the returned mineid; its result reloads the
 * list. Selection mode lives in static fields shared with the adapter and shows a merge menu item
 * while it is on.
 */
package in.zenladex.maplocation.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.zenladex.maplocation.Applications;
import in.zenladex.maplocation.Database.MarkerGroup;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.LoadingRequest;
import in.zenladex.maplocation.Utils.ResponseListener;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.Utils.UserPreferences;
import in.zenladex.maplocation.adapter.LocationMineAdapter;
import in.zenladex.maplocation.model.SelectedPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_locationminelist extends AppCompatActivity implements TaskListener, ResponseListener, SearchView.OnQueryTextListener {

    ListView listView;
    LocationMineAdapter adapter;
    /**
     * Static so other screens can reach a record through the index passed to them as position;
     * rebuilt on every load.
     */
    public static ArrayList<MarkerGroup> mines;
    public static ArrayList<SelectedPoint> mineItems;
    public static CheckBox selectCheckBox;
    ProgressDialog progressDialog;
    UserPreferences session;
    boolean mergeEnabled;
    public static boolean selectionMode;
    private SearchView searchView;
    MenuItem searchMenuItem;
    public static MenuItem mergeMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationlist);
        session=new UserPreferences(this);

        selectCheckBox = (CheckBox) this.findViewById(R.id.checkbox);
        // New lists on each creation replace any that an earlier instance left in the static
        // fields.
        mines = new ArrayList<MarkerGroup>();
        mineItems = new ArrayList<SelectedPoint>();
        selectionMode = false;
        mergeEnabled = false;

        listView = (ListView) findViewById(R.id.listview);
        // The adapter holds mineItems itself, so loads refill that list instead of replacing it.
        adapter = new LocationMineAdapter(this, mineItems , selectionMode);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so edits and deletes made on other screens show up.
        loadMines();
    }

    private void loadMines() {
        // Cleared before the task starts, because onResult refills mineItems only when the result
        // is non-empty.
        mineItems.clear();
        GeoUtils.executeTask(new DatabaseTask(this, 2014, null));
    }

    @Override
    public void onStart(int flag) {
    }

    @Override
    public void onResult(Object data, int flag) {
        // Search (2018) and full load (2014) share this path. mines is replaced even when the
        // result is empty, so it stays the same length and order as mineItems.
        if (flag == 2014 || flag == 2018) {
            List<MarkerGroup> result = (List<MarkerGroup>) data;
            if (result.size() != 0) {
                mineItems.clear();
                for (int i = 0; i < result.size(); i++) {
                    mineItems.add(new SelectedPoint(result.get(i), false));
                }
            }
            mines.clear();
            mines.addAll(result);
            adapter.notifyDataSetChanged();
        } else if (flag == 2017) {
            // 2017 follows a confirmed server delete; reloading shows the local table after the
            // removal.
            loadMines();
        }
    }

    public void searchMines(String str) {
        mineItems.clear();
        // Its result arrives through the same onResult path as loadMines, under flag 2018.
        GeoUtils.executeTask(new DatabaseTask(this, 2018, str));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_search);
        mergeMenuItem = menu.findItem(R.id.action_marge);
        // Hidden at first; onPrepareOptionsMenu shows it whenever mergeEnabled is true.
        mergeMenuItem.setVisible(false);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    // Collapses the search view on submit; filtering happens while typing
    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("on text submit", "" + query);
        // Collapsing the view and invalidating the menu reset the action bar; returning false
        // leaves the default handling in place.
        searchView.setIconified(true);
        searchView.clearFocus();
        if (searchMenuItem != null) {
            invalidateOptionsMenu();
        }
        return false;
    }

    // Does search as the user is typing
    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Encoded the same way the home screen encodes stored fields, then wrapped in %, so
            // typing "ab c" searches with "%ab+c%".
            newText = URLEncoder.encode(newText, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        searchMines("%" + newText + "%");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses an open search, then leaves selection mode and clears the ticks,
        // and only after that closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            } else {
                if(selectionMode){
                    setSelectionMode(false);
                    clearSelection();
                    adapter.setEditMode(false);
                }
                else
                    finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearSelection() {
        for (int i = 0; i < mineItems.size(); i++) {
            mineItems.get(i).setSelected(false);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mergeMenuItem = menu.findItem(R.id.action_marge);
        mergeMenuItem.setVisible(mergeEnabled);
        return true;
    }

    /**
     * INVISIBLE keeps the checkbox's space in the layout while selecting, and GONE removes it;
     * invalidateOptionsMenu reruns onPrepareOptionsMenu to show or hide merge.
     */
    public void setSelectionMode(boolean b) {
        selectionMode=b;
        if(b) {
            mergeEnabled = true;
            selectCheckBox.setVisibility(View.INVISIBLE);
        }
        else {
            mergeEnabled = false;
            selectCheckBox.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }

    public void requestDelete(int index) {
        showDeleteDialog(index);
    }

    public void editMine(int index) {
        Intent in=new Intent(getBaseContext(),Activity_EditMine.class);
        in.putExtra("position",""+index);
        startActivity(in);
    }

    /**
     * position is an index into mineItems; the server delete is keyed by the user id and that
     * record's upload id, and its reply carries flag 1004.
     */
    public void showDeleteDialog(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Mine");
        builder.setMessage("Are you sure you want to delete this mine?");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               String deleteUrl="https://mapdata.example/webservicedata/maplocation/minelocationdelete.php?userid="+session.getUserId() +"&mineid="+mineItems.get(position).getPoint().getUploadId();
                sendRequest(deleteUrl, 1004);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    private void sendRequest(String url, int flag) {
        if (Applications.networkChecker.isNetworkAvailable()) {
            new LoadingRequest(this, this, url, flag);
        } else {
            Toast.makeText(getBaseContext(), "Internet not available ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(String response, int flag) {
        // Any progress dialog is closed before the reply is looked at, even when the reply is
        // null.
        dismissProgress();
        if (response != null) {
            if (flag == 1004) {
                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getString("replycode").equalsIgnoreCase("1")) {
                        // The local delete uses the mineid sent back in the reply, not the list
                        // index.
                        GeoUtils.executeTask(new DatabaseTask(Activity_locationminelist.this, 2017, object.getString("mineid")));
                    } else {
                        Toast.makeText(Activity_locationminelist.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
