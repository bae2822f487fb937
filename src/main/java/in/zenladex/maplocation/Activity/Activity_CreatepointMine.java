/*
 * Collects a mine record and the route legs that go with it, sends them to a web service, and
 * stores the result locally. The Add button checks the start, end, bearing and distance fields,
 * then appends a RouteStep to legs, which the list adapter shows. The Save button checks the
 * header fields and both coordinates, turns legs into JSON, and sends everything as URL query
 * parameters under request id 1001. If onResponse gets reply code "1", it builds a FormData with
 * the returned row id and runs a DatabaseTask with id 2005, whose result reaches onResult and
 * closes the screen. The bearing is never typed directly: touching its field opens a dialog that
 * writes the value into the field.
 */
package in.zenladex.maplocation.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Database.FormData;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.DecimalDigitsFilter;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.LoadingRequest;
import in.zenladex.maplocation.Utils.NetworkChecker;
import in.zenladex.maplocation.Utils.TextChangeWatcher;
import in.zenladex.maplocation.Utils.expendable_listview;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.Utils.ResponseListener;
import in.zenladex.maplocation.Utils.UserPreferences;
import in.zenladex.maplocation.adapter.RouteAdapter;
import in.zenladex.maplocation.model.RouteStep;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network replies through onResponse and local database results through onResult, telling
 * them apart by the integer ids 1001 and 2005.
 */
public class Activity_CreatepointMine extends Activity implements ResponseListener,TaskListener{

    /**
     * Built once by createBearingDialog() at the end of onCreate, so it is non-null before any touch
     * can reach bearingField.
     */
    Dialog bearingDialog=null;
    /**
     * The start, end, bearing and distance fields describe one leg and are cleared after each Add;
     * the other fields describe the record sent on Save.
     */
    EditText frpField,addressField,startField,endField,bearingField,distanceField,mlNameField,mlNumberField,latField,yearField,longField;
    Button addButton,saveButton;
    expendable_listview listView;
    /**
     * The adapter holds this same list, so every add must be followed by notifyDataSetChanged;
     * Save also serializes the list, and onResponse passes it to DatabaseTask.
     */
    ArrayList<RouteStep> legs;
    RouteAdapter adapter;
    UserPreferences session;
    NetworkChecker networkChecker;
    /**
     * hideProgress nulls this after dismissing it, so calling hideProgress again does nothing.
     */
    ProgressDialog progressDialog;
    /**
     * Turns the degree and minute marks into colons, so "12°34'56.7" becomes "12:34:56.7", the
     * colon form Location.convert parses; any exception from parsing gives false.
     */
    private boolean isValidCoordinate(String loc){
        boolean isValid=false;
        loc=loc.replace("°",":").replace("'",":");
        try {
            Location.convert(loc);
            isValid= true;
        } catch(Exception e) {
            isValid= false;
        }
        return isValid;

    }
    /**
     * The dialog is built once and shown many times, so its three inputs persist between shows;
     * the Save handler clears them after a successful write.
     */
    private void createBearingDialog(){
        View v= LayoutInflater.from(this).inflate(R.layout.dialog_bearing,null);
        final EditText degreeField=(EditText)v.findViewById(R.id.edt_dialog_degree);
        final EditText minuteField=(EditText)v.findViewById(R.id.edt_dialog_minute);
        final EditText secondField=(EditText)v.findViewById(R.id.edt_dialog_second);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        builder.setView(v);
        builder.setTitle("Please set bearing ");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Moves focus back to the end field so a cancelled dialog does not leave focus on
                // the bearing field, which would reopen the dialog on the next touch.
                endField.requestFocus();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{

                // A blank part is treated as zero so the parsing below does not fail on an empty
                // string; for example degree "45", blank minute and second "30.5" produce
                // "45°0'30.5''".
                if(degreeField.getText().toString().length()<1)
                    degreeField.setText("0");
                if(minuteField.getText().toString().length()<1)
                    minuteField.setText("0");
                if(secondField.getText().toString().length()<1)
                    secondField.setText("0");
                    // Each check sets an error and returns before bearingField is written; degrees
                    // may go up to 360 and minutes up to 60.
                    if(Integer.parseInt(degreeField.getText().toString())>360){
                        degreeField.setError("Enter Correct Degree");
                        degreeField.requestFocus();
                        return;
                    }
                    // Minutes are parsed as an integer, so a decimal minute throws
                    // NumberFormatException, which the empty catch absorbs, leaving bearingField
                    // unchanged.
                    if(Integer.parseInt(minuteField.getText().toString())>60){
                        minuteField.setError("Enter Correct minutes");
                        minuteField.requestFocus();
                        return;
                    }
                    // Seconds are parsed as a float, so only the seconds part may carry decimals.
                    if(Float.parseFloat(secondField.getText().toString())>60){
                        secondField.setError("Enter Correct second");
                        secondField.requestFocus();
                        return;
                    }

                distanceField.requestFocus();
                // Writes degree, single quote for minutes, and two quotes for seconds; the Add
                // handler relies on this layout when it rewrites the marks.
                bearingField.setText(degreeField.getText().toString()+"°"+minuteField.getText().toString()+"'"+secondField.getText().toString()+"''");
                    // The return value is not used; if this call throws, bearingField is already
                    // set but the dialog inputs are not cleared and the dialog is not dismissed.
                    GeoUtils.parseCoordinate(bearingField.getText().toString());
                // Clearing is needed because the same dialog view is reused on the next show.
                degreeField.setText("");
                    minuteField.setText("");
                    secondField.setText("");
                    dialog.dismiss();
                }
                catch (Exception ex){

                }

            }
        });
        // With cancel disabled, only Save or Cancel can close the dialog.
        builder.setCancelable(false);
        bearingDialog=builder.create();

    }
    /**
     * The reply for id arrives later in onResponse; without a network only a toast is shown and no
     * request is made.
     */
    private void sendRequest(String url,int id){
        if (networkChecker.isNetworkAvailable())
        new LoadingRequest(this,this,url,id);
        else
        {
            Toast.makeText(getBaseContext(), "Internet not available ", Toast.LENGTH_SHORT).show();

        }
    }
    public void hideProgress(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }
    }


    /**
     * Only id 2005, the DatabaseTask started in onResponse, is acted on; it confirms the save and
     * closes the screen.
     */
    @Override
    public void onResult(Object result, int id) {
        if (id==2005){
            Toast.makeText(this,"Record Save",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onStart(int id) {

    }

    /**
     * An empty response is ignored; only id 1001, the Save request, is parsed, and its "replycode"
     * picks the branch.
     */
    @Override
    public void onResponse(String response, int id) {
        hideProgress();
        try {
            if(response.equals("")){

            }else{
                if(id==1001){
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getString("replycode").equalsIgnoreCase("1")){
                        FormData formData=new FormData();
                        // Values are URL-encoded again before storing, so the local record keeps
                        // the encoded text, for example "Main St" becomes "Main+St".
                        formData.setAddress(URLEncoder.encode(addressField.getText().toString(),"utf-8"));
                        formData.setFrpName(URLEncoder.encode(frpField.getText().toString(),"utf-8"));
                        formData.setMlName(URLEncoder.encode(mlNameField.getText().toString(),"utf-8"));
                        formData.setMlNo(URLEncoder.encode(mlNumberField.getText().toString(),"utf-8"));
                        formData.setYear(URLEncoder.encode(yearField.getText().toString(),"utf-8"));
                        formData.setLatitude(URLEncoder.encode(latField.getText().toString(),"utf-8"));
                        formData.setLongitude(URLEncoder.encode(longField.getText().toString(),"utf-8"));

                        // The server's lastinsertedid becomes the upload id of the local record.
                        formData.setUploadId(jsonObject.getString("lastinsertedid"));
                        formData.setUserId(session.getUserId());
                            // The task receives the same legs list shown in the adapter; when it
                            // finishes it reports through onResult with id 2005.
                            GeoUtils.executeTask(new DatabaseTask(this,2005,formData,legs));

                    }
                    else if (jsonObject.getString("replycode").equalsIgnoreCase("2")){
                        // Reply code "2" clears the stored user session and closes the screen
                        // without saving locally.
                        session.clear();
                        finish();
                    }
                    else {
                        // Any other reply code is shown to the user as is.
                        Toast.makeText(this,jsonObject.getString("replycode"),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            // Parse and encoding failures are only printed; the progress dialog has already been
            // hidden above.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
    /**
     * Views are bound before the listeners that use them, and the bearing dialog is built last; no
     * touch can arrive before onCreate returns, so it exists before it is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpointmine);
        session=new UserPreferences(this);
        networkChecker=new NetworkChecker(this);
        listView=(expendable_listview)findViewById(R.id.listview);
        mlNumberField=(EditText)findViewById(R.id.edt_mlno);
        mlNameField=(EditText)findViewById(R.id.edt_mlname);
        yearField=(EditText)findViewById(R.id.edt_year);
        frpField=(EditText)findViewById(R.id.edt_frp);
        addressField=(EditText)findViewById(R.id.edt_address);
        bearingField=(EditText)findViewById(R.id.edt_bearing);
        distanceField=(EditText)findViewById(R.id._edt_distance);
        endField=(EditText)findViewById(R.id.edt_end);

        startField=(EditText)findViewById(R.id.edt_start);
        latField=(EditText)findViewById(R.id.edt_lat);
        longField=(EditText)findViewById(R.id.edt_long);
        // Starts empty; Save refuses to send until at least one leg has been added.
        legs=new ArrayList<>();
        adapter=new RouteAdapter(this,legs);
        listView.setAdapter(adapter);
        addButton=findViewById(R.id.btn_add);
        saveButton=findViewById(R.id.btn_save);
        // The distance field is limited by DecimalDigitsFilter as it is typed.
        distanceField.setFilters(new InputFilter[]{new DecimalDigitsFilter()});

        // Checks the four leg fields in order and stops at the first empty one, putting its error
        // and focus there.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(startField.getText().toString().length()<1){
                        startField.setError("Enter correct value");
                        startField.requestFocus();
                        return;
                    }
                   if (endField.getText().toString().length()<1){
                       endField.setError("Enter correct value");
                       endField.requestFocus();
                       return;
                   }if(bearingField.getText().toString().length()<1){
                        bearingField.setError("Enter correct value");
                        bearingField.requestFocus();
                        return;
                    }
                if(distanceField.getText().toString().length()<1){
                    distanceField.setError("Enter correct value");
                    distanceField.requestFocus();
                    return;
                }
                RouteStep routeStep=new RouteStep();
                // Replacing the two-quote seconds mark first matters: otherwise each of its quotes
                // would become "<"; "45°0'30.5''" becomes "45°0<30.5>".
                routeStep.bearing=bearingField.getText().toString().replace("''",">").replace("'","<");
                routeStep.distance=distanceField.getText().toString();
                routeStep.start=startField.getText().toString();
                routeStep.end=endField.getText().toString();
                legs.add(routeStep);
                adapter.notifyDataSetChanged();
                // Clears the leg inputs and returns focus to start, ready for the next leg.
                bearingField.setText("");
                    startField.setText("");
                    endField.setText("");
                    distanceField.setText("");
                startField.requestFocus();
                }
                catch (Exception ex){

                }
            }
        });
        // Checks fields in screen order and stops at the first failure; year must be exactly four
        // characters, and latitude and longitude must be non-empty and parse as coordinates.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(mlNumberField.getText().toString().length()<1){
                        mlNumberField.setError("Enter correct value");
                        mlNumberField.requestFocus();
                        return;
                    }if(mlNameField.getText().toString().length()<1){
                    mlNameField.setError("Enter correct value");
                    mlNameField.requestFocus();
                    return;
                }if(yearField.getText().toString().length()!=4){
                    yearField.setError("Enter correct value");
                    yearField.requestFocus();
                    return;
                }if(frpField.getText().toString().length()<1){
                    frpField.setError("Enter correct value");
                    frpField.requestFocus();
                    return;
                }if(addressField.getText().toString().length()<1){
                    addressField.setError("Enter correct value");
                    addressField.requestFocus();
                    return;
                }

                if(latField.getText().toString().length()<1){
                    latField.setError("Enter correct value");
                    latField.requestFocus();
                    return;
                }
                if(isValidCoordinate(latField.getText().toString())){

                }
                else {
                    latField.setError("Value is incorrect");
                    latField.requestFocus();
                    return;
                }
                if(longField.getText().toString().length()<1){
                    longField.setError("Enter correct value");
                    longField.requestFocus();

                    return;
                }
                if(isValidCoordinate(longField.getText().toString())){

                }
                else {
                    longField.setError("Value is incorrect");
                    longField.requestFocus();
                    return;
                }

                // A record with no legs is refused, and focus goes to the leg start field.
                if (legs.size()==0){
                    startField.requestFocus();
                    Toast.makeText(Activity_CreatepointMine.this,"Please add Some field",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Gson builds a JSON array from the RouteStep fields, carrying the rewritten
                // bearing marks from Add.
                JsonArray legArray=  new GsonBuilder().create().toJsonTree(legs).getAsJsonArray();
                // Every value is UTF-8 URL-encoded, including the JSON leg array in locdata, so
                // quotes, brackets and the degree sign survive as query parameters; usercode and
                // userid come from the stored session.
                String url="https://api.example/webservicedata/cartoonclip/minecreateform.php?mlnumber="+ URLEncoder.encode(mlNumberField.getText().toString(),"utf-8")+"&mlname="+ URLEncoder.encode(mlNameField.getText().toString(),"utf-8")+"&mlyear="+ URLEncoder.encode(yearField.getText().toString(),"utf-8")+"&mlfrpname="+URLEncoder.encode(frpField.getText().toString(),"utf-8")+"&mladdress="+URLEncoder.encode(addressField.getText().toString(),"utf-8")+"&mllat="+URLEncoder.encode(latField.getText().toString(),"utf-8")+"&mllng="+URLEncoder.encode(longField.getText().toString(),"utf-8")+"&usercode="+URLEncoder.encode(session.getUserCode(),"utf-8")+"&userid="+URLEncoder.encode(session.getUserId(),"utf-8")+"&locdata="+URLEncoder.encode(legArray.toString(),"utf-8");
                        // Id 1001 is the one onResponse parses.
                        sendRequest(url,1001);
                }
                catch (Exception ex){

                }
            }
        });

        // Inserts the degree, minute and decimal separators while a coordinate is typed
        latField.addTextChangedListener(new TextChangeWatcher() {
            // Rebuilds the full text before and after the edit; when it grows to length 2, 5 or 8,
            // a separator is appended, so typing "1234567" yields "12°34'56.7", which
            // isValidCoordinate turns into "12:34:56.7".
            @Override
            protected void onTextEdited(String beforeText, String removedText, String insertedText, String afterText) {
                String before = beforeText + removedText + afterText;
                String after = beforeText + insertedText + afterText;

                // Every setText below sits between disable() and enable(), so the text set here is
                // not taken as a new user edit.
                disable();
                if(before.length() < after.length()) {
                    if(after.length() == 2) {
                        latField.setText(after + '°');
                        // Puts the cursor after the appended separator, at the new end of the
                        // text.
                        latField.setSelection(after.length() + 1);

                    }
                    else if(after.length() == 5) {
                        latField.setText(after + '\'');
                        latField.setSelection(after.length() + 1);
                    }
                    else if(after.length() == 8){
                        latField.setText(after + '.');
                        latField.setSelection(after.length() + 1);
                    }
                    else {

                    }
                }
                else {
                    // User is perhaps deleting the string
                    if(after.length() == 2 || after.length() == 5 || after.length() == 8) {
                        // When the text shrinks to 2, 5 or 8, one more character is dropped;
                        // deleting the "°" from "12°" leaves "1", so backspacing past a separator
                        // also removes the digit before it.
                        latField.setText(after.substring(0, after.length() - 1));
                        // after.length() - 1 is the length of the shortened text, so the cursor
                        // lands at its end.
                        latField.setSelection(after.length() - 1);
                    }
                }
                enable();
            }
        });
        // Longitude uses the same layout as latitude: two degree digits, then minutes, then
        // seconds with a decimal point.
        longField.addTextChangedListener(new TextChangeWatcher() {
            @Override
            protected void onTextEdited(String beforeText, String removedText, String insertedText, String afterText) {
                String before = beforeText + removedText + afterText;
                String after = beforeText + insertedText + afterText;

                disable();
                if(before.length() < after.length()) {
                    if(after.length() == 2) {
                        longField.setText(after + '°');
                        longField.setSelection(after.length() + 1);

                    }
                    else if(after.length() == 5) {
                        longField.setText(after + '\'');
                        longField.setSelection(after.length() + 1);
                    }
                    else if(after.length() == 8){
                        longField.setText(after + '.');
                        longField.setSelection(after.length() + 1);
                    }
                    else {

                    }
                }
                else {
                    // User is perhaps deleting the string
                    if(after.length() == 2 || after.length() == 5 || after.length() == 8) {
                        // Same rule as for latitude: shrinking to length 2, 5 or 8 drops one more
                        // character.
                        longField.setText(after.substring(0, after.length() - 1));
                        longField.setSelection(after.length() - 1);
                    }
                }
                enable();
            }
        });
        // Every touch on the bearing field shows the dialog; returning false lets the EditText
        // handle the touch as usual.
        bearingField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bearingDialog.show();
                return false;
            }
        });

        // Must run inside onCreate so bearingDialog exists before the touch listener above can
        // call show().
        createBearingDialog();
    }
}
