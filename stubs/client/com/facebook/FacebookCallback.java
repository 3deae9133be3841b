// Stand-in for the Facebook SDK, which can't be had here (see README.md).
package com.facebook;

/**
 * Stand-in for the Facebook SDK's login callback.
 */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();
}
