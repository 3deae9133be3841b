/*
 * Result that carries a permission request's code, the requested permissions and their grant
 * results.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyRuntimePermissionResult extends NXToyResult {
    public int requestCode;
    public String[] permissions;
    public int[] grantResults;
}
