/*
 * Checks NativeHelp's asset helpers, the device facts it reads from the system, and its
 * asynchronous OAID callback. Each test runs with a started UnityPlayerActivity host and an empty
 * UnityPlayer.messages list.
 */
package com.zallarix.nativehelp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeHelpTest {
    private UnityPlayerActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    @Test
    public void assetsAreFoundLoadedAndCopied() throws Exception {
        File to = new File(host.getFilesDir(), "copied/images");
        // Copies every asset under "images" into the app's files directory.
        NativeHelp.CopyAssets("images", to.getPath(), false);

        String[] names = host.getAssets().list("images");
        // The copy has as many files as the asset folder lists, and each copy is byte-equal to
        // what LoadAssetsFile returns.
        assertEquals(names.length, to.list().length);
        for (String name : names) {
            assertTrue(NativeHelp.IsAssetsFile("images/" + name));
            assertArrayEquals(NativeHelp.LoadAssetsFile("images/" + name), Files.readAllBytes(new File(to, name).toPath()));
        }
        // A missing asset is reported absent, and loading it gives null.
        assertFalse(NativeHelp.IsAssetsFile("images/missing.png"));
        assertNull(NativeHelp.LoadAssetsFile("images/missing.png"));
    }

    @Test
    public void deviceFactsComeFromTheSystem() throws Exception {
        // These values are what the test expects from Robolectric's default locale and default
        // active network.
        assertEquals("en_US", NativeHelp.GetLC());
        assertEquals("MOBILE", NativeHelp.GetNetType());
        // The first entry describes the app's own package and carries its first install time.
        JSONArray apps = new JSONArray(NativeHelp.GetAppsTimeInfo());
        assertEquals(host.getPackageName(), apps.getJSONObject(0).getString("packageName"));
        assertTrue(apps.getJSONObject(0).has("firstInstallTime"));
    }

    @Test
    public void withoutAnIdProviderTheOaidIsEmpty() throws Exception {
        // The result arrives later through UnityPlayer, so the test polls for up to 5 s for the
        // first message.
        NativeHelp.GetOAID();
        for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Exactly one callback, with an empty argument.
        assertEquals("[NativeHelp.GetOAIDCallBack()]", UnityPlayer.messages.toString());
    }
}
