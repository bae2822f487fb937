/*
 * Collects a mine record's plot details and a list of named coordinate points, then sends them to
 * a web service and saves them locally. The Add button checks one point, appends it to the shared
 * locations list shown by the adapter, and pre-fills the next point label. The Save button checks
 * every field and sends them, with the points as a JSON array, as request 1001. A reply code of 1
 * starts a DatabaseTask with code 2013, and its completion in onResult closes the screen. The
 * latitude and longitude fields insert the degree, minute and decimal separators as the user
 * types.
 */
package in.zenladex.maplocation.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import in.zenladex.maplocation.Database.MarkerGroup;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.NetworkChecker;
import in.zenladex.maplocation.Utils.expendable_listview;
import in.zenladex.maplocation.Utils.LoadingRequest;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.ResponseListener;
import in.zenladex.maplocation.Utils.UserPreferences;
import in.zenladex.maplocation.Utils.TextChangeWatcher;
import in.zenladex.maplocation.adapter.LocationAdapter;
import in.zenladex.maplocation.model.PointData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_CreatelocationMine extends Activity implements ResponseListener, TaskListener {
    Button addButton, saveButton;
    EditText plotNoInput, areaInput, officeInput, districtInput, landTypeInput;
    EditText latitudeInput, longitudeInput, pointInput;
    /**
     * One list is shared by the adapter, the JSON payload and the DatabaseTask, so each added
     * point shows on screen and is sent and stored.
     */
    ArrayList<PointData> locations;
    LocationAdapter adapter;
    expendable_listview listView;
    ProgressDialog progressDialog;
    UserPreferences userSession;
    NetworkChecker networkHelper;

    /**
     * This activity is passed as both of the first two arguments and implements ResponseListener,
     * whose onResponse branches on the same request code; with no network only a toast is shown.
     */
    private void executeRequest(String url, int requestCode) {
        if (networkHelper.isNetworkAvailable()) {
            new LoadingRequest(this, this, url, requestCode);
        } else
            Toast.makeText(getBaseContext(), "Internet not available ", Toast.LENGTH_SHORT).show();
    }

    /**
     * This can be called more than once: the dialog is set to null after dismissing, so a later
     * call does nothing.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onResult(Object result, int requestCode) {
        // Only code 2013, the DatabaseTask started after a successful upload, is handled; it
        // confirms the save and closes the screen.
        if (requestCode == 2013) {
            Toast.makeText(this, "Record Save", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The dialog is dismissed before any parsing, so it also goes away when the response is
        // empty or cannot be parsed.
        hideProgress();
        try {
            if (!response.equals("")) {
                Log.e("result", "" + response);
                // Only the save request 1001 is handled; other codes are logged and then ignored.
                if (requestCode == 1001) {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("replycode")
                            .equalsIgnoreCase("1")) {
                        // The stored record takes the URL-encoded form text, not the raw text,
                        // together with the server's last inserted id as its upload id.
                        MarkerGroup mine = new MarkerGroup();
                        mine.setArea(URLEncoder.encode(areaInput.getText().toString(), "utf-8"));
                        mine.setDistrict(URLEncoder.encode(districtInput.getText().toString(), "utf-8"));
                        mine.setOffice(URLEncoder.encode(officeInput.getText().toString(), "utf-8"));
                        mine.setPlotNo(URLEncoder.encode(plotNoInput.getText().toString(), "utf-8"));
                        mine.setLandType(URLEncoder.encode(landTypeInput.getText().toString(), "utf-8"));
                        mine.setUploadId(object.getString("lastinsertedid"));
                        mine.setUserId(userSession
                                .getUserId());
                        // The locations list is passed as is, so the points stored locally are the
                        // same objects that were serialised for the upload.
                        GeoUtils.executeTask(
                                new DatabaseTask(
                                        Activity_CreatelocationMine.this,
                                        2013, mine,
                                        locations));

                    } else if (object.getString("replycode")
                            .equalsIgnoreCase("2")) {
                        // Reply code 2 clears the stored user session before closing, so the user
                        // is no longer signed in.
                        userSession.clear();
                        finish();
                    } else {
                        // For any other reply code, the raw code is shown to the user.
                        Toast.makeText(Activity_CreatelocationMine.this,
                                object.getString("replycode"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createlocationmine);
        userSession = new UserPreferences(this);
        networkHelper = new NetworkChecker(this);
        // The form fields must be looked up before the listeners below use them; the last step
        // also writes the first point label.
        listView = (expendable_listview) findViewById(R.id.listview);

        plotNoInput = (EditText) findViewById(R.id.edt_plno);
        areaInput = (EditText) findViewById(R.id.edt_area);
        officeInput = (EditText) findViewById(R.id.edt_office);
        districtInput = (EditText) findViewById(R.id.edt_distict);
        landTypeInput = (EditText) findViewById(R.id.edt_type);

        latitudeInput = (EditText) findViewById(R.id.edt_latitude);
        longitudeInput = (EditText) findViewById(R.id.edt_longitude);
        pointInput = (EditText) findViewById(R.id.edt_point);

        locations = new ArrayList<PointData>();
        adapter = new LocationAdapter(this, locations);
        listView.setAdapter(adapter);

        addButton = (Button) findViewById(R.id.btn_add);
        saveButton = (Button) findViewById(R.id.btn_save);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The checks run in order (label, latitude, longitude), and only the first
                    // failing field gets the error and focus.
                    if (pointInput.getText().toString().length() < 1) {
                        pointInput.setError("Enter correct value");
                        pointInput.requestFocus();
                        return;
                    } else if (!GeoUtils.isValidCoordinate(latitudeInput
                            .getText().toString())) {
                        latitudeInput.setError("Value is incorrect");
                        latitudeInput.requestFocus();
                        return;
                    }
                    if (!GeoUtils.isValidCoordinate(longitudeInput
                            .getText().toString())) {
                        longitudeInput.setError("Value is incorrect");
                        longitudeInput.requestFocus();
                        return;
                    }
                    PointData point = new PointData();
                    point.point = pointInput.getText().toString();
                    point.latitude = latitudeInput.getText().toString();
                    point.longitude = longitudeInput.getText().toString();

                    // The point is added before the label is worked out, so toColumnLabel gets the
                    // new count. After the first point it gets 1, not 0.
                    locations.add(point);
                    adapter.notifyDataSetChanged();

                    // Only the coordinates are cleared; the point field is overwritten with the
                    // next generated label.
                    latitudeInput.setText("");
                    longitudeInput.setText("");

                    pointInput.setText(GeoUtils.toColumnLabel(locations.size()));
                    latitudeInput.requestFocus();
                } catch (Exception e) {

                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Plot, office, district, area and land type are checked in that order, and at
                    // least one point must have been added. Only the first failure is reported.
                    if (plotNoInput.getText().toString().length() < 1) {
                        plotNoInput.setError("Enter correct plot number");
                        plotNoInput.requestFocus();
                    } else if (officeInput.getText().toString().length() < 1) {
                        officeInput.setError("Enter correct office address");
                        officeInput.requestFocus();
                    } else if (districtInput.getText().toString().length() < 1) {
                        districtInput.setError("Enter correct district");
                        districtInput.requestFocus();
                    } else if (areaInput.getText().toString().length() < 1) {
                        areaInput.setError("Enter correct area name");
                        areaInput.requestFocus();
                    } else if (landTypeInput.getText().toString().length() < 1) {
                        landTypeInput.setError("Enter correct value");
                        landTypeInput.requestFocus();
                    } else if (locations.size() == 0) {
                        latitudeInput.requestFocus();

                        Toast.makeText(Activity_CreatelocationMine.this,
                                "Please add Some field", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Gson turns the whole points list into a JSON array, which is sent
                        // URL-encoded as one query parameter.
                        JsonArray locationArray = new GsonBuilder().create().toJsonTree(locations).getAsJsonArray();
                        String url = "https://webservice.example/webservicedata/cartoonclip/minecreatelocationform.php?plotno="
                                + URLEncoder.encode(plotNoInput.getText().toString(), "utf-8") +
                                "&office="
                                + URLEncoder.encode(officeInput.getText().toString(), "utf-8") +
                                "&distict="
                                + URLEncoder.encode(districtInput.getText().toString(), "utf-8") +
                                "&area="
                                + URLEncoder.encode(areaInput.getText().toString(), "utf-8") +
                                "&landtype="
                                + URLEncoder.encode(landTypeInput.getText().toString(), "utf-8") +
                                "&usercode="
                                + URLEncoder.encode(userSession.getUserCode(), "utf-8") +
                                "&userid="
                                + URLEncoder.encode(userSession.getUserId(), "utf-8") +
                                "&locdata="
                                + URLEncoder.encode(locationArray.toString(), "utf-8");

                        // The reply comes back through onResponse with code 1001.
                        executeRequest(url, 1001);
                    }
                } catch (Exception e) {

                }
            }
        });
        // inserts the degree, minute and decimal separators while typing and removes them on delete
        latitudeInput.addTextChangedListener(new TextChangeWatcher() {
            @Override
            protected void onTextEdited(String beforeText,
                                        String removed, String inserted,
                                        String afterText) {
                // The text before and after the edit is rebuilt from the watcher's pieces;
                // comparing their lengths tells typing apart from deleting.
                String input = beforeText + removed
                        + afterText;
                String nextInput = beforeText + inserted
                        + afterText;
                // Every path calls enable() after this disable(), including the early return.
                disable();
                if (input.length() < nextInput.length()) {
                    // A separator is added at fixed lengths: typing "2","3" gives "23°", then "45"
                    // gives "23°45'", then "12" gives "23°45'12.". The cursor is moved past the
                    // added character.
                    if (nextInput.length() == 2) {
                        latitudeInput.setText(nextInput + '°');
                        latitudeInput.setSelection(nextInput.length()+1);
                    } else if (nextInput.length() == 5) {
                        latitudeInput.setText(nextInput + "'");
                        latitudeInput.setSelection(nextInput.length()+1);
                    } else if (nextInput.length() == 8) {
                        latitudeInput.setText(nextInput + ".");
                        latitudeInput.setSelection(nextInput.length()+1);
                    } else {
                        enable();
                        return;
                    }
                }else if (nextInput.length() == 2 || nextInput.length()==5 || nextInput.length()==8){
                    latitudeInput.setText((nextInput.substring(0,(nextInput.length()-1))));
                    latitudeInput.setSelection((nextInput.length()-1));
                }
                enable();
            }
        });

        // Same separator handling as latitude, at the same lengths 2, 5 and 8, applied to the
        // longitude field.
        longitudeInput.addTextChangedListener(new TextChangeWatcher() {
            @Override
            protected void onTextEdited(String beforeText,
                                        String removed, String inserted,
                                        String afterText) {
                String input = beforeText + removed
                        + afterText;
                String nextInput = beforeText + inserted
                        + afterText;
                disable();
                // Only the total length is checked, not where the edit was made, so separators are
                // added by length alone.
                if (input.length() < nextInput.length()) {
                    if (nextInput.length() == 2) {
                        longitudeInput.setText(nextInput + '°');
                        longitudeInput.setSelection(nextInput.length()+1);
                    } else if (nextInput.length() == 5) {
                        longitudeInput.setText(nextInput + "'");
                        longitudeInput.setSelection(nextInput.length()+1);
                    } else if (nextInput.length() == 8) {
                        longitudeInput.setText(nextInput + ".");
                        longitudeInput.setSelection(nextInput.length()+1);
                    } else {
                        enable();
                        return;
                    }
                }else if (nextInput.length() == 2 || nextInput.length()==5 || nextInput.length()==8){
                    longitudeInput.setText((nextInput.substring(0,(nextInput.length()-1))));
                    longitudeInput.setSelection((nextInput.length()-1));
                }
                enable();
            }
        });

        // The first label is computed from an empty list, so toColumnLabel gets 0.
        pointInput.setText(GeoUtils.toColumnLabel(locations.size()));
    }
}
