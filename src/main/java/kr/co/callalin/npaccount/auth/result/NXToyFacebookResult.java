package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/** A Facebook answer: the deferred app link, or the permissions granted. */
public class NXToyFacebookResult extends NXToyResult {
    /**
     * Starts as an empty ResultSet, so targetUri and grantedPermissions are null until set.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String targetUri;
        public List<String> grantedPermissions;
    }
}
