/*
 * DatabaseTask callbacks, both on the main thread: onStart before the work, onResult after it.
 */
package in.zenladex.maplocation.Utils;

public interface TaskListener {
    void onResult(Object result, int requestCode);
    void onStart(int requestCode);
}
