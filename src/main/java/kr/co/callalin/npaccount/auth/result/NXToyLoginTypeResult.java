/*
 * Result that carries one int, loginType, inside a result object created with the instance.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLoginTypeResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public int loginType;
    }
}
