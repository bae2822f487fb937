/*
 * Signs a user in against a remote login service and keeps them signed in across launches. The
 * login button checks the email and password, builds a GET URL with both values encoded and hands
 * it to LoadingRequest with request code 1000. LoadingRequest reports back through onResponse,
 * which reads the JSON reply. When replycode is "1" it saves the user id and code through
 * UserPreferences and opens Activity_home. onCreate skips the form when a user id is already
 * stored, and a help icon opens an email app.
 */
package in.zenladex.maplocation.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import in.zenladex.maplocation.Applications;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.LoadingRequest;
import in.zenladex.maplocation.Utils.ResponseListener;
import in.zenladex.maplocation.Utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so LoadingRequest can call onResponse with the same request code
 * that startRequest passed in.
 */
public class Activity_login extends Activity implements ResponseListener {
    EditText emailField, passwordField;
    Button loginButton;
    ProgressDialog progressDialog;
    UserPreferences session;
    ImageView mapImage;

    /**
     * Checks the network before sending; when offline it only shows a toast, so no request is made
     * and onResponse is never called for that code.
     */
    private void startRequest(String url, int requestCode) {
        if(Applications.networkChecker.isNetworkAvailable()){
            new LoadingRequest(this,this,url,requestCode);
        }else {
            Toast.makeText(getBaseContext(), "Internet not available ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The null check and the reset to null mean calling this twice, or with no dialog showing,
     * does nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog= null;
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        dismissProgress();

        if (response != null) {
            if (requestCode == 1000) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("replycode").equalsIgnoreCase("1") ) {
                        // The stored id is what onCreate checks on the next launch to skip this
                        // screen.
                        session.saveUser(jsonObject.getString("user_id"),jsonObject.getString("user_code"));
                        Toast.makeText(Activity_login.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(Activity_login.this, Activity_home.class));
                        // finish() takes the login screen off the back stack, so Back from the
                        // home screen does not return here.
                        finish();

                    } else {
                        Toast.makeText(Activity_login.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        session=new UserPreferences(Activity_login.this);
        // Any stored user id other than "a" counts as signed in and goes straight to the home
        // screen. finish() does not stop this method, so the views below are still wired up.
        if(!session.getUserId().equals("a"))
        {
            startActivity(new Intent(Activity_login.this, Activity_home.class));
            finish();
        }
        mapImage=(ImageView) findViewById(R.id.img_map);
        emailField = (EditText) findViewById(R.id.edt_email);
        passwordField = (EditText) findViewById(R.id.edt_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The email is trimmed both for this check and in the request URL. The password is
                // never trimmed.
                if (GeoUtils.isNotEmail(emailField.getText().toString().trim())) {
                    emailField.setError("Please enter correct email");
                    emailField.requestFocus();
                }
                else if(passwordField.getText().toString().length()>6)
                {
                    // Uri.encode escapes characters such as '&' and '@', so a password like "a&b"
                    // is sent as "a%26b" and cannot split the query string.
                    String requestUrl="https://mineserver.example/webservicedata/cartoonclip/minelogin.php?email="+Uri.encode(emailField.getText().toString().trim())+"&password="+Uri.encode(passwordField.getText().toString());

                    // 1000 must match the branch checked in onResponse.
                    startRequest(requestUrl,1000);
                }
                else
                {
                    passwordField.setError("Please enter correct password");
                    passwordField.requestFocus();
                }
            }
        });

        mapImage.setVisibility(View.VISIBLE);
        mapImage.setImageDrawable(getResources().getDrawable(R.mipmap.helpicon));
        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // A query appended through buildUpon() drops a mailto address, so the URI is written out whole
                    Uri uri = Uri.parse("mailto:help@mineapp.example?subject=" + Uri.encode("Help for Login")
                            + "&body=" + Uri.encode("Please add email id and contact number."));

                    // ACTION_SENDTO with a mailto URI limits the targets to email apps. Any
                    // exception from building or starting the chooser is ignored and leaves the
                    // screen unchanged.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
                }catch (Exception e) {
                }

            }
        });

    }
}
