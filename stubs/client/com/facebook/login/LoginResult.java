// Stand-in for the Facebook SDK, which can't be had here (see README.md).
package com.facebook.login;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's login result: the permissions just granted.
 */
public class LoginResult {
    /**
     * Holds only the granted permissions; the Facebook SDK's result also carries the access token
     * and the denied permissions.
     */
    private final Set<String> recentlyGrantedPermissions;

    LoginResult(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
