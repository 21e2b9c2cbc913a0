/*
 * Shared helpers for the push tests. startServer runs a PushServer and writes the client's config
 * file to point at it. waitFor repeatedly idles the main looper, so broadcasts and handlers run
 * while a test waits. The remaining helpers inspect what Robolectric recorded: log lines,
 * requested service starts and scheduled alarms.
 */
package com.zallarix.pushservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zallarix.pushserver.PushServer;
import com.zallarix.pushservice.sdk.global.ZallarixPushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The push server stand-in on 127.0.0.1 (port 0: free ports), named in the client's config file,
 * and waiting while the main looper runs.
 */
public final class PushTesting {
    /**
     * Returns only after the MQTT port is known and the config file names both ports.
     */
    public static PushServer startServer(int httpPort, int mqttPort) throws IOException, InterruptedException {
        PushServer server = new PushServer();
        server.start(httpPort, mqttPort);
        // The broker learns the port it bound a moment after it starts.
        waitFor(() -> server.mqttPort() != 0);
        // The config file sits on external storage, with the HTTP address on its first line and
        // the MQTT tcp address on its second.
        File config = new File(Environment.getExternalStorageDirectory(), "zallarix/push/config.txt");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("http://127.0.0.1:" + server.httpPort() + "\ntcp://127.0.0.1:"
                + server.mqttPort() + "\n").getBytes(StandardCharsets.UTF_8));
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails once 10 s have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idles the main looper, then sleeps, so that both main-thread work and background
            // threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only an exact match of the whole message counts.
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /** The next service start the app asked for. */
    public static Intent requestedService() throws InterruptedException {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand back the intent. getNextStartedService takes
        // the intent off Robolectric's queue, so each call sees a different start.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        return started[0];
    }

    /** What Android does with the start PushServiceInvoker asked for: creates and starts the service. */
    public static ServiceController<ZallarixPushService> startRequestedService() throws InterruptedException {
        // Creates the service, then calls onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(ZallarixPushService.class, requestedService()).create().startCommand(0, 1);
    }

    /** The scheduled alarm whose broadcast has this action, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are matched by the action of the intent saved in their PendingIntent.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
