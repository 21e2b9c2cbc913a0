/*
 * Sends a click broadcast carrying a PushMessage to ApplicationSideReceiver and checks its three
 * effects: a click message to Unity, an ACTION_VIEW activity for the message URL, and a start
 * request for ZallarixPushService.
 */
package com.zallarix.pushservice.sdk;

import static com.zallarix.pushservice.PushTesting.requestedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zallarix.pushservice.sdk.global.ZallarixPushService;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.zallarix.pushserviceforunity.UnityPushEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSideReceiverTest {
    @Test
    public void clickOpensTheTargetTellsUnityAndWakesTheService() throws Exception {
        Application app = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().getApplication();
        UnityPlayer.messages.clear();
        // Stores UnityPushEventHandler as the handler class in the push preferences; the test
        // expects the click to reach Unity through it.
        app.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE).edit()
                .putString("KEY_EVENT_HANDLER_CLASS_NAME", UnityPushEventHandler.class.getName()).commit();
        PushMessage message = new PushMessage();
        // The date 42 reappears as the third field of the Unity message.
        message.style = 1;
        message.date = 42;
        message.commonContentMessage = new CommonContentMessage();
        message.commonContentMessage.notificationTitle = "Hi";
        message.commonContentMessage.notificationText = "Body";
        message.commonContentMessage.url = "https://example.com/news";

        // The explicit component delivers the broadcast to this receiver only.
        app.sendBroadcast(new Intent("com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK")
                .setComponent(new ComponentName(app, ApplicationSideReceiver.class))
                .putExtra("APP_PUSH_MESSAGE", message));
        // Idling the main looper runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        // Title, text, date and a false flag are joined by "_+_" into the Unity message.
        assertTrue(UnityPlayer.messages.contains("PushService.OnClickCommonMessage(Hi_+_Body_+_42_+_false)"));
        // The message URL is opened as a view intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());
        // The click is passed on to PushServiceInvoker, which starts the push service.
        assertEquals(ZallarixPushService.class.getName(), requestedService().getComponent().getClassName());
    }
}
