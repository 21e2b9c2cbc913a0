/*
 * Checks and requests runtime permissions against Unity's current activity. A request reuses the
 * one headless fragment stored under TAG, or adds it first. It points the fragment's callback at a
 * translator that turns the fragment's parallel arrays into ICallBack calls. Only then does it ask
 * for the permissions.
 */
package com.zallarix.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;
import com.zallarix.utils.permissions.PermissionsFragment;

/**
 * Runtime permissions on Unity's activity. Requests go through a headless PermissionsFragment
 * under this class's own tag, so the "VOICE_SDK" fragment of PermissionsRequester keeps its
 * callback.
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    /**
     * A fixed code passed with every request made through this class.
     */
    private static final int REQUEST_CODE = 42;

    public static boolean CheckPermission(String permission) {
        return UnityPlayer.currentActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asynchronous: the answer comes later, one callback per permission. */
    public static void RequestPermission(String[] permissions, final ICallBack callBack) {
        Activity activity = UnityPlayer.currentActivity;
        FragmentManager fragmentManager = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // commitNow attaches the fragment at once, so requestPermissions below runs on an
            // attached fragment and not on one still waiting in a pending transaction.
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        // The callback is set again on every call, so the answers go to the ICallBack of this
        // request.
        fragment.setCallback((names, granted, rationale) -> {
            for (int i = 0; i < names.length; i++) {
                if (granted[i]) {
                    callBack.PermissionGranted(names[i]);
                } else if (rationale[i]) {
                    callBack.PermissionDenied(names[i]);
                } else {
                    callBack.PermissionDeniedAndDotAsk(names[i]);
                }
            }
        });
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }
}
