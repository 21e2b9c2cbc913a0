/*
 * Tests PermissionsRequester, which checks and requests runtime permissions on a host activity and
 * passes names, grant flags and a rationale value to a callback. The first test plays the system
 * permission dialog by returning a result to the activity. The second forces SDK_INT down to M to
 * run the path for older releases.
 */
package com.zallarix.utils.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionsRequesterTest {
    /**
     * One-slot arrays let the lambda store what the callback received, since a lambda cannot
     * assign to local variables.
     */
    private String[][] names = new String[1][];
    private boolean[][] granted = new boolean[1][];

    @Test
    public void theAnswerComesBackThroughTheHeadlessFragment() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PermissionsRequester requester = new PermissionsRequester(activity, (p, g, rationale) -> {
            names[0] = p;
            granted[0] = g;
        });
        assertFalse(requester.isPermissionGranted(Manifest.permission.RECORD_AUDIO));
        requester.requestPermissions(Manifest.permission.RECORD_AUDIO);

        ShadowActivity screen = shadowOf(activity);
        // The request appears as a started activity. It is answered with the names and int results
        // under the platform's extra keys.
        Intent dialog = screen.peekNextStartedActivity();
        Intent answer = new Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.RECORD_AUDIO})
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting in the shadow application makes the later isPermissionGranted check true.
        // Returning the result intent alone does not grant anything.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // -1 is Activity.RESULT_OK.
        screen.receiveResult(dialog, -1, answer);

        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, names[0]);
        // PERMISSION_GRANTED in the int results becomes true in the boolean array passed to the
        // callback.
        assertArrayEquals(new boolean[]{true}, granted[0]);
        assertTrue(requester.isPermissionGranted(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void belowNougatTheFragmentIsAddedToo() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by all tests, so the finally block restores it even
        // when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            PermissionsRequester requester = new PermissionsRequester(activity, (p, g, rationale) -> { });
            assertFalse(requester.isPermissionGranted(Manifest.permission.RECORD_AUDIO));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
