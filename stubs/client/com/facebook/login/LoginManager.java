// Stand-in for the Facebook SDK, which can't be had here (see README.md).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Stand-in for the Facebook SDK's login (a sign-in service that can't be had here). Asking for
 * permissions starts the login screen for a result; the answer that comes back through the
 * callback manager grants every permission asked.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final LoginManager instance = new LoginManager();
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;

    public static LoginManager getInstance() {
        return instance;
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public LoginManager setDefaultAudience(DefaultAudience audience) {
        defaultAudience = audience;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Every other result counts as cancel; there is no onError, unlike the Facebook
                // SDK.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(new LoginResult(new LinkedHashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS))));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Intent login = new Intent("com.facebook.LOGIN").putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(login, REQUEST_CODE);
    }
}
