/*
 * Wraps runtime permission requests: requestPermissions calls back at once when everything is
 * granted, otherwise stores the callback under a fresh request code and asks the activity.
 * handleResult must then be given the result for that code to answer the callback. Permission
 * names are adjusted for the running Android version both when checking and when asking.
 */
package com.renletra.misc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/** Runtime permissions: asks the activity, and answers each request's callback from its result. */
public class PermissionManager {

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    /**
     * Codes count up from here, one per request, so overlapping requests keep their own callbacks.
     */
    private static final int FIRST_REQUEST_CODE = 0x5100;

    private final Map<Integer, Callback> pending = new HashMap<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : forThisDevice(permissions)) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(Activity activity, String[] permissions, Callback callback) {
        // Nothing is stored when all are granted already, so no result is expected then.
        if (hasPermissions(activity, permissions)) {
            callback.onGranted();
            return;
        }
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        activity.requestPermissions(forThisDevice(permissions), requestCode);
    }

    public void requestPermission(Activity activity, String permission, Callback callback, String rationale) {
        requestPermissions(activity, new String[]{permission}, callback);
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        // remove makes each callback answer once; an unknown or repeated code is ignored.
        Callback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        // An empty result, as Android gives when a request is interrupted, counts as denied; any
        // single denial denies the whole request, e.g. granted plus denied gives onDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /** From Android 13 on, reading images takes READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE. */
    private static String[] forThisDevice(String[] permissions) {
        // Works on a copy, so the caller's array is left as it was.
        String[] result = permissions.clone();
        for (int i = 0; i < result.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.READ_EXTERNAL_STORAGE.equals(result[i])) {
                result[i] = Manifest.permission.READ_MEDIA_IMAGES;
            }
        }
        return result;
    }
}
