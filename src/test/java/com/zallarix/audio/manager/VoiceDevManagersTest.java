/*
 * Exercises VoiceDevManager and VoiceDevManageForAudio against Robolectric's AudioManager. Two
 * tests run start, stop and start again, then check that switching to the speaker name turns
 * speakerphone on. One test switches with a null context. One checks that a sticky headset unplug
 * sent before start produces no event.
 */
package com.zallarix.audio.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VoiceDevManagersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void voiceManagerRoutesAgainAfterAStopThatClosedBluetooth() {
        VoiceDevManager manager = new VoiceDevManager(app, 2, null);
        manager.start();
        // Selecting Buds and then stopping leaves the state that the restart below must recover
        // from.
        manager.switchDevice("Buds");
        manager.stop();

        manager.start();
        // After the restart, switching by the speaker name must return 0 and actually enable
        // speakerphone.
        assertEquals(0, manager.switchDevice("扬声器"));
        assertTrue(audio.isSpeakerphoneOn());
        manager.stop();
    }

    @Test
    public void voiceManagerSwitchesWithoutAnAudioManager() {
        VoiceDevManager manager = new VoiceDevManager(null, 0, null);
        // With a null context there is no AudioManager, yet switchDevice still returns 0 and
        // getConnectingDevName reports the last name requested.
        assertEquals(0, manager.switchDevice("听筒"));
        assertEquals(0, manager.switchDevice("Buds"));
        assertEquals("Buds", manager.getConnectingDevName());
    }

    @Test
    public void voiceManagerIgnoresTheStickyUnplugOnStart() {
        // Sticky broadcasts are redelivered to receivers registered later, so start() sees this
        // state-0 intent immediately.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        List<String> events = new CopyOnWriteArrayList<>();
        VoiceDevManager manager = new VoiceDevManager(app, 1, null);
        manager.setListener((status, type, name) -> events.add(status + " " + name));

        manager.start();
        // Only the two built-in devices are reported, receiver name first, and the last becomes
        // the connecting device; the sticky unplug adds nothing.
        assertEquals(Arrays.asList("DEVICE_PLUG_IN 听筒", "DEVICE_PLUG_IN 扬声器"), events);
        assertEquals("扬声器", manager.getConnectingDevName());
        manager.stop();
    }

    @Test
    public void audioManagerRoutesAgainAfterStopAndStart() {
        VoiceDevManageForAudio manager = new VoiceDevManageForAudio(app, 1, null);
        manager.start();
        manager.stop();

        manager.start();
        manager.switchDevice("扬声器");
        assertTrue(audio.isSpeakerphoneOn());
        manager.stop();
    }
}
