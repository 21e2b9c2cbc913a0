/*
 * A fragment with no UI that checks and requests runtime permissions through its host activity and
 * converts the platform result into boolean arrays for a PermissionsCallback. askPermissions sends
 * the request with code 42, and onRequestPermissionsResult drops results with any other code.
 * setRetainInstance keeps the same instance across configuration changes, so the callback set
 * through setCallback survives a rotation. The callback must be set before a result arrives,
 * because it is invoked with no null check.
 */
package com.zallarix.utils.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class PermissionsFragment extends Fragment {
    private PermissionsCallback callback;

    @TargetApi(Build.VERSION_CODES.M)
    boolean hasPermission(String permission) {
        Activity activity = getActivity();
        // getActivity returns null while the fragment is detached, so the check cannot run.
        if (activity == null) {
            throw new IllegalStateException("This fragment must be attached to an activity.");
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    void askPermissions(@NonNull String[] permissions) {
        requestPermissions(permissions, 42);
    }

    public void setCallback(PermissionsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != 42) {
            return;
        }

        // Each flag is true when the system advises explaining to the user why the permission is
        // needed.
        boolean[] shouldShowRequestPermissionRationale = new boolean[permissions.length];
        boolean[] grantResultsBoolean = new boolean[grantResults.length];
        for (int i=0; i<permissions.length; i++){
            shouldShowRequestPermissionRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
        }
        // A result maps to true only for PERMISSION_GRANTED; a denial or any other value gives
        // false.
        for(int i=0; i<grantResults.length; i++){
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                grantResultsBoolean[i] = true;
            }else{
                grantResultsBoolean[i] = false;
            }
        }
        callback.onRequestPermissionsResult(permissions, grantResultsBoolean,
            shouldShowRequestPermissionRationale);
    }
}
