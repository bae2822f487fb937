/*
 * Shows a "Loading..." progress dialog and immediately queues a Volley GET through the
 * Applications request queue, all inside the constructor. On success the dialog is dismissed, then
 * the body and request code go to the ResponseListener. On error the dialog is only dismissed and
 * the listener gets no call.
 */
package in.zenladex.maplocation.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.zenladex.maplocation.Applications;

public class LoadingRequest {

    String requestTag = "json_obj_req";
    ProgressDialog progressDialog;
    ResponseListener callback;

    public LoadingRequest(Context context, final ResponseListener handler, String url, final int requestCode){

        this.callback = handler;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        Log.e("loading url", "" + url);
        // The server setting (-Dmine.server=http://host:port) sends every request to that host
        String server = System.getProperty("mine.server");
        if (server != null) {
            // Drops a lowercase scheme plus host and port, keeping the path and query after the
            // server prefix. If the scheme has capital letters, nothing matches and the whole URL
            // is appended.
            url = server + url.replaceFirst("^[a-z]+://[^/]+", "");
        }

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        progressDialog.dismiss();
                        callback.onResponse(resp, requestCode);
                        progressDialog = null;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });

        // Adding request to request queue
        Applications.getInstance().addToRequestQueue(request, requestTag);
    }
}
