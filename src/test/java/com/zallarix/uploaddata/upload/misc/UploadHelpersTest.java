/*
 * Covers small helpers of the upload module. These are NetWorkStateMgr's tracking of network type
 * through ConnectivityManager callbacks, DeviceInfo's per-install UUID and SIM operator name, and
 * HashList, a keyed list with positional access and sorting. The network tests fire the registered
 * callback by hand and compare the old->new type pairs that listeners hear.
 */
package com.zallarix.uploaddata.upload.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.zallarix.uploaddata.upload.misc.hash.HashList;

import lib.upload.core.config.runtime.RuntimeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listenersHearEachChangeOfNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> heard = new ArrayList<>();
        NetWorkStateMgr mgr = new NetWorkStateMgr(app);
        mgr.addListener((oldNet, newNet) -> heard.add(oldNet + "->" + newNet));

        // NetWorkStateMgr registers its callback in its constructor. The test takes the first
        // registered callback and fires it itself.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // Listeners are notified on every onAvailable, even when the type is unchanged, as the
        // first "-2->-2" shows.
        callback.onAvailable(cm.getActiveNetwork());
        // Wi-Fi capabilities are added only after the first call, so that call reads the network
        // without them.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        callback.onAvailable(cm.getActiveNetwork());
        callback.onAvailable(cm.getActiveNetwork());

        // The new type from one call becomes the old type of the next: -2->1 and then 1->0, ending
        // at 0.
        assertEquals("[-2->-2, -2->1, 1->0]", heard.toString());
        assertEquals(0, mgr.getNetType());
    }

    @Test
    public void losingANetworkReReadsTheState() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> heard = new ArrayList<>();
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Network active = cm.getActiveNetwork();
        shadowOf(cm).setNetworkCapabilities(active, wifi);
        NetWorkStateMgr mgr = new NetWorkStateMgr(app);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // This call runs before the listener is added, so only the later onLost calls are heard.
        callback.onAvailable(active);
        mgr.addListener((oldNet, newNet) -> heard.add(oldNet + "->" + newNet));

        // Another network goes while Wi-Fi stays up.
        callback.onLost(ShadowNetwork.newInstance(99));
        // Losing an unrelated network still notifies listeners (0->0) but leaves the type at 0.
        assertEquals(0, mgr.getNetType());

        // With the active network info cleared, the next onLost re-reads the state and reports -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        callback.onLost(active);
        assertEquals("[0->0, 0->-1]", heard.toString());
    }

    @Test
    public void oneUuidPerInstallAndTheSimOperatorsName() {
        String uuid = DeviceInfo.getUuid(app);
        // Clearing the cached field forces a fresh read, and the same uuid must come back. This
        // shows the value is kept beyond RuntimeConfig.uuid.
        RuntimeConfig.uuid = null;
        assertEquals(uuid, DeviceInfo.getUuid(app));
        assertFalse(uuid.isEmpty());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // DeviceInfo turns the SIM operator code into the carrier's display name.
        shadowOf(telephony).setSimOperator("46003");
        assertEquals("中国电信", DeviceInfo.getSimOperatorName(app));
    }

    @Test
    public void hashListKeepsOrderAndSortsByKey() {
        HashList<String, Integer> list = new HashList<>();
        list.put("b", 1);
        list.put("a", 2);
        list.put("c", 4);
        // Putting an existing key moves it to the end. After b, a, c, b the order is a, c, b, so
        // position 0 is "a" and position 2 holds b's new value 3.
        list.put("b", 3);
        assertEquals("a", list.getKeyByPosition(0));
        assertEquals(Integer.valueOf(3), list.getByPosition(2));

        list.remove("c");
        // After removing c, the order is a, b, and sorting keeps it. A position past the end, such
        // as 5, gives null instead of throwing.
        list.sort(String::compareTo);
        assertEquals("a", list.getKeyByPosition(0));
        assertEquals(Integer.valueOf(3), list.getByPosition(1));
        assertEquals(2, list.size());
        assertNull(list.getByPosition(5));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aHashListWithEntriesCanBeSerialized() throws Exception {
        HashList<String, Integer> list = new HashList<>();
        list.put("b", 1);
        list.put("a", 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(list);
        }

        HashList<String, Integer> back = (HashList<String, Integer>) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Insertion order b, a survives serialization, so "a" is still at position 1. remove
        // returns the value it removed.
        assertEquals("a", back.getKeyByPosition(1));
        assertEquals(Integer.valueOf(1), back.remove("b"));
        assertEquals(1, back.size());
    }
}
