/*
 * Reply of the user-info request: a top-level email, plus extend.id, which the tests expect to be
 * npsn as text.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyEmailUserInfoResult extends NXToyResult {
    public String email;
    public Extend extend = new Extend();

    public static class Extend {
        public String id;
    }
}
