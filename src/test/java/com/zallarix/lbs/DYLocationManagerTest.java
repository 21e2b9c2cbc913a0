/*
 * Tests DYLocationManager through Robolectric's shadow LocationManager and the strings
 * UnityPlayer.messages collects. It covers author codes with and without location permission, a
 * cached fix followed by live fixes, pausing, resuming and stopping, starting from another thread,
 * and a disabled provider. Each test builds a fresh activity, hands it to DYLocationManager and
 * clears the messages. tearDown stops updates, so a listener left from one test cannot report into
 * the next.
 */
package com.zallarix.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DYLocationManagerTest {
    private UnityPlayerActivity activity;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The shadow lets tests set the last known fix, simulate new fixes and switch providers
        // off.
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        DYLocationManager.setActivity(activity);
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        // Runs even when an assertion failed, so updates never stay registered.
        DYLocationManager.stopUpdateLocations();
    }

    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Keeps only update callbacks and parses the text between the first '(' and the final closing
     * ')'. For example, "LBSHelper.AndroidUpdateCallback({\"ret\":1})" yields {"ret":1}.
     */
    private List<JSONObject> updates() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String m : UnityPlayer.messages) {
            if (m.startsWith("LBSHelper.AndroidUpdateCallback(")) {
                out.add(new JSONObject(m.substring(m.indexOf('(') + 1, m.length() - 1)));
            }
        }
        return out;
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void withoutPermissionTheUserIsAskedForLocation() {
        // No permission has been granted, so GPS counts as not enabled.
        assertFalse(DYLocationManager.isGPSEnabled());
        DYLocationManager.requestGPSPermission();

        // author_code 1 is sent to Unity before the runtime permission request.
        assertEquals("LBSHelper.AndroidAuthorCallback({\"author_code\":1})", UnityPlayer.messages.get(0));
        // The permission request uses request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withPermissionAndGpsOnTheAuthorCodeIsThree() {
        grant();
        // With both location permissions granted, the GPS provider counts as enabled, and the
        // author code becomes 3.
        assertTrue(DYLocationManager.isGPSEnabled());
        DYLocationManager.requestGPSPermission();
        assertEquals("LBSHelper.AndroidAuthorCallback({\"author_code\":3})", UnityPlayer.messages.get(0));
    }

    @Test
    public void cachedFixThenLiveFixesUntilStopped() throws Exception {
        grant();
        // Set before starting, so the first update reported is this cached fix.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.25, 121.5));
        DYLocationManager.startUpdateLocations(0, 1, 0f, 0f, false);
        locations.simulateLocation(fix(30.5, 120.25));
        // Idling the main looper delivers the queued location callbacks.
        shadowOf(Looper.getMainLooper()).idle();

        List<JSONObject> updates = updates();
        assertEquals(2, updates.size());
        // The cached fix is reported with errType 4, while the live fix has ret 1 and errType 0.
        assertEquals(4, updates.get(0).getInt("errType"));
        assertEquals(31.25, updates.get(0).getDouble("latitude"), 1e-4);
        assertEquals(1, updates.get(1).getInt("ret"));
        assertEquals(0, updates.get(1).getInt("errType"));
        assertEquals(120.25, updates.get(1).getDouble("longitude"), 1e-4);

        // While paused, the fix at (1, 1) adds no update.
        DYLocationManager.onPause();
        locations.simulateLocation(fix(1, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, updates().size());

        // After resuming, the fix at (2, 2) is reported, giving 3 updates.
        DYLocationManager.onResume();
        locations.simulateLocation(fix(2, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, updates().size());

        // After stopping, the fix at (3, 3) adds nothing.
        DYLocationManager.stopUpdateLocations();
        locations.simulateLocation(fix(3, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, updates().size());
    }

    @Test
    public void updatesStartedFromUnitysThreadArrive() throws Exception {
        grant();
        // Starts updates from a separate thread, as a call from Unity's script thread would, and
        // waits for it. The later fix must still be delivered on the main looper.
        Thread unity = new Thread(() -> DYLocationManager.startUpdateLocations(0, 1, 0f, 0f, false));
        unity.start();
        unity.join();
        locations.simulateLocation(fix(30.5, 120.25));
        shadowOf(Looper.getMainLooper()).idle();

        List<JSONObject> updates = updates();
        assertEquals(1, updates.size());
        assertEquals(30.5, updates.get(0).getDouble("latitude"), 1e-4);
    }

    @Test
    public void providerTurnedOffReportsAFailure() throws Exception {
        grant();
        DYLocationManager.startUpdateLocations(0, 1, 0f, 0f, false);
        // Switching GPS off produces a single failure update: ret 0, errType 3.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();

        List<JSONObject> updates = updates();
        assertEquals(1, updates.size());
        assertEquals(0, updates.get(0).getInt("ret"));
        assertEquals(3, updates.get(0).getInt("errType"));
    }
}
