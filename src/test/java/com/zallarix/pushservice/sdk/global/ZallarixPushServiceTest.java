/*
 * Drives ZallarixPushService end to end against PushServer, or a JDK HttpServer that fails every
 * request, using broadcasts, alarms and the "ZALLARIX_PUSH_STORAGE" preferences. setUp stores
 * UnityPushEventHandler as the handler class, so service events appear in UnityPlayer.messages.
 * Progress is judged by log lines, stored groups and scheduled alarms, all waited on through
 * PushTesting.waitFor. tearDown destroys any running service, stops the server and restores
 * keepAliveInterval to 60, because DebugConfig fields are static and would leak into later tests.
 */
package com.zallarix.pushservice.sdk.global;

import static com.zallarix.pushservice.PushTesting.alarm;
import static com.zallarix.pushservice.PushTesting.logged;
import static com.zallarix.pushservice.PushTesting.requestedService;
import static com.zallarix.pushservice.PushTesting.startServer;
import static com.zallarix.pushservice.PushTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.zallarix.pushserver.PushServer;
import com.zallarix.pushservice.sdk.global.jobcheduler.JobSchedulerService;
import com.zallarix.pushservice.sdk.log.CryptoUtil;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.zallarix.pushservice.sdk.util.ServiceRegistry;
import com.zallarix.pushserviceforunity.UnityPushEventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ZallarixPushServiceTest {
    /**
     * Prefix shared by the SDK's broadcast action names.
     */
    private static final String SDK = "com.zallarix.pushservice.sdk.";
    private Application app;
    private SharedPreferences prefs;
    private PushServer server;
    private ServiceController<ZallarixPushService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UnityPlayer.messages.clear();
        prefs = app.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is in place before any service starts.
        prefs.edit().putString("KEY_EVENT_HANDLER_CLASS_NAME", UnityPushEventHandler.class.getName()).commit();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.stop();
        }
        // Undoes the shorter keep-alive set in the first test.
        DebugConfig.keepAliveInterval = 60;
    }

    private void send(Intent intent) {
        // setPackage limits delivery to this app's receivers; idling the looper runs them before
        // returning.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GroupInfo storedGroup(String id) {
        // Groups are stored as JSON keyed by id; the "{}" default gives an empty map, so an
        // unknown or dropped id yields null.
        return GroupInfo.parse(prefs.getString("key_groups", "{}")).get(id);
    }

    @Test
    public void serviceSideFollowsNetworkGroupsPingAndConfig() throws Exception {
        // The server is down when the service starts: registration fails and a retry is scheduled.
        server = startServer(0, 0);
        // Ports are taken from a first start and the server is stopped at once. Restarting on the
        // same ports later keeps the config file valid.
        int httpPort = server.httpPort();
        int mqttPort = server.mqttPort();
        server.stop();
        // A keep-alive of 3 s makes a ping due soon; the 3.1 s sleep below waits past it.
        DebugConfig.keepAliveInterval = 3;
        service = Robolectric.buildService(ZallarixPushService.class,
                new Intent().putExtra("BIND_APPLICATION_PACKAGE_NAME", app.getPackageName())).create().startCommand(0, 1);
        // The failed registration shows as a scheduled retry alarm.
        waitFor(() -> alarm(SDK + "action.RETRY_NETWORK") != null);
        // A group joined meanwhile waits as pending join.
        send(new Intent(SDK + "action.JOIN_GROUPS").putExtra("JOIN_GROUP_IDS", new String[] {"g1"}));

        // Back up, a connectivity change reconnects: the queued app is bound, the device's topic and
        // the pending group (joined once registered) subscribed.
        server = startServer(httpPort, mqttPort);
        // The connectivity broadcast makes the service reconnect to the restarted server.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> logged("Subscribed dev-1") && logged("Subscribed g1"));
        // The device id registered with the server is reported to Unity as a bind success.
        assertTrue(UnityPlayer.messages.contains("PushService.OnBindSuccessEvent(dev-1)"));

        // Joining a group: the server is asked, the group is kept as subscribed and its messages arrive.
        send(new Intent(SDK + "action.JOIN_GROUPS").putExtra("JOIN_GROUP_IDS", new String[] {"g2"}));
        waitFor(() -> logged("Subscribed g2"));
        // Status 4 is the stored value for a subscribed group; the next test uses 1 and 2 for a
        // pending join and a pending quit.
        assertEquals(4, storedGroup("g2").status);
        // A message published on topic g2 must reach Unity as a custom message.
        server.publish("g2", 2, null, "to the group", 0, false, null);
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnReceiveCustomMessageEvent(to the group)"));

        // Quitting it: the server is asked, the topic unsubscribed and the group dropped.
        send(new Intent(SDK + "action.QUIT_GROUPS").putExtra("QUIT_GROUP_IDS", new String[] {"g2"}));
        // Done only when the topic is unsubscribed and the group is gone from storage.
        waitFor(() -> logged("Unsubscribed g2") && storedGroup("g2") == null);

        // Once the keep-alive is due, the ping alarm's broadcast sends the MQTT ping.
        Thread.sleep(3100);
        // Broadcasts the ping alarm's saved intent directly instead of waiting for the alarm to
        // fire.
        send(shadowOf(alarm(SDK + "action.ACTION_PING_WAKE").operation).getSavedIntent());
        waitFor(() -> logged("Heartbeat sent and received."));
        // Exactly one heartbeat was sent.
        assertEquals(1, ShadowLog.getLogs().stream().filter(item -> "Sending HeartBeat.".equals(item.msg)).count());
        // The device was kept awake for the heartbeat, and no longer is.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock was taken once for the heartbeat and released afterwards.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());

        // A changed debug mode stops the service, which on destroy asks to be invoked again in 2 s.
        send(new Intent(SDK + "action.SERVICE_CONFIG").putExtra("SERVICE_CONFIG_DEBUG_MODE", !DebugConfig.debugMode));
        // Sending the opposite of the current debug mode always changes the config, which makes
        // the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // stopSelf under Robolectric only records the stop, so onDestroy is run by hand here.
        service.destroy();
        // Nulled so tearDown does not destroy the service a second time.
        service = null;
        ShadowAlarmManager.ScheduledAlarm invoke = alarm(SDK + "action.INVOKE_PUSH_SERVICE");
        // The invoke alarm must fall within 1 s of 2 s from now.
        assertTrue(Math.abs(invoke.triggerAtTime - System.currentTimeMillis() - 2000) < 1000);
    }

    @Test
    public void groupsTheServerLeavesUnansweredWaitForTheNextSync() throws Exception {
        // A registration kept from before, with a pending join and a pending quit.
        prefs.edit().putString("device_id", "dev-1").putString("encryption_key_encry", CryptoUtil.encrypt("key"))
                .putString("key_groups", "{\"g1\":{\"id\":\"g1\",\"status\":1},\"g2\":{\"id\":\"g2\",\"status\":2}}")
                .commit();
        // Only the MQTT broker of this server is used; API calls go to the failing server below.
        server = startServer(0, 0);
        // The API server answers both with 503; the MQTT broker is up.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // 503 with length -1 sends no response body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        // Overwrites the config that startServer wrote, pointing HTTP at the failing server and
        // MQTT at the real broker.
        File config = new File(Environment.getExternalStorageDirectory(), "zallarix/push/config.txt");
        Files.write(config.toPath(), ("http://127.0.0.1:" + failing.getAddress().getPort() + "\ntcp://127.0.0.1:"
                + server.mqttPort()).getBytes(StandardCharsets.UTF_8));
        try {
            // Started without a bind package, relying on the registration saved in preferences.
            service = Robolectric.buildService(ZallarixPushService.class).create().startCommand(0, 1);
            // The sync ends and the service connects; both groups stay pending.
            waitFor(() -> logged("Subscribed dev-1"));
            // After the failed sync, both groups keep their pending status: 1 for the join, 2 for
            // the quit.
            assertEquals(1, storedGroup("g1").status);
            assertEquals(2, storedGroup("g2").status);
        } finally {
            // Stopped even if an assertion failed, so its port does not stay open.
            failing.stop(0);
        }
    }

    @Test
    public void serviceWithoutInitAsksTheServerOfTheSavedFlag() throws Exception {
        // Ports 1 and 2 only serve to tell the two addresses apart in the log; nothing needs to
        // answer.
        DebugConfig.serverAddress = "http://127.0.0.1:1";
        DebugConfig.testServerAddress = "http://127.0.0.1:2";
        // For each flag value, the log must name port 2 when KEY_FLAG_OUT_TEST is true and port 1
        // otherwise.
        for (boolean outTest : new boolean[] {true, false}) {
            prefs.edit().putBoolean("KEY_FLAG_OUT_TEST", outTest).commit();
            service = Robolectric.buildService(ZallarixPushService.class).create().startCommand(0, 1);
            waitFor(() -> logged("query deviceId from : http://127.0.0.1:" + (outTest ? 2 : 1)));
            // Destroyed before the next round, so only one service instance runs at a time.
            service.destroy();
        }
        // Nulled because the last instance is already destroyed.
        service = null;
    }

    @Test
    public void invokerSnifferAndJobBringUpTheService() throws Exception {
        String packageName = app.getPackageName();
        // Cleared so the assertion below shows that the connect signal set it.
        ServiceRegistry.servicePackage = null;
        // Outside debug mode the service answers a connect signal with its package...
        service = Robolectric.buildService(ZallarixPushService.class).create();
        // ...which other packages send, so its receiver is exported.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper -> wrapper.intentFilter
                .hasAction(SDK + "action.SERVICE_CONNECT_SIGNAL") && (wrapper.flags & Context.RECEIVER_EXPORTED) != 0));
        // The connect signal carries the package that started it, which becomes the registered
        // service package.
        send(new Intent(SDK + "action.SERVICE_CONNECT_SIGNAL").putExtra("START_APPLICATION_PACKAGE_NAME", packageName));
        assertEquals(packageName, ServiceRegistry.servicePackage);

        // ...and the invoker starts the push service there, with the invoke broadcast's extras.
        send(new Intent(SDK + "action.INVOKE_PUSH_SERVICE").putExtra("BIND_APPLICATION_PACKAGE_NAME", packageName));
        Intent started = requestedService();
        // The start targets ZallarixPushService in the registered package and carries the bind
        // package extra over from the invoke broadcast.
        assertEquals(new ComponentName(packageName, ZallarixPushService.class.getName()), started.getComponent());
        assertEquals(packageName, started.getStringExtra("BIND_APPLICATION_PACKAGE_NAME"));

        // The scheduled job binds the service.
        assertTrue(Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null));
        // onStartJob returned true, and exactly one service binding was made.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
