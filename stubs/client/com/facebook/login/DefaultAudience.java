// Stand-in for the Facebook SDK, which can't be had here (see README.md).
package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's audience of published posts.
 */
public enum DefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
