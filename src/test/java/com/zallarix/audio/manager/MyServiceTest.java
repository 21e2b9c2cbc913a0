/*
 * Drives MyService through its AIDL interface under Robolectric. The first test binds through the
 * application and registers one stub on each of the four callback lists. It then walks init2, a
 * call, the audio, song and ex engines and release, awaiting a recorded event for each
 * asynchronous result. The other two tests build the service directly and call onBind. One checks
 * StopTranscribe on a service never initialised. The other starts two threads calling the client's
 * fromJniAudioStatus and checks that both status events reach the listener in order.
 */
package com.zallarix.audio.manager;

import static com.zallarix.audio.manager.Events.await;
import static com.zallarix.audio.manager.Events.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    /**
     * Written from binder stubs and other threads while the test thread scans it in await, hence a
     * copy-on-write list that can be iterated while it grows.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by onServiceConnected once the main looper has run the bind; null again after a
     * disconnect.
     */
    private IServiceManager service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // With the service in the same process, asInterface returns the local stub, so calls
            // reach MyService without marshalling.
            service = IServiceManager.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** A bound client's voice callback list entry: records the events this job waits for. */
    private final VoiceEngineCallBackAidl voiceCallback = new VoiceEngineCallBackAidl.Stub() {
        @Override public void AudioPacketRxStatus(int callId, int code) { }
        // Only AuthResult and CallStatistic are recorded, the two voice events this test awaits;
        // the other callbacks stay empty.
        @Override public void AuthResult(int callId, int result) { events.add(event("AuthResult", callId, result)); }
        @Override public void CallStatistic(int callId, int a, int b, int c, String s, String t) { events.add(event("CallStatistic", callId)); }
        @Override public void DeviceResult(int callId, int status) { }
        @Override public void HeartBeatStatus(int callId, int flag, int interval) { }
        @Override public void NetworkTrafic(int callId, int level, String info) { }
        @Override public void OppositeNetMonitor(int callId, int depth, int status, float max) { }
        @Override public void PeripheralResult(int status, int type, String name) { }
        @Override public void RecordCall(int callId, byte[] data, int len, int rate) { }
        @Override public void RequestStatus(int id, int requestId, int result, String str) { }
        @Override public void SpeakingLevelStatus(int callId, int[] ids, float[] levels, int count) { }
        @Override public void UserData(int callId, int peer, byte[] data, int len) { }
        @Override public void VoiceInfo(String info) { }
    };

    @Test
    public void boundServiceServesTheEngineAndItsFourCallbackLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, MyService.class), connection, Context.BIND_AUTO_CREATE);
        // Runs the main looper so the posted onServiceConnected has set service before it is
        // asserted non-null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(service);
        String dir = app.getFilesDir().getPath();

        // Each list gets a stub that records only what the test later awaits: RecordData with its
        // length, VoiceRecordStatus with its status, and VoiceExInfoCallback with no arguments.
        service.registerCallback(voiceCallback);
        service.registerAudioEngineCallback(new AudioEngineCallBackAidl.Stub() {
            @Override public void AudioStatus(String info) { }
            @Override public void RecordData(byte[] data, int len) { events.add(event("RecordData", len)); }
        });
        service.registerSongEngineCallback(new SongEngineCallBackAidl.Stub() {
            @Override public void SongInfo(String info) { }
            @Override public void VoiceRecordStatus(int status) { events.add(event("VoiceRecordStatus", status)); }
        });
        service.registerExCallback(new VoiceEngineExCallBackAidl.Stub() {
            @Override public void ConvertDyaCallback(int id, int percent, byte[] data, int len) { }
            @Override public void VoiceExInfoCallback(String info) { events.add(event("VoiceExInfoCallback")); }
        });

        VoiceEngineConfig2 config = new VoiceEngineConfig2();
        config.setProductName("demo");
        config.setLogDir(dir);
        assertEquals(0, service.init2(config));
        // Tag 36 with notif_id 9 makes the service post notification 9 while a call runs; the
        // asserts after startCall and stopCall check it appears and then disappears.
        assertEquals(0, service.setCtrlParam(VoiceTypesDef.API_PARAM_CONTROL, "{\"tag\":36,\"notif_id\":9}"));
        VoiceEngineCallParam call = new VoiceEngineCallParam();
        call.setAsip("127.0.0.1");
        assertEquals(0, service.startCall(call));
        // await matches by prefix: event("AuthResult", 0, 1) is "AuthResult[0, 1]", that is, call
        // 0 with result 1.
        await(events, event("AuthResult", 0, 1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(9));
        assertEquals(0, service.stopCall(0));
        await(events, event("CallStatistic", 0));
        // Checked only after CallStatistic for call 0 has arrived, so the stop has been fully
        // handled.
        assertNull(shadowOf(notifications).getNotification(9));

        assertEquals(0, service.InitAudio());
        assertEquals(0, service.startRecordData(1f));
        // startRecordData(1f) must lead to a RecordData event whose length is 640.
        await(events, event("RecordData", 640));
        assertEquals(0, service.InitSong());
        assertEquals(0, service.StartRecordVoice(dir, "take", new File(dir, "take.mp3").getPath(), 30, 1, true));
        // Over AIDL the status arrives as an int, so the awaited string is built from getValue()
        // rather than the enum name.
        await(events, event("VoiceRecordStatus", VoiceTypesDef.VOICE_RECORD_STATUS.VOICE_RECORD_START.getValue()));
        // The sixth InitEx argument is the dya directory that StopRecordAudio's returned path is
        // checked against.
        assertEquals(0, service.InitEx("player42", 1, "demo", null, dir, new File(dir, "dya").getPath(), dir, 0, 0));
        assertEquals(0, service.RecordAudio(0, 0));
        // The trailing separator requires a file inside dya, not just a sibling path that shares
        // the prefix, such as dya2.
        assertTrue(service.StopRecordAudio().startsWith(new File(dir, "dya").getPath() + File.separator));
        await(events, event("VoiceExInfoCallback"));

        service.unregisterCallback(voiceCallback);
        // release must answer 0 after the call and all three engines have been used.
        assertEquals(0, service.release());
        app.unbindService(connection);
    }

    @Test
    public void stopTranscribeOnAFreshServiceReachesTheEngine() throws Exception {
        // buildService().create() gives a created but unbound service, and onBind yields its
        // binder with no ServiceConnection or looper run.
        MyService myService = Robolectric.buildService(MyService.class).create().get();
        IServiceManager fresh = IServiceManager.Stub.asInterface(myService.onBind(new Intent()));
        // No init2 runs first, so StopTranscribe must answer 0 on an uninitialised engine.
        assertEquals(0, fresh.StopTranscribe());
        fresh.release();
    }

    /** Two engine threads report audio events at once: the second waits for the first broadcast. */
    @Test
    public void audioEventsFromTwoEngineThreadsBothReachTheListener() throws Exception {
        MyService myService = Robolectric.buildService(MyService.class).create().get();
        IServiceManager fresh = IServiceManager.Stub.asInterface(myService.onBind(new Intent()));
        // inFirst signals that the first thread is inside the listener; releaseFirst keeps it
        // there until the second thread is started and parked.
        CountDownLatch inFirst = new CountDownLatch(1);
        CountDownLatch releaseFirst = new CountDownLatch(1);
        fresh.registerAudioEngineCallback(new AudioEngineCallBackAidl.Stub() {
            @Override public void AudioStatus(String info) {
                events.add(info);
                if (info.equals("first")) {
                    inFirst.countDown();
                    try {
                        // Keeps the first broadcast unfinished; the 5 s timeout bounds the test if
                        // the latch is never released.
                        releaseFirst.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            @Override public void RecordData(byte[] data, int len) { }
        });
        assertEquals(0, fresh.InitAudio());
        // audioClient is a private field of MyService, so it is read by reflection.
        Object client = ReflectionHelpers.getField(myService, "audioClient");
        Thread first = engineThread(client, "first");
        first.start();
        assertTrue(inFirst.await(5, TimeUnit.SECONDS));
        Thread second = engineThread(client, "second");
        second.start();
        // Polls until the second thread is parked or already done; only then is the first
        // released.
        while (second.getState() != Thread.State.WAITING && second.getState() != Thread.State.TERMINATED) {
            Thread.sleep(5);
        }
        releaseFirst.countDown();
        first.join(5000);
        second.join(5000);
        // The first listener call records its info before blocking, so "first" comes first; the
        // assert also requires that the second event was delivered.
        assertEquals(Arrays.asList("first", "second"), events);
        fresh.release();
    }

    /** What the native engine does on its own thread for an audio event. */
    private static Thread engineThread(Object client, String info) {
        // callInstanceMethod reaches the non-public fromJniAudioStatus(String) with info as its
        // only argument.
        return new Thread(() -> ReflectionHelpers.callInstanceMethod(client, "fromJniAudioStatus",
                ClassParameter.from(String.class, info)));
    }
}
