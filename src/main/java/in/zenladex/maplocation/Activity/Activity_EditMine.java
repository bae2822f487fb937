/*
 * Edits an existing mine record and its list of route legs, sends the update to a web service, and
 * then saves the result locally. onCreate binds the views, builds the reusable bearing dialog and
 * calls populateFields. populateFields reads the record at the intent's position from
 * Activity_pointminelist.mines, URL-decodes its fields and starts a database task that loads its
 * legs into onResult. The Add button appends legs typed by the user, and touching the bearing
 * field opens a dialog that formats the bearing. Update checks every field, sends the form and the
 * legs as JSON in one GET request, and on success onResponse writes the record and legs through a
 * second database task whose completion closes the screen.
 */
package in.zenladex.maplocation.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.maps.android.ui.IconGenerator;

import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.LoadingRequest;
import in.zenladex.maplocation.Utils.NetworkChecker;
import in.zenladex.maplocation.Utils.ResponseListener;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.Utils.TextChangeWatcher;
import in.zenladex.maplocation.Utils.UserPreferences;
import in.zenladex.maplocation.Utils.expendable_listview;
import in.zenladex.maplocation.Database.DistanceData;
import in.zenladex.maplocation.Database.FormData;
import in.zenladex.maplocation.adapter.RouteEditAdapter;
import in.zenladex.maplocation.model.RouteStep;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditMine extends FragmentActivity implements TaskListener, ResponseListener {
    /**
     * Built once by createBearingDialog and reused on every touch of bearingEdit, so its degree,
     * minute and second inputs keep the values last entered.
     */
    Dialog bearingDialog = null;
    EditText mineNoField, mineNameField, yearField, frpField, addressField, latField, longField, bearingEdit, distanceEdit, endEdit, startEdit;
    /**
     * The adapter holds this same list, so every change to it is followed by
     * adapter.notifyDataSetChanged() to redraw the list view.
     */
    ArrayList<RouteStep> legs;
    RouteEditAdapter adapter;
    /**
     * Upload id of the record being edited, sent unchanged as the mineid parameter of the update
     * request.
     */
    String mineId = null;
    UserPreferences session;
    Button addButton, saveButton;
    /**
     * Local uid of the record, carried into the FormData that onResponse builds after a successful
     * update.
     */
    int mineUid;
    /**
     * Index of the record in Activity_pointminelist.mines, parsed from the intent's string extra
     * "position".
     */
    int position;
    NetworkChecker network;

    ProgressDialog progressDialog;
    FormData mine;
    expendable_listview listView;

    /**
     * Turns the displayed form into the colon form that Location.convert parses: "12°34'56.7"
     * becomes "12:34:56.7", which is read as degrees, minutes and seconds. Any exception from the
     * parse yields false, so the Update handler marks the field instead of failing.
     */
    private boolean isValidCoordinate(String text) {
        String coordinate = text.replace('\u00B0', ':').replace('\'', ':');

        try {
            Location.convert(coordinate);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Sends the request only when NetworkChecker reports a connection, handing LoadingRequest this
     * activity as listener and the requestCode that onResponse checks. When offline, the user sees
     * a toast and nothing is sent.
     */
    private void sendRequest(String url, int requestCode) {
        if (network.isNetworkAvailable())
            new LoadingRequest(this, this, url, requestCode);
        else
            Toast.makeText(getBaseContext(), "Internet not available ", Toast.LENGTH_SHORT).show();
    }

    /**
     * The three inputs are captured as finals, so the Save handler reads whatever is typed in them
     * when it is clicked. This must run before bearingEdit can be touched, and onCreate calls it
     * before returning.
     */
    private void createBearingDialog() {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_bearing, null);
        final EditText degree = (EditText) promptsView.findViewById(R.id.edt_dialog_degree);
        final EditText minute = (EditText) promptsView.findViewById(R.id.edt_dialog_minute);
        final EditText second = (EditText) promptsView.findViewById(R.id.edt_dialog_second);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle("Please set bearing ");
        alertDialogBuilder
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel moves focus on to the end field and leaves bearingEdit unchanged.
                        endEdit.requestFocus();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A blank part counts as zero, so entering only 45 degrees produces
                        // "45°0'0''".
                        try {
                            if (degree.getText().toString().length() < 1)
                                degree.setText("0");
                            if (minute.getText().toString().length() < 1)
                                minute.setText("0");
                            if (second.getText().toString().length() < 1)
                                second.setText("0");
                            EditText errorView;
                            // The checks run in order and stop at the first bad part. The bounds
                            // are inclusive, so 360 degrees or 60 minutes pass. A non-numeric part
                            // throws NumberFormatException, which reaches the catch below and
                            // leaves bearingEdit as it was.
                            if (Integer.parseInt(degree.getText().toString()) > 360) {
                                degree.setError("Enter Correct Degree");
                                errorView = degree;
                            } else if (Integer.parseInt(minute.getText().toString()) > 60) {
                                minute.setError("Enter Correct minutes");
                                errorView = minute;
                            } else if (Integer.parseInt(second.getText().toString()) > 60) {
                                second.setError("Enter Correct second");
                                errorView = second;
                            } else {
                                distanceEdit.requestFocus();
                                // Writes a degree sign, one apostrophe after the minutes and two
                                // after the seconds; 12, 30 and 15 give "12°30'15''". The Add
                                // handler later rewrites these apostrophes.
                                bearingEdit.setText(degree.getText().toString() + '\u00B0'
                                        + minute.getText().toString() + '\'' + second.getText().toString() + "''");
                                dialog.dismiss();
                                return;
                            }
                            errorView.requestFocus();
                        } catch (Exception eer) {
                        }
                    }
                })
                .setCancelable(false);
        bearingDialog = alertDialogBuilder.create();

    }

    /**
     * Called last in onCreate, once every field is bound. Stored values are URL-encoded, as
     * onResponse shows when it saves them, so each one is decoded for display. A failed decode
     * stops filling the remaining fields and skips loadLegs.
     */
    private void populateFields() {
        try {
            position = Integer.parseInt(getIntent().getStringExtra("position"));
            mine = Activity_pointminelist.mines.get(position);
            mineId = mine.getUploadId();
            mineUid = mine.getUid();
            mineNoField.setText(URLDecoder.decode(mine.getMlNo(), "utf-8"));
            mineNameField.setText(URLDecoder.decode(mine.getMlName(), "utf-8"));
            yearField.setText(URLDecoder.decode(mine.getYear(), "utf-8"));
            frpField.setText(URLDecoder.decode(mine.getFrpName(), "utf-8"));
            addressField.setText(URLDecoder.decode(mine.getAddress(), "utf-8"));
            latField.setText(URLDecoder.decode(mine.getLatitude(), "utf-8"));
            longField.setText(URLDecoder.decode(mine.getLongitude(), "utf-8"));
            loadLegs();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void loadLegs() {
        // Looks up this record's legs by upload id under result code 2007; the rows come back
        // through onResult.
        DatabaseTask task = new DatabaseTask(this, 2007, mine.getUploadId());
        GeoUtils.executeTask(task);
    }

    /**
     * Nothing is shown while a database task starts; only onResult acts.
     */
    @Override
    public void onStart(int value) {

    }

    @Override
    public void onResult(Object data, int resultCode) {
        try {
            // The list is cleared for every result code, both before it is refilled with 2007 rows
            // and when the 2011 save completes. A 2007 result with no rows leaves it empty without
            // notifying the adapter.
            legs.clear();
            if (resultCode == 2007) {
                // Copies each DistanceData into a RouteStep, mapping from and to onto start and
                // end.
                List<DistanceData> temps = (List<DistanceData>) data;
                if (temps.size() != 0) {
                    for (int i = 0; i < temps.size(); i++) {
                        RouteStep item = new RouteStep();
                        item.setBearing(temps.get(i).getBearing());
                        item.setDistance(temps.get(i).getDistance());
                        item.setStart(temps.get(i).getFrom());
                        item.setEnd(temps.get(i).getTo());

                        legs.add(item);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == 2011) {
               // 2011 is the save started in onResponse, so its completion closes the editor.
               finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Any progress dialog is dismissed first, even when the reply is empty.
        hideProgress();
        try {
            // Only replies to the update request (code 1003) are handled. Replycode "1" saves the
            // record locally, "2" clears the stored session and closes the screen, and any other
            // code is shown in a toast.
            if (!response.equals("")) {
                if (requestCode == 1003) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("replycode").equalsIgnoreCase("1")) {
                        // This local FormData hides the mine field, so the record loaded in
                        // populateFields is left untouched. It is rebuilt from the form with
                        // URL-encoded values, matching what populateFields decodes, and takes its
                        // upload id from the reply's lastinsertedid instead of mineId.
                        FormData mine = new FormData();
                        mine.setAddress(URLEncoder.encode(addressField.getText().toString(), "utf-8"));
                        mine.setFrpName(URLEncoder.encode(frpField.getText().toString(), "utf-8"));
                        mine.setMlName(URLEncoder.encode(mineNameField.getText().toString(), "utf-8"));
                        mine.setMlNo(URLEncoder.encode(mineNoField.getText().toString(), "utf-8"));
                        mine.setYear(URLEncoder.encode(yearField.getText().toString(), "utf-8"));
                        mine.setLatitude(URLEncoder.encode(latField.getText().toString(), "utf-8"));
                        mine.setLongitude(URLEncoder.encode(longField.getText().toString(), "utf-8"));
                        mine.setUploadId(jsonObject.getString("lastinsertedid"));
                        mine.setUserId(session.getUserId());
                        mine.setUid(mineUid);

                        // Saves the record together with the current legs under code 2011, and
                        // onResult finishes the activity when that is done.
                        DatabaseTask task = new DatabaseTask(this, 2011, mine, legs);
                        GeoUtils.executeTask(task);
                    } else if (jsonObject.getString("replycode").equalsIgnoreCase("2")) {
                        session.clear();
                        finish();
                    } else {
                        Toast.makeText(this, jsonObject.getString("replycode"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog exists. Clearing the field afterwards stops a second call from
     * dismissing the same dialog again.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editmine);
        new IconGenerator(this);
        session = new UserPreferences(this);
        network = new NetworkChecker(this);
        listView = (expendable_listview) findViewById(R.id.listview);

        // The adapter keeps this same list object, so later changes to legs only need a notify,
        // never a new adapter.
        legs = new ArrayList<>();
        adapter = new RouteEditAdapter(this, legs);
        listView.setAdapter(adapter);

        findViewById(R.id.img_delete).setVisibility(View.INVISIBLE);
        mineNoField = (EditText) findViewById(R.id.txt_mlno);
        mineNameField = (EditText) findViewById(R.id.txt_mlname);
        yearField = (EditText) findViewById(R.id.txt_year);
        frpField = (EditText) findViewById(R.id.txt_frp);
        addressField = (EditText) findViewById(R.id.txt_address);
        latField = (EditText) findViewById(R.id.txt_lat);
        longField = (EditText) findViewById(R.id.txt_long);
        bearingEdit = (EditText) findViewById(R.id.edt_bearing);
        distanceEdit = (EditText) findViewById(R.id._edt_distance);
        endEdit = (EditText) findViewById(R.id.edt_end);
        startEdit = (EditText) findViewById(R.id.edt_start);
        addButton = (Button) findViewById(R.id.btn_add);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setText("Update");

        // Auto-inserts degree, minute and decimal separators while typing a coordinate
        latField.addTextChangedListener(new TextChangeWatcher() {
            @Override
            protected void onTextEdited(String beforeText, String changedText, String insertText, String afterText) {
                // Rebuilds the whole text before and after the edit. A longer new text means a
                // character was typed, while an equal or shorter one means a deletion or
                // replacement.
                String oldText = beforeText + changedText + afterText;
                String newText = beforeText + insertText + afterText;
                // Separators are added with setText between disable() and enable(), and every way
                // out of this method calls enable() again.
                disable();

                if (oldText.length() < newText.length()) {
                    // A separator follows two degree digits, two minute digits and two second
                    // digits: typing 1 to 6 gives "12°", then "12°34'", then "12°34'56.".
                    if (newText.length() == 2) {
                        latField.setText(newText + '\u00B0');
                    } else if (newText.length() == 5) {
                        latField.setText(newText + '\'');
                    } else if (newText.length() == 8) {
                        latField.setText(newText + '.');
                    } else {
                        enable();
                        return;
                    }

                    // Puts the caret after the added separator, one place past the typed text.
                    latField.setSelection(newText.length() + 1);

                } else {

                    // When a deletion leaves 2, 5 or 8 characters, one more is cut off. Deleting
                    // the apostrophe of "12°34'" leaves "12°34", which becomes "12°3", so the
                    // separator and the digit before it go together.
                    if ((newText.length() == 2) || (newText.length() == 5) || (newText.length() == 8)) {
                        latField.setText(newText.substring(0, newText.length() - 1));
                        latField.setSelection(newText.length() - 1);
                    }
                }

                enable();

            }
        });
        // Applies the same separator handling as the latitude watcher, on longField.
        longField.addTextChangedListener(new TextChangeWatcher() {
            @Override
            protected void onTextEdited(String beforeText, String changedText, String insertText, String afterText) {
                String oldText = beforeText + changedText + afterText;
                String newText = beforeText + insertText + afterText;
                disable();

                if (oldText.length() < newText.length()) {
                    if (newText.length() == 2) {
                        longField.setText(newText + '\u00B0');
                    } else if (newText.length() == 5) {
                        longField.setText(newText + '\'');
                    } else if (newText.length() == 8) {
                        longField.setText(newText + '.');
                    } else {
                        enable();
                        return;
                    }

                    longField.setSelection(newText.length() + 1);

                } else {

                    if ((newText.length() == 2) || (newText.length() == 5) || (newText.length() == 8)) {
                        longField.setText(newText.substring(0, newText.length() - 1));
                        longField.setSelection(newText.length() - 1);
                    }
                }

                enable();

            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    EditText errorView;
                    // Start, end, bearing and distance must all be non-empty. The first empty
                    // field gets the error and the focus.
                    if (startEdit.getText().toString().length() < 1) {
                        startEdit.setError("Enter correct value");
                        errorView = startEdit;
                    } else if (endEdit.getText().toString().length() < 1) {
                        endEdit.setError("Enter correct value");
                        errorView = endEdit;
                    } else if (bearingEdit.getText().toString().length() < 1) {
                        bearingEdit.setError("Enter correct value");
                        errorView = bearingEdit;
                    } else if (distanceEdit.getText().toString().length() < 1) {
                        distanceEdit.setError("Enter correct value");
                        errorView = distanceEdit;
                    } else {
                        RouteStep item = new RouteStep();
                        // Apostrophes are rewritten before the bearing is stored, doubles first so
                        // they are not read as two singles: "12°30'15''" becomes "12°30<15>".
                        item.bearing = bearingEdit.getText().toString().replace("''", ">").replace("'", "<");
                        item.distance = distanceEdit.getText().toString();
                        item.start = startEdit.getText().toString();
                        item.end = endEdit.getText().toString();
                        legs.add(item);
                        adapter.notifyDataSetChanged();
                        // The four inputs are cleared and focus goes back to start for the next
                        // leg.
                        bearingEdit.setText("");
                        startEdit.setText("");
                        endEdit.setText("");
                        distanceEdit.setText("");
                        errorView = startEdit;
                    }
                    errorView.requestFocus();
                } catch (Exception e) {

                }
            }
        });

        // Any touch on the bearing field opens the dialog. Returning false lets the EditText still
        // handle the touch itself.
        bearingEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                bearingDialog.show();
                return false;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    EditText errorView;
                    // Checks run top to bottom and stop at the first failure. Every text field
                    // must be non-empty, the year must be exactly four characters, both
                    // coordinates must pass isValidCoordinate, and there must be at least one leg.
                    if (mineNoField.getText().toString().length() < 1) {
                        mineNoField.setError("Enter correct value");
                        errorView = mineNoField;
                    } else if (mineNameField.getText().toString().length() < 1) {
                        mineNameField.setError("Enter correct value");
                        errorView = mineNameField;
                    } else if (yearField.getText().toString().length() != 4) {
                        yearField.setError("Enter correct value");
                        errorView = yearField;
                    } else if (frpField.getText().toString().length() < 1) {
                        frpField.setError("Enter correct value");
                        errorView = frpField;
                    } else if (addressField.getText().toString().length() < 1) {
                        addressField.setError("Enter correct value");
                        errorView = addressField;
                    } else if (latField.getText().toString().length() < 1) {
                        latField.setError("Enter correct value");
                        errorView = latField;
                    } else if (!isValidCoordinate(latField.getText().toString())) {
                        latField.setError("Value is incorrect");
                        errorView = latField;
                    } else if (longField.getText().toString().length() < 1) {
                        longField.setError("Enter correct value");
                        errorView = longField;
                    } else if (!isValidCoordinate(longField.getText().toString())) {
                        longField.setError("Value is incorrect");
                        errorView = longField;
                    } else if (legs.size() == 0) {
                        startEdit.requestFocus();
                        Toast.makeText(Activity_EditMine.this, "Please add Some field", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Gson turns each RouteStep into a JSON object. The array is URL-encoded
                        // and sent as locdata along with the form fields, user code, user id and
                        // mineid.
                        JsonArray legArray = new GsonBuilder().create().toJsonTree(legs).getAsJsonArray();
                        String url = "https://maps.example/webservicedata/mineupdateform.php?" + "mlnumber="
                                + URLEncoder.encode(mineNoField.getText().toString(), "utf-8") + "&mlname="
                                + URLEncoder.encode(mineNameField.getText().toString(), "utf-8") + "&mlyear="
                                + URLEncoder.encode(yearField.getText().toString(), "utf-8") + "&mlfrpname="
                                + URLEncoder.encode(frpField.getText().toString(), "utf-8") + "&mladdress="
                                + URLEncoder.encode(addressField.getText().toString(), "utf-8") + "&mllat="
                                + URLEncoder.encode(latField.getText().toString(), "utf-8") + "&mllng="
                                + URLEncoder.encode(longField.getText().toString(), "utf-8") + "&usercode="
                                + URLEncoder.encode(session.getUserCode(), "utf-8") + "&userid="
                                + URLEncoder.encode(session.getUserId(), "utf-8") + "&mineid=" + mineId
                                + "&locdata=" + URLEncoder.encode(legArray.toString(), "utf-8");
                        // The reply reaches onResponse under code 1003, and nothing is saved
                        // locally until it succeeds.
                        sendRequest(url, 1003);
                        return;
                    }
                    errorView.requestFocus();
                } catch (Exception e) {

                }
            }
        });
        // The dialog is built before populateFields, which goes last because it needs every field
        // bound.
        createBearingDialog();
        populateFields();
    }

}
