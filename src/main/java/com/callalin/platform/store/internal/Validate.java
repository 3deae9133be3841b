/*
 * Checks that throw rather than return a flag. Null or empty arguments raise the standard Java
 * exceptions, while an undeclared manifest permission or an uninitialized NexonStore raises
 * NexonStoreException. The permission checks read the package's requested permissions from
 * PackageManager and look for the exact permission name, so they test what the manifest declares,
 * not what the user has granted.
 */
package com.callalin.platform.store.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;

import java.util.Arrays;

public class Validate {
    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void notNullOrEmpty(String value, String name) {
        if (Utility.isNullOrEmpty(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    public static void hasInternetPermissions(Context context) {
        // Uses the platform constant; the billing check below passes its permission name as a
        // literal string.
        hasPermission(context, android.Manifest.permission.INTERNET);
    }

    public static void hasBillingPermission(Context context) {
        hasPermission(context, "com.android.vending.BILLING");
    }

    public static void isInitialized() {
        if (!NexonStore.isInitialized()) {
            throw new NexonStoreException("NexonStore has not been initialized. Call NexonStore.initialize() first.");
        }
    }

    /** The permission must be declared in the app's manifest. */
    private static void hasPermission(Context context, String permission) {
        String[] requested = null;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in at all.
            requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // treated as not declared
        }
        // A package that cannot be found leaves requested null, so it fails the same way as an app
        // that declares no permissions. For example, a manifest that lists only INTERNET passes
        // the internet check and fails the billing one.
        if (requested == null || !Arrays.asList(requested).contains(permission)) {
            throw new NexonStoreException("No " + permission + " permission. Add it to AndroidManifest.xml.");
        }
    }
}
