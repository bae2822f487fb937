/*
 * Callback for LoadingRequest, receiving the response body and the caller's request code.
 */
package in.zenladex.maplocation.Utils;

public interface ResponseListener {
    void onResponse(String response, int requestCode);
}
