/*
 * Callback that receives the request code, the requested permissions and the grant results of a
 * runtime permission request.
 */
package kr.co.callalin.npaccount.listener;

public interface NPRuntimePermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
