/*
 * Drives PushServiceManager end to end under Robolectric, checking that every push channel reports
 * binds and messages twice: to the game's IEventHandler and as strings in UnityPlayer.messages.
 * Tests of the custom channel start a PushServer, call Init, start the service Init asked for, and
 * wait for the bind before they publish anything. UnityPlayer.messages is static, so setUp clears
 * it, and tearDown destroys the service and stops the server so no test sees another's traffic.
 * Each bind string ends in an underscore and a suffix that differs per channel: 0 for the server,
 * 1 HMS, 2 Xiaomi, 3 Meizu, 4 Oppo, 5 FCM, 6 Vivo.
 */
package com.zallarix.pushserviceforunity;

import static com.zallarix.pushservice.PushTesting.logged;
import static com.zallarix.pushservice.PushTesting.requestedService;
import static com.zallarix.pushservice.PushTesting.startRequestedService;
import static com.zallarix.pushservice.PushTesting.startServer;
import static com.zallarix.pushservice.PushTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.vivo.push.model.UnvarnishedMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.zallarix.pushserver.PushServer;
import com.zallarix.pushservice.sdk.channel.MeizuPushReceiver;
import com.zallarix.pushservice.sdk.channel.OppoPushCallback;
import com.zallarix.pushservice.sdk.channel.VivoPushReceiver;
import com.zallarix.pushservice.sdk.channel.XiaomiMessageReceiver;
import com.zallarix.pushservice.sdk.channel.ZallarixHmsMessageService;
import com.zallarix.pushservice.sdk.fcm.MyFirebaseMessagingService;
import com.zallarix.pushservice.sdk.global.ZallarixPushService;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushServiceManagerTest {
    private UnityPlayerActivity activity;
    private PushServer server;
    private ServiceController<ZallarixPushService> service;
    /** The events the game's handler got. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records each callback as a short string, so a test can compare the whole sequence in order
     * with a single assertEquals.
     */
    private final IEventHandler handler = new IEventHandler() {
        @Override
        public void OnBindSuccessEvent(String deviceId) {
            events.add("bind " + deviceId);
        }

        @Override
        public void OnClickCommonMessageEvent(String title, String text, long date, boolean silent) {
            events.add("click " + title);
        }

        @Override
        public void OnReceiveCommonMessageEvent(String title, String text, long date, boolean silent) {
            // Common events keep title, text and date, so the server test can check that the 42 it
            // published arrived intact.
            events.add("common " + title + " " + text + " " + date);
        }

        @Override
        public void OnReceiveCustomMessageEvent(PushMessage message) {
            // A custom payload arrives as commonContentMessage.notificationText, so publishing
            // "hello" as type 2 is recorded as "custom hello".
            events.add("custom " + message.commonContentMessage.notificationText);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Clearing here stops an earlier test's messages from satisfying a later test's waitFor.
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        // Only tests that go through bindThroughServer set these fields, so either one may still
        // be null here.
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Init with no vendor channel: the custom channel starts the service, which registers. */
    private void bindThroughServer() throws Exception {
        server = startServer(0, 0);
        PushServiceManager.Init(handler, false, false, false, "", "", "", "", "", "", true, true, false);
        // Init only asks for the service, and Robolectric does not start services by itself, so
        // the test starts the requested one.
        service = startRequestedService();
        // Registration runs asynchronously, so the test polls until Unity sees the bind. dev-1 is
        // the device id and _0 is the custom channel's suffix.
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnBindSuccessEvent(dev-1_0)"));
    }

    @Test
    public void getVersionGivesTheSdkVersion() {
        assertEquals("1.19.6", PushServiceManager.GetVersion());
    }

    @Test
    public void initBindsThroughTheOwnServer() throws Exception {
        bindThroughServer();
        // The handler must see the bind exactly once, with the same id that reached Unity.
        assertEquals(Collections.singletonList("bind dev-1_0"), events);
    }

    @Test
    public void messagesPublishedByTheServerReachUnity() throws Exception {
        bindThroughServer();
        // Waiting for this log line ensures the service's subscription for dev-1 exists before
        // anything is published to it.
        waitFor(() -> logged("Subscribed dev-1"));

        // Type 2 goes down the custom path, whose Unity message carries only the text "hello".
        // Type 1 goes down the common path.
        server.publish("dev-1", 2, null, "hello", 0, false, null);
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnReceiveCustomMessageEvent(hello)"));
        server.publish("dev-1", 1, "Hi", "Body", 42, false, "https://example.com/news");
        // Common fields are joined with "_+_" in the order title, body, date, silent, giving
        // "Hi_+_Body_+_42_+_false".
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnReceiveCommonMessageEvent(Hi_+_Body_+_42_+_false)"));
        assertTrue(events.contains("custom hello"));
        assertTrue(events.contains("common Hi Body 42"));

        // Mix mode also shows the common message, in the SDK's channel.
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Two messages were published but only one notification is shown, because the custom
        // message must not produce one.
        assertEquals(1, shown.size());
        assertEquals("push_sdk_channel", shown.get(0).getChannelId());
        // A tap opens the message's link in whichever app handles it.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("https://example.com/news", tap.getDataString());
        assertNull(tap.getPackage());
    }

    @Test
    public void fcmChannelBindsItsTokenAndDeliversMessages() throws Exception {
        // No server is started, so the bind can only come from the FCM token.
        PushServiceManager.Init(handler, true, false, false, "", "", "", "", "", "", false, false, false);
        // The test reads the same token Init bound, so it can build the expected bind string with
        // suffix 5.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnBindSuccessEvent(" + token + "_5)"));

        // FCM delivery is imitated by calling onMessageReceived on a built service directly.
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A data-only message with title and body is treated as a common message. With no date
        // key, the date part is 0, giving "Hi_+_Body_+_0_+_false".
        Map<String, String> data = new HashMap<>();
        data.put("title", "Hi");
        data.put("body", "Body");
        messaging.onMessageReceived(new RemoteMessage("sender", data, null));
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnReceiveCommonMessageEvent(Hi_+_Body_+_0_+_false)"));

        data.clear();
        // isCustom=true switches the message to the custom path, whose Unity message carries only
        // the content.
        data.put("isCustom", "true");
        data.put("content", "hello");
        messaging.onMessageReceived(new RemoteMessage("sender", data, null));
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnReceiveCustomMessageEvent(hello)"));

        // A rotated token binds again under the same _5 suffix.
        messaging.onNewToken("fresh");
        waitFor(() -> UnityPlayer.messages.contains("PushService.OnBindSuccessEvent(fresh_5)"));
    }

    @Test
    public void vendorChannelsFallThroughAndTheirReceiversBind() throws Exception {
        // Every vendor channel on: none is supported on this device, so the custom one starts the service.
        PushServiceManager.Init(handler, false, true, true, "xm", "xk", "mz", "mk", "ok", "os", false, false, true);
        // The service Init asked for must be ZallarixPushService.
        assertEquals(ZallarixPushService.class.getName(), requestedService().getComponent().getClassName());

        Context context = activity.getApplicationContext();
        // Each vendor receiver is called by hand with a register result. Each one must turn that
        // result into a bind carrying its own suffix.
        new XiaomiMessageReceiver().onReceiveRegisterResult(context,
                new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, 0, Collections.singletonList("x")));
        new MeizuPushReceiver().onRegister(context, "m");
        new OppoPushCallback(context).onRegister(0, "o");
        new VivoPushReceiver().onReceiveRegId(context, "v");
        Robolectric.buildService(ZallarixHmsMessageService.class).create().get().onNewToken("h");
        new VivoPushReceiver().onTransmissionMessage(context, new UnvarnishedMessage("pass"));
        // Events are recorded in the order the receivers ran: Xiaomi 2, Meizu 3, Oppo 4, Vivo 6,
        // HMS 1. Vivo's transmission message ends up as a custom message.
        assertEquals(Arrays.asList("bind x_2", "bind m_3", "bind o_4", "bind v_6", "bind h_1", "custom pass"), events);
    }
}
