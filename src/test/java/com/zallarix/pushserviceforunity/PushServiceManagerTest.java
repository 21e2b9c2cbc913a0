package com.zallarix.pushserviceforunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zallarix.pushserver.PushServer;
import com.zallarix.pushservice.sdk.global.ZallarixPushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushServiceManagerTest {
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.messages.clear();
        server = new PushServer();
        server.start(0, 0);
        File config = new File(Environment.getExternalStorageDirectory(), "zallarix/push/config.txt");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("http://127.0.0.1:" + server.httpPort() + "\ntcp://127.0.0.1:"
                + server.mqttPort() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void initBindsThroughOwnServerAndReceivesMessages() throws Exception {
        PushServiceManager.Init(null, false, false, false, "", "", "", "", "", "", true, true, false);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Robolectric.buildService(ZallarixPushService.class, started[0]).create().startCommand(0, 1);
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnBindSuccessEvent(dev-1_0)"));
        Thread.sleep(1000);
        server.publish("dev-1", 2, null, "hello", 0, false, null);
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnReceiveCustomMessageEvent(hello)"));
        server.publish("dev-1", 1, "Hi", "Body", 42, false, "https://example.com");
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnReceiveCommonMessageEvent(Hi_+_Body_+_42_+_false)"));
    }
}
