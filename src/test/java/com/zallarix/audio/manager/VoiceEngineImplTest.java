/*
 * Drives VoiceEngineImpl end to end under Robolectric, with a UnityPlayerActivity as host. setUp
 * registers a recording service listener and binds the service. It points every upload URL at a
 * closed local port and builds a recording callback and config. tearDown undoes every kind of
 * setup a test may have done: it turns async mode off, releases the audio, song, main and ex
 * engines, unbinds and stops any server. HTTP tests start a local HttpServer through serve. Its
 * handler queues each request as text, which request matches by prefix and paramJson parses; poll
 * waits for the engine's load-task results.
 */
package com.zallarix.audio.manager;

import static com.zallarix.audio.manager.Events.await;
import static com.zallarix.audio.manager.Events.event;
import static com.zallarix.audio.manager.Events.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import app.util.Md5Util;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;
import com.zallarix.audio.manager.VoiceTypesDef.DEVICE_STATUS;
import com.zallarix.audio.manager.VoiceTypesDef.DEVICE_TYPE;
import com.zallarix.audio.manager.VoiceTypesDef.VOICE_API_RES;
import com.zallarix.audio.speech.VoiceEngineConfigEx;
import com.zallarix.http.VoiceEngineHttpTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class VoiceEngineImplTest {
    private static final int CONTROL = VoiceTypesDef.API_PARAM_CONTROL;
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Filled by the HttpServer handler thread and drained by request(), which waits up to 5 s for
     * each poll.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private UnityPlayerActivity activity;
    private VoiceEngineImpl voice;
    private VoiceEngineImpl.VoiceEngineCallBack callback;
    private VoiceEngineConfig config;
    private AudioManager audio;
    private String dir;
    private HttpServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Crash dirs, recordings, dya and download files made by the tests all live under the
        // activity's external files dir.
        dir = activity.getExternalFilesDir(null).getPath();
        voice = VoiceEngineImpl.Instance();
        // Registered before Bound so the OnAudioServiceConnected event lands in events.
        voice.RegisterAudioServiceListener(recorder(VoiceEngineImpl.DyAudioServiceListener.class, events));
        voice.Bound(activity);
        // Runs the posted service connection before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Uploads off and all report URLs on a closed local port; tests that check traffic resend
        // tag 15 with serve()'s base.
        voice.SetCtrlParam(CONTROL, uploads(0, "http://127.0.0.1:9"));
        // Engine callbacks share the events list with the service listener, so one await matches
        // either kind.
        callback = recorder(VoiceEngineImpl.VoiceEngineCallBack.class, events);
        config = new VoiceEngineConfig();
        config.setUid(42);
        config.setProductName("demo");
        config.setFileDir(dir);
    }

    @After
    public void tearDown() {
        // Tag 6 with enable 0 turns off the async mode that
        // asyncModeQueuesCallsAndReportsThemAsVoiceInfo switches on.
        voice.SetCtrlParam(CONTROL, "{\"tag\":6,\"enable\":0}");
        // The casts choose which Release overload a bare null goes to.
        voice.GetAudioEngine().Release((VoiceEngineImpl.AudioEngineCallBack) null);
        voice.GetSongEngine().Release((VoiceEngineImpl.SongengintCallBack) null);
        voice.Release();
        voice.ReleaseEx();
        voice.Unbound();
        // Only serve() sets server, so tests without HTTP leave it null.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Tag 15: uploads on or off, every report url under base. */
    private static String uploads(int enable, String base) {
        return "{\"tag\":15,\"enable\":" + enable + ",\"url\":{\"auth\":\"" + base + "/fkudpauth\",\"delay\":\"" + base
                + "/fkdelay\",\"summary\":\"" + base + "/fkclient_census\",\"score\":\"" + base
                + "/fkuserscore\",\"sdkcontrol\":\"" + base + "/get_sdkcontrol\"}}";
    }

    private static VoiceEngineCallParam call() {
        VoiceEngineCallParam call = new VoiceEngineCallParam();
        call.setAsip("127.0.0.1");
        call.setAsport(7000);
        call.setNetType(-1);
        call.setUsername("player42");
        return call;
    }

    /** A feedback server on 127.0.0.1: records each request, answers as the real ones do. */
    private String serve() throws IOException {
        // Port 0 lets the system choose a free port, read back through getAddress for the returned
        // base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each request becomes "METHOD URI passkey=<header>", a newline, then the body;
            // request() matches this layout and paramJson() parses it.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " passkey="
                    + exchange.getRequestHeaders().getFirst("passkey") + "\n" + body);
            // Upload answers "0|abc", whose string the poll result exposes as abc; get_sdkcontrol
            // returns a control JSON; paths under /files/ return the DYA body to download;
            // anything else returns result 0.
            String reply = path.equals("/gv/ulGV.jsp") ? "0|abc"
                    : path.equals("/get_sdkcontrol") ? "{\"result\":0,\"sdk_control\":{\"feedback\":1}}"
                    : path.startsWith("/files/") ? "DYA" : "{\"result\":0}";
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count of the reply, not its character count.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String request(String prefix) throws InterruptedException {
        // Non-matching requests are consumed and skipped; it gives up once nothing arrives for 5
        // s.
        for (String r; (r = requests.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (r.startsWith(prefix)) {
                return r;
            }
        }
        throw new AssertionError("no request " + prefix);
    }

    private static JSONObject paramJson(String request) throws Exception {
        String form = request.substring(request.indexOf('\n') + 1);
        // The body after the first newline must be a form that begins with paramJson=; the rest is
        // URL-decoded and parsed as JSON.
        return new JSONObject(URLDecoder.decode(form.substring("paramJson=".length()), "UTF-8"));
    }

    private static VoiceEngineHttpTask.HttpTaskResult poll(Supplier<VoiceEngineHttpTask.HttpTaskResult> task) throws Exception {
        // Up to 500 tries 10 ms apart, about 5 s, since load tasks finish on other threads and the
        // supplier gives null until one is done.
        for (int i = 0; i < 500; i++) {
            VoiceEngineHttpTask.HttpTaskResult result = task.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no http result");
    }

    @Test
    public void boundConnectsTheServiceAndUnboundLetsItGo() {
        // Confirms that setUp's Bound delivered OnAudioServiceConnected, which takes no arguments.
        await(events, "OnAudioServiceConnected[]");
        voice.Unbound();
        // Unbound must hand exactly one connection back to the application.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void controlTag26BeforeTheServiceConnectsAnswersNull() {
        // The service is unbound first, so tag 26 must answer null rather than a value.
        voice.Unbound();
        assertNull(voice.GetCtrlParam(CONTROL, "{\"tag\":26}"));
    }

    @Test
    public void initPreparesDevicesAndReleaseRestoresThem() {
        assertEquals(0, voice.Init(callback, config));
        // Init creates audiolib/crash under the configured file dir and puts the audio mode into
        // communication.
        assertTrue(new File(dir, "audiolib/crash").isDirectory());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        int plugIn = DEVICE_STATUS.DEVICE_PLUG_IN.getValue();
        // Both built-in devices are announced as plugged in on call id 0.
        assertTrue(events.contains(event("DeviceResult", 0, plugIn, DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER.getValue(), "听筒")));
        assertTrue(events.contains(event("DeviceResult", 0, plugIn, DEVICE_TYPE.DEVICE_BUILTIN_SPEAKER.getValue(), "扬声器")));
        // A second Init is refused with API_RES_ENGINE_INIT_ALREADY, just as a second Release is
        // refused with API_RES_ENGINE_UNINIT.
        assertEquals(VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue(), voice.Init(callback, config));

        assertEquals(0, voice.Release());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue(), voice.Release());
    }

    @Test
    public void callReportsAuthResultAndItsSummaryOnStop() {
        voice.Init(callback, config);
        VoiceEngineCallParam call = call();
        assertEquals(0, voice.StartCall(call));
        // StartCall writes a network type back into the param in place of the -1 from call().
        assertNotEquals(-1, call.getNetType());
        await(events, event("AuthResult", 0, 1));

        assertEquals(0, voice.StopCall(0));
        String summary = await(events, "CallStatistic[0, 0, 0, 0, 127.0.0.1:7000, ");
        // The last argument, with its closing bracket cut off, must split on spaces into exactly
        // 23 fields.
        assertEquals(23, summary.substring(summary.lastIndexOf(", ") + 2, summary.length() - 1).split(" ").length);
    }

    @Test
    public void inCallControlsNeedAStartedCall() throws Exception {
        voice.Init(callback, config);
        // Before StartCall, an in-call control answers API_RES_CALL_UNSTART.
        assertEquals(VOICE_API_RES.API_RES_CALL_UNSTART.getValue(), voice.EnablePlay(true, 0, 0));
        voice.StartCall(call());
        assertEquals(0, voice.EnableMic(true, 0));
        assertEquals(0, voice.EnablePlay(true, 0, 0));
        assertEquals(0, voice.AdjustMicVol(0.8f, 0));
        assertEquals(0, voice.AdjustPlayerVol(0.5f, 0, 0));
        assertEquals(0, voice.Pause());
        assertEquals(0, voice.Resume());
        assertEquals("", voice.QuerySpeakers(0));
        assertEquals(0f, voice.GetMicVolLevel(0), 0f);
        assertEquals(0, voice.StartRecordCall(0, "call.mp3", 1, 0));
        Thread.sleep(50);
        assertEquals(0, voice.stopRecordCall(0));
        String[] recorded = await(events, "RecordCall[0, [0").split(", ");
        // Splitting on ", " leaves rate last and len next to last; after 50 ms, len must be at
        // least 50 * 32 = 1600.
        assertTrue(Integer.parseInt(recorded[recorded.length - 2]) >= 50 * 32);
    }

    @Test
    public void parametersSwitchTheRouteAndShowTheCallNotification() {
        voice.Init(callback, config);
        assertEquals(0, voice.SetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, "扬声器"));
        // Setting the device by the speaker name enables speakerphone; the count and
        // comma-separated names then list the two built-ins.
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals("扬声器", voice.GetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, ""));
        assertEquals("2", voice.GetCtrlParam(VoiceTypesDef.API_PARAM_OUTPUT_DEV_NUM, ""));
        assertEquals("听筒,扬声器", voice.GetCtrlParam(VoiceTypesDef.API_PARAM_OUTPUT_DEV_DESC, ""));
        assertEquals(0, voice.SetCtrlParam(CONTROL, "{\"tag\":29}"));
        // Tag 29 reports microphone permission through VoiceInfo; this test grants none, so it
        // reads denied.
        await(events, "VoiceInfo[{\"tag\":29,\"microphpone_permission\":\"denied\"}]");

        // Tag 36 with notif_id 7 makes the next call post notification 7 on the dymedio_service
        // channel; StopCall removes it.
        assertEquals(0, voice.SetCtrlParam(CONTROL, "{\"tag\":36,\"notif_id\":7}"));
        voice.StartCall(call());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("通话中", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("dymedio_service", shown.getChannelId());
        voice.StopCall(0);
        assertNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void asyncModeQueuesCallsAndReportsThemAsVoiceInfo() throws Exception {
        voice.SetCtrlParam(CONTROL, "{\"tag\":6,\"enable\":1,\"type\":-2}");
        // In async mode Init still returns 0, and its outcome arrives as a VoiceInfo JSON with tag
        // 6, success 1 and type VOICE_INIT.
        assertEquals(0, voice.Init(callback, config));
        String info = await(events, "VoiceInfo[{\"tag\":6");
        // Strips "VoiceInfo[" and the closing "]" that event() added, leaving the raw JSON.
        JSONObject result = new JSONObject(info.substring("VoiceInfo[".length(), info.length() - 1));
        assertEquals(1, result.getInt("success"));
        assertEquals(VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_INIT.value(), result.getInt("type"));
    }

    @Test
    public void initAsksTheConfiguredServerForControlWithAPasskey() throws Exception {
        // Uploads are switched on and aimed at the local server, so Init posts to get_sdkcontrol.
        voice.SetCtrlParam(CONTROL, uploads(1, serve()));
        assertEquals(0, voice.Init(callback, config));
        String request = request("POST /get_sdkcontrol");
        JSONObject param = paramJson(request);
        assertEquals(14, param.getInt("type"));
        // The passkey must be the MD5 of proid, uid and tick from the request's own paramJson,
        // joined in that order; the newline after it makes the match cover the whole header value.
        String passkey = Md5Util.md5(param.getString("proid") + param.getString("uid") + param.getLong("tick"));
        assertTrue(request, request.contains("passkey=" + passkey + "\n"));
        int rid = VoiceTypesDef.API_UPLOAD_RID_SDKCONTROL;
        // The server's reply body comes back in RequestStatus, with the sdkcontrol rid in both id
        // fields and result 0.
        await(events, event("RequestStatus", rid, rid, 0, "{\"result\":0,\"sdk_control\":{\"feedback\":1}}"));
    }

    @Test
    public void echoResultIsReportedToTheDelayUrl() throws Exception {
        voice.SetCtrlParam(CONTROL, uploads(1, serve()));
        voice.SetCtrlParam(CONTROL, "{\"tag\":19,\"enable\":0,\"cool_time_ms\":20000}");
        voice.Init(callback, config);
        voice.StartCall(call());
        // Echo runs inside the started call; GetEchoResult reports one line, and StopAudioEcho
        // posts a type 11 report keyed by the call's server address.
        assertEquals(0, voice.StartAudioEcho("{}"));
        assertEquals(1, new JSONObject(voice.GetEchoResult()).getInt("lines"));
        assertEquals(0, voice.StopAudioEcho());
        JSONObject report = paramJson(request("POST /fkdelay"));
        assertEquals(11, report.getInt("type"));
        assertTrue(report.getJSONObject("delay").has("127.0.0.1:7000"));
    }

    @Test
    public void headsetPlugIsTrackedAsOutputDevice() {
        voice.Init(callback, config);
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        // Delivers the headset broadcast, which has a microphone, to the engine's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        int headset = DEVICE_TYPE.DEVICE_HEADSET.getValue();
        // The headset is reported both in use and plugged in, is appended to the output list and
        // becomes the current device.
        assertTrue(events.contains(event("DeviceResult", 0, DEVICE_STATUS.DEVICE_USE_IN.getValue(), headset, "耳机")));
        assertTrue(events.contains(event("DeviceResult", 0, DEVICE_STATUS.DEVICE_PLUG_IN.getValue(), headset, "耳机")));
        assertEquals("听筒,扬声器,耳机", voice.GetCtrlParam(VoiceTypesDef.API_PARAM_OUTPUT_DEV_DESC, ""));
        assertEquals("耳机", voice.GetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, ""));

        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Unplugging reports plug-out, drops the headset from the list and moves the current
        // device back to the receiver name.
        assertTrue(events.contains(event("DeviceResult", 0, DEVICE_STATUS.DEVICE_PLUG_OUT.getValue(), headset, "耳机")));
        assertEquals("听筒,扬声器", voice.GetCtrlParam(VoiceTypesDef.API_PARAM_OUTPUT_DEV_DESC, ""));
        assertEquals("听筒", voice.GetCtrlParam(VoiceTypesDef.API_PARAM_AUDIO_DEVICE, ""));
    }

    /**
     * The dya and download dirs set here are read back by the tests through the returned config.
     */
    private VoiceEngineConfigEx initEx() {
        VoiceEngineConfigEx ex = new VoiceEngineConfigEx();
        ex.setProductName("demo");
        ex.setLogDir(dir);
        ex.setDyaDir(new File(dir, "dya").getPath());
        ex.setDownloadDir(new File(dir, "download").getPath());
        assertEquals(0, voice.InitEx(recorder(VoiceEngineImpl.VoiceEngineExCallback.class, events), ex));
        return ex;
    }

    @Test
    public void voiceMessagesAreRecordedPlayedAndConverted() throws Exception {
        // RECORD_AUDIO is granted before InitEx, and InitEx by itself leaves speakerphone on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceEngineConfigEx ex = initEx();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(0, voice.RecordAudio(0, 0));
        assertEquals(1, voice.IsAudioRecording());
        Thread.sleep(100);
        StringBuilder recorded = new StringBuilder();
        // StopRecordAudio writes the message path into the StringBuilder, and the file must sit
        // directly in the dya dir.
        assertEquals(0, voice.StopRecordAudio(recorded));
        File message = new File(recorded.toString());
        assertEquals(new File(ex.getDyaDir()), message.getParentFile());
        assertTrue(message.isFile());
        await(events, "VoiceExInfoCallback[{\"desc\":\"record_stop\"");
        // The reported duration of a recording at least 100 ms long must be no less than 100.
        assertTrue(voice.AudioDuration(message.getPath()) >= 100);

        assertEquals(0, voice.PlayAudio(message.getPath(), 16000, "player42"));
        assertEquals(1, voice.IsAudioPlaying(null));
        // An empty name is passed to StopPlayAudio, and afterwards IsAudioPlaying must report 0.
        assertEquals(0, voice.StopPlayAudio(""));
        assertEquals(0, voice.IsAudioPlaying(null));

        File wav = new File(dir, "message.wav");
        assertEquals(0, voice.ConvertDyaFormat(message.getPath(), 16000, wav.getPath(), 1, 7, null));
        // Conversion is asynchronous: the callback for id 7 at 100 percent is awaited before the
        // wav is checked.
        await(events, "ConvertDyaCallback[7, 100, [0");
        assertTrue(wav.isFile());
        assertEquals(0, voice.RecordAndPlay());
        assertEquals(1, voice.IsAudioRecordAndPlaying());
        assertEquals(0, voice.StopRecordPlay());
        assertEquals(0, voice.ReleaseEx());
    }

    @Test
    public void uploadsDownloadsAndFeedbackArePolledByRid() throws Exception {
        String base = serve();
        File message = new File(dir, "m.dya");
        Files.write(message.toPath(), "DYA".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, voice.UploadAudio(5, message.getPath(), 1, "t", base));
        // The space after uid=1 ends the URI, so the query must be exactly type=t&uid=1; the
        // multipart part must carry the file name.
        assertTrue(request("POST /gv/ulGV.jsp?type=t&uid=1 ").contains("name=\"files\"; filename=\"m.dya\""));
        VoiceEngineHttpTask.HttpTaskResult uploaded = poll(voice::PollLoadTask);
        // Upload results have type 2 and downloads type 1; the rid and the reply string are passed
        // through.
        assertEquals(2, uploaded.getType());
        assertEquals(5, uploaded.getRid());
        assertEquals(VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OK.getValue(), uploaded.getPerrCode());
        assertEquals("abc", uploaded.getStr());

        VoiceEngineConfigEx ex = initEx();
        assertEquals(0, voice.DownloadAudio(6, 0, base + "/files/a.dya"));
        VoiceEngineHttpTask.HttpTaskResult downloaded = poll(voice::PollLoadTask);
        assertEquals(1, downloaded.getType());
        assertEquals(6, downloaded.getRid());
        // The download is saved under the download dir as "download" plus the URL's file name,
        // giving downloada.dya.
        File saved = new File(ex.getDownloadDir(), "downloada.dya");
        assertEquals("DYA", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        assertEquals(0, voice.PostFeedback(7, base + "/feedback", "key", "{\"a\":1}"));
        assertTrue(request("POST /feedback passkey=key\n").contains("paramJson="));
        // PostFeedback sends key as the passkey header and the JSON as paramJson; its reply is
        // fetched by rid 7.
        assertEquals("{\"result\":0}", poll(() -> voice.PollLoadTaskByRid(7)).getStr());
    }

    @Test
    public void audioEngineReportsPlayStatusAndRecordData() throws Exception {
        voice.Init(callback, config);
        AudioEngineApi engine = voice.GetAudioEngine();
        assertEquals(0, engine.Init(recorder(VoiceEngineImpl.AudioEngineCallBack.class, events)));
        VoiceTypesDef.AudioFileState state = new VoiceTypesDef.AudioFileState();
        state.aid = 3;
        // A missing file is refused with -1, while an empty existing file plays and reports
        // audio_play with id 3 from state.aid.
        assertEquals(-1, engine.PlayAudio(new File(dir, "missing.wav").getPath(), state));
        File effect = new File(dir, "hit.wav");
        assertTrue(effect.createNewFile());
        assertEquals(0, engine.PlayAudio(effect.getPath(), state));
        await(events, "AudioStatue[{\"desc\":\"audio_play\",\"id\":3,");
        assertEquals(0, engine.StartRecordData(1f));
        // The last argument of RecordData, its length, must be 640.
        assertTrue(await(events, "RecordData[").endsWith(", 640]"));
        assertEquals(0, engine.StopRecordData());
        await(events, "AudioStatue[{\"desc\":\"record_data_stop\"");
    }

    @Test
    public void songEngineReportsSongInfoAndRecordStatus() {
        voice.Init(callback, config);
        SongEngineApi song = voice.GetSongEngine();
        assertEquals(0, song.Init(recorder(VoiceEngineImpl.SongengintCallBack.class, events)));
        File take = new File(dir, "take.mp3");
        assertEquals(0, song.StartRecordVoice(dir, "take", take.getPath(), 30, 1, true));
        // The song callback passes the enum itself, so the event shows its name rather than a
        // number.
        await(events, "VoiceRecordStatus[VOICE_RECORD_START]");
        assertEquals(0, song.StopRecordVoice());
        await(events, "VoiceRecordStatus[VOICE_RECORD_STOP]");
        assertEquals(0, song.PlayVoice(take.getPath(), "", 0, 0));
        await(events, "SongInfo[{\"desc\":\"voice_play\"");
        assertEquals(0, song.AdjustPlayVoicePos(1500));
        // A seek to 1500 is read back unchanged.
        assertEquals(1500, song.GetPlayVoicePos());
        assertEquals(0, song.MixVoice(take.getPath(), take.getPath(), 0, 0, new File(dir, "mix.mp3").getPath()));
        await(events, "SongInfo[{\"desc\":\"voice_mix\"");
    }

    @Test
    public void mixVoiceReturnsTheEngineResultAndLeavesNoThread() throws Exception {
        voice.Init(callback, config);
        SongEngineApi song = voice.GetSongEngine();
        song.Init(recorder(VoiceEngineImpl.SongengintCallBack.class, events));
        // Snapshot of live threads, used to find pool threads created during MixVoice.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        String missing = new File(dir, "missing.pcm").getPath();
        // Mixing a missing input returns -1 from the engine directly.
        assertEquals(-1, song.MixVoice(missing, missing, 0, 0, new File(dir, "mix.pcm").getPath()));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // pool- is the name prefix of threads from Executors' default thread factory; each
            // such new thread must end within 5 s.
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }
}
