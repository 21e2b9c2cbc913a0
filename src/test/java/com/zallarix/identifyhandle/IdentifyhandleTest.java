/*
 * Checks Identifyhandle.CheckIsHandle under Robolectric with two bonded Bluetooth devices. Without
 * BLUETOOTH_CONNECT the call returns null and starts a permission request. After the grant
 * callback, or with the permission already granted, it returns one int per bonded device. When
 * Bluetooth is unsupported it returns an empty array. setUp resets the static
 * hasBluetoothPermission field, so a grant seen in one test does not carry into the next.
 */
package com.zallarix.identifyhandle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class IdentifyhandleTest {
    /**
     * The only permission the request dialog must ask for.
     */
    private static final String CONNECT = Manifest.permission.BLUETOOTH_CONNECT;
    private UnityPlayerActivity host;

    @Before
    public void setUp() {
        // A fully set-up activity; the permission request shows up among the activities it starts.
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Cleared because the field is static and would otherwise keep a grant from an earlier
        // test.
        ReflectionHelpers.setStaticField(Identifyhandle.class, "hasBluetoothPermission", false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>();
        // Two distinct addresses, so the bonded set holds two devices and two slots are expected.
        bonded.add(adapter.getRemoteDevice("00:11:22:33:44:55"));
        bonded.add(adapter.getRemoteDevice("00:11:22:33:44:66"));
        shadowOf(adapter).setBondedDevices(bonded);
    }

    @Test
    public void asksForBluetoothThenGivesASlotPerBondedDevice() {
        assertNull(Identifyhandle.CheckIsHandle());

        ShadowActivity screen = shadowOf(host);
        // The permission request appears as a started activity whose extras list the requested
        // names.
        Intent dialog = screen.peekNextStartedActivity();
        assertArrayEquals(new String[]{CONNECT}, dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(host.getApplication()).grantPermissions(CONNECT);
        // -1 is Activity.RESULT_OK; the result extras mimic the system dialog granting CONNECT.
        screen.receiveResult(dialog, -1, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{CONNECT})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        // Taken back, so that only the grant callback can have let the next call through.
        shadowOf(host.getApplication()).denyPermissions(CONNECT);

        // One slot per bonded device: two.
        assertEquals(2, Identifyhandle.CheckIsHandle().length);
    }

    @Test
    public void anEarlierGrantGivesTheSlotsAtOnce() {
        shadowOf(host.getApplication()).grantPermissions(CONNECT);

        // With the permission present, both slots come back at once as 0.
        assertArrayEquals(new int[]{0, 0}, Identifyhandle.CheckIsHandle());
        // No request dialog is started when the permission is already held.
        assertNull(shadowOf(host).peekNextStartedActivity());
    }

    @Test
    public void aDeviceWithoutBluetoothGetsNoSlots() {
        shadowOf(host.getApplication()).grantPermissions(CONNECT);
        // A static shadow setting, so it is restored in finally for the tests that follow.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            assertArrayEquals(new int[0], Identifyhandle.CheckIsHandle());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }
}
