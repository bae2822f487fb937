/*
 * Shows the user's saved mines in a list, lets them search the list, select several mines to
 * merge, edit one, or delete one. Rows come from the local database through DatabaseTask, and
 * results come back in onResult under the request code they were started with. A delete first goes
 * to the server (1002). On success the mine is deleted locally (2009), and then the whole list is
 * reloaded (2006). Selection and mode state live in public static fields that onCreate re-creates.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.zenladex.maplocation.Applications;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Database.FormData;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.LoadingRequest;
import in.zenladex.maplocation.Utils.ResponseListener;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.Utils.UserPreferences;
import in.zenladex.maplocation.adapter.PointMineAdapter;
import in.zenladex.maplocation.model.SelectedLocation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_pointminelist extends AppCompatActivity implements TaskListener, ResponseListener, SearchView.OnQueryTextListener {

    ListView listView;
    PointMineAdapter adapter;
    ProgressDialog progressDialog;
    UserPreferences session;
    private SearchView searchView;
    MenuItem searchMenuItem;

    /**
     * Raw FormData from the latest load or search. It is replaced wholesale in onResult, even when
     * the result is empty.
     */
    public static ArrayList<FormData> mines;
    /**
     * Filled only by the merge action, just before Activity_mineselection starts, with the
     * FormData of every selected row.
     */
    public static ArrayList<FormData> selectedMines;
    /**
     * Rows drawn by the adapter, each a FormData plus a selected flag. The adapter holds this same
     * instance, so after onCreate the list is only cleared and refilled, never reassigned.
     */
    public static ArrayList<SelectedLocation> mineItems;
    public static CheckBox selectAllCheckBox;
    public static MenuItem mergeMenuItem;
    public static boolean multiSelectMode;
    /**
     * onPrepareOptionsMenu applies this flag to the merge item whenever the menu is refreshed.
     */
    boolean mergeVisible;


    /**
     * With no network it only shows a toast, so nothing reaches onResponse. Otherwise the reply
     * arrives in onResponse tagged with requestCode.
     */
    private void sendRequest(String url, int requestCode) {

        if (Applications.networkChecker.isNetworkAvailable()) {

            new LoadingRequest(
                    Activity_pointminelist.this,
                    Activity_pointminelist.this,
                    url,
                    requestCode);

        } else {
            Toast.makeText(getBaseContext(), "Internet not available " , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only resets the row flags. The caller handles selectedMines and the adapter's edit mode.
     */
    private void clearSelection() {
        for (int i = 0; i < mineItems.size(); i++) {
            mineItems.get(i).setSelected(false);
        }
    }

    /**
     * Clears the rows before the task runs. An empty result therefore leaves an empty list rather
     * than stale rows.
     */
    private void loadMines() {
        mineItems.clear();
        DatabaseTask task = new DatabaseTask(this, 2006, null);
        GeoUtils.executeTask(task);
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onResult(Object result, int requestCode) {
        // 2006 (all mines) and 2012 (search) both deliver a List<FormData>. 2009 follows a local
        // delete and simply reloads everything.
        switch (requestCode) {
            case 2006:
            case 2012:
                List<FormData> minesList = (List<FormData>) result;
                // An empty list skips the rebuild. The rows were already cleared by loadMines or
                // searchMines, so the view ends up empty.
                if (minesList.size() != 0) {
                    mineItems.clear();
                    for (int i = 0; i < minesList.size(); i++) {
                        mineItems.add(new SelectedLocation(minesList.get(i),false));

                    }
                }
                mines.clear();
                mines.addAll(minesList);

                // The adapter wraps mineItems, so it must be told after the refill or it keeps
                // drawing the old rows.
                adapter.notifyDataSetChanged();

                break;
            case 2009:
                loadMines();
                break;
        }
    }

    /**
     * Same flow as loadMines, but with code 2012 and the pattern passed to the task. For example,
     * typing ab arrives here as %ab%.
     */
    public void searchMines(String searchText) {
        mineItems.clear();
        DatabaseTask task = new DatabaseTask(this, 2012, searchText);
        GeoUtils.executeTask(task);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        dismissProgress();

        // Only the server delete (1002) is handled. A replycode of 1 starts a local delete for the
        // mineid the server sends back, which returns as 2009 and triggers a reload. Any other
        // code shows the server's message, and JSON errors are only printed.
        if (response != null && requestCode == 1002) {
            JSONObject jresponse = null;
            try {
                jresponse = new JSONObject(response);

                String code = jresponse.getString("replycode");

                if (code.equalsIgnoreCase("1")) {
                    //Delete from database
                    DatabaseTask task = new DatabaseTask(this, 2009, jresponse.getString("mineid"));
                    GeoUtils.executeTask(task);
                } else {
                    Toast.makeText(this, jresponse.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * INVISIBLE hides the checkbox but keeps its layout space, while GONE removes it.
     * invalidateOptionsMenu makes onPrepareOptionsMenu show or hide the merge item to match.
     */
    public void setMultiSelectMode(boolean enabled) {
        multiSelectMode = enabled;
        if (enabled) {
            mergeVisible = true;
            selectAllCheckBox.setVisibility(View.INVISIBLE);
        } else {
            mergeVisible = false;
            selectAllCheckBox.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }

    public void onDeleteRequested(int position) {
        showDeleteDialog(position);
    }

    public void editMine(int position) {
        Intent editMine = new Intent(getBaseContext(), Activity_EditMine.class);
        // The row index is sent as a string extra, not as an int.
        editMine.putExtra("position", "" + position);
        startActivity(editMine);
    }

    /**
     * The dialog can't be cancelled, so it closes only through Cancel or Delete. Delete sends the
     * user id and the row's upload id as request 1002. Nothing local is removed until the server
     * replies.
     */
    public void showDeleteDialog(final int position) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Delete Mine");
        alertDialog.setMessage("Are you sure you want to delete this mine?");
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String url = "https://mapservice.example/webservicedata/cartoonclip/minepointdelete.php?userid=" + session.getUserId() + "&mineid=" + mineItems.get(position).getLocation().getUploadId();

                sendRequest(url, 1002);

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes a second call a no-op.
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pointlist);
        session = new UserPreferences(this);
        selectAllCheckBox = (CheckBox) findViewById(R.id.checkbox);
        // The lists must exist before the adapter is built, because it receives the mineItems
        // instance and multiSelectMode (false). Data is loaded in onResume, not here.
        mines = new ArrayList<FormData>();
        selectedMines = new ArrayList<FormData>();
        mineItems = new ArrayList<SelectedLocation>();
        multiSelectMode = false;
        mergeVisible = false;
        listView = (ListView) findViewById(R.id.listview);
        adapter = new PointMineAdapter(this, mineItems, multiSelectMode);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_menu, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        searchMenuItem = menu.findItem(R.id.menu_search);

        mergeMenuItem = menu.findItem(R.id.action_marge);
        // The merge item starts hidden and appears only through setMultiSelectMode.
        mergeMenuItem.setVisible(false);
        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        // This activity is the query listener, so every change to the text runs a search.
        searchView.setOnQueryTextListener(this);

        mergeMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Rebuilds the merge list on every tap. For example, three of five rows checked
                // gives three entries. It opens the next screen only if at least one mine is
                // selected.
                selectedMines.clear();
                for (int i = 0; i < mineItems.size(); i++) {
                    if (mineItems.get(i).getSelected()) {
                        selectedMines.add(mineItems.get(i).getLocation());
                    }
                }
                if (selectedMines.size() > 0) {

                    Intent mergeIntent = new Intent(getBaseContext(), Activity_mineselection.class);
                    startActivity(mergeIntent);

                } else {
                    Toast.makeText(Activity_pointminelist.this, "Please select ateast 1 min", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the item unconsumed, so normal menu item handling still
                // runs.
                return false;
            }
        });

        return true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back works in this order: close an open search, then leave multi-select, then finish.
        // Back never reaches super, so each press performs only one of these steps.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            } else if (multiSelectMode) {
                setMultiSelectMode(false);
                clearSelection();
                adapter.setEditMode(false);
            } else {
                finish();
            }

            return false;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mergeMenuItem = menu.findItem(R.id.action_marge);
        mergeMenuItem.setVisible(mergeVisible);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // If encoding throws, the raw text is used. Either way it is searched between %
            // wildcards.
            newText = URLEncoder.encode(newText, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        searchMines("%" + newText + "%");
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("on text submit", "" + query);

        // Searching already happens as the text changes, so submit only collapses the view and
        // drops focus.
        searchView.setIconified(true);
        searchView.clearFocus();
        if (searchMenuItem != null) {
            invalidateOptionsMenu();
        }
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes edits, deletes and merges done elsewhere show on return.
        loadMines();
    }
}
