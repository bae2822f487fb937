/*
 * Lists the mines stored locally and lets the user search, delete, edit or group them. Every
 * onResume runs a DatabaseTask with code 2006 to load all mines, and a search runs one with code
 * 2012. onResult wraps each FormData in an unselected SelectedPlace inside mineItems, which the
 * MineAdapter displays. A delete is confirmed in a dialog and sent to the server with code 1002.
 * When the server agrees, a DatabaseTask with code 2009 runs, and its result triggers a reload.
 * The merge menu item copies the ticked mines into the static selectedMines and opens
 * Activity_mineselection. The Back key first closes the search, then leaves selection mode, and
 * only then closes the screen.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import android.widget.SearchView;

import in.zenladex.maplocation.Applications;
import in.zenladex.maplocation.Database.FormData;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.LoadingRequest;
import in.zenladex.maplocation.Utils.ResponseListener;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.Utils.UserPreferences;
import in.zenladex.maplocation.adapter.MineAdapter;
import in.zenladex.maplocation.model.SelectedPlace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three callback roles: TaskListener receives DatabaseTask results, ResponseListener receives
 * network replies, and OnQueryTextListener receives search box input.
 */
public class Activity_minelist extends AppCompatActivity implements TaskListener,ResponseListener, SearchView.OnQueryTextListener {
    ListView listView;

    MineAdapter adapter;

    /**
     * These fields are public static, so other classes can reach them without a reference to this
     * activity. onCreate resets them every time the activity is created.
     */
    public static boolean selectionMode;
    public static CheckBox selectAllBox;
    public static MenuItem mergeMenuItem;
    /**
     * Read by onPrepareOptionsMenu to decide whether the merge item shows.
     */
    boolean mergeVisible;
    UserPreferences session;
    /**
     * Filled only when the merge item is clicked, from the ticked entries of mineItems.
     */
    public static  ArrayList<FormData> selectedMines;
    /**
     * The adapter holds this same list object. The code therefore always clears and refills it in
     * place and never reassigns it, so the adapter keeps seeing the current data.
     */
    public static ArrayList<SelectedPlace> mineItems;
    /**
     * Holds the raw FormData rows of the most recent load or search.
     */
    public static ArrayList<FormData> mines;
    MenuItem searchMenuItem;
    private SearchView searchView;
    ProgressDialog progressDialog;
    private void startRequest(String url, int requestCode) {
        if(Applications.networkChecker.isNetworkAvailable()){
            new LoadingRequest(this,this,url,requestCode);
        }else {
            Toast.makeText(getBaseContext(), "Internet not available ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pointlist);
        session=new UserPreferences(this);
        selectAllBox = (CheckBox) findViewById(R.id.checkbox);
        mines = new ArrayList<>();
        selectedMines = new ArrayList<>();
        mineItems = new ArrayList<>();
        selectionMode = false;
        mergeVisible = false;
        listView = (ListView) findViewById(R.id.listview);

        // selectionMode is passed by value, so later changes to the static field do not reach the
        // adapter on their own. The Back-key path tells the adapter through setEditMode.
        adapter = new MineAdapter(this,mineItems,selectionMode);
        listView.setAdapter(adapter);
    }




    /**
     * invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which shows or hides
     * the merge item from mergeVisible. INVISIBLE keeps the checkbox's space in the layout, while
     * GONE removes it.
     */
    public void setSelectionMode(boolean value) {
        selectionMode = value;
        if (value) {
            mergeVisible = true;
            selectAllBox.setVisibility(View.INVISIBLE);
        } else {
            mergeVisible = false;
            selectAllBox.setVisibility(View.GONE);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onResult(Object records, int requestCode) {
        // Full loads (2006) and searches (2012) are handled the same way; DatabaseTask must
        // deliver a List<FormData> for these codes. An empty result leaves mineItems empty,
        // because loadMines and searchMines cleared it before starting the task.
        if (requestCode == 2006 || requestCode == 2012) {
            List<FormData> list = (List<FormData>) records;

            if (list.size() != 0) {
                mineItems.clear();
                for (int i = 0; i < list.size(); i++) {
                    mineItems.add(new SelectedPlace(list.get(i), false));
                }
            }
            mines.clear();
            mines.addAll(list);
            adapter.notifyDataSetChanged();
        }
        else  if(requestCode == 2009) {
            loadMines();
        }
    }

    public void onDeleteClick(final int position) {
        confirmDelete(position);
    }

    /**
     * The position is sent as a String extra under "position", so 3 arrives as "3" and must be
     * parsed by the receiver.
     */
    public void openEditMine(int position) {
        Intent intent = new Intent(getBaseContext(), Activity_EditMine.class);
        intent.putExtra("position", "" + position);
        startActivity(intent);
    }

    public void confirmDelete(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_minelist.this);
        builder.setTitle("Delete Mine");
        builder.setMessage("Are you sure you want to delete this mine?");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The position indexes mineItems as it stands when Delete is pressed. The request
                // carries the stored user id and that mine's upload id.
                String requestUrl="https://mineserver.example/webservicedata/cartoonclip/minepointdelete.php?userid="+session.getUserId()+"&mineid="+mineItems.get(position).getPlace().getUploadId();
                startRequest(requestUrl,1002);

            }
        });
        // The dialog cannot be dismissed by Back or by an outside touch, so one of the two buttons
        // must be chosen.
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The merge item starts hidden. onPrepareOptionsMenu later sets its visibility from
        // mergeVisible.
        searchMenuItem = menu.findItem(R.id.menu_search);
        mergeMenuItem = menu.findItem(R.id.action_marge);
        mergeMenuItem.setVisible(false);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
        // selectedMines is rebuilt from scratch on every click, in list order. For example, with
        // five mines where the first and fourth are ticked, it holds those two. Returning false
        // lets normal menu handling continue.
        mergeMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectedMines.clear();
                for(int i=0;i<mineItems.size();i++){
                    if (mineItems.get(i).getSelected()) {
                        selectedMines.add(mineItems.get(i).getPlace());

                    }
                }

                if (selectedMines.size() > 0) {
                    startActivity(new Intent(getBaseContext(), Activity_mineselection.class));
                }else {
                    Toast.makeText(Activity_minelist.this,"Please select ateast 1 min",Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for Back, so the default back handling is bypassed and these
        // branches alone decide what happens. Leaving selection mode unticks every item and turns
        // edit mode off in the adapter.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            } else {
                if (selectionMode) {
                    setSelectionMode(false);
                    clearSelections();
                    adapter.setEditMode(false);
                } else {
                    finish();
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only resets the flags on each SelectedPlace; the adapter is not notified here.
     */
    private void clearSelections() {
        for (int i = 0; i < mineItems.size(); i++) {

            mineItems.get(i).setSelected(false);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mergeMenuItem = menu.findItem(R.id.action_marge);
        mergeMenuItem.setVisible(mergeVisible);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The text is wrapped in % wildcards, so "ab" becomes "%ab%" and matches names that
        // contain "ab" anywhere.
        searchMines("%" + query + "%");
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("on text submit", "" + query);
        // Collapses and unfocuses the search box. Returning false lets SearchView carry out its
        // default submit action.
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
        // Reloads on every return to this screen, for example after editing a mine, so the list
        // reflects changes made elsewhere.
        loadMines();
    }

    /**
     * The list is cleared before the task starts, so it stays empty if the task returns no rows.
     */
    private void loadMines() {
        mineItems.clear();
        DatabaseTask databaseTask = new DatabaseTask(this, 2006, null);

      GeoUtils.executeTask(databaseTask);
    }

    public void searchMines(String query) {
        mineItems.clear();
        DatabaseTask databaseTask = new DatabaseTask(this, 2012, query);
        GeoUtils.executeTask(databaseTask);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog= null;
        }
    }

    /**
     * Only delete replies (1002) are handled. On replycode "1", the mineid from the server is
     * passed to a DatabaseTask with code 2009, and that task's result triggers loadMines in
     * onResult.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        dismissProgress();

        if (response != null) {
            if (requestCode == 1002) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("replycode").equalsIgnoreCase("1") ) {
                        DatabaseTask databaseTask = new DatabaseTask(this, 2009, jsonObject.getString("mineid"));
                        GeoUtils.executeTask(databaseTask);


                    } else {
                        Toast.makeText(Activity_minelist.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
       }}


}
