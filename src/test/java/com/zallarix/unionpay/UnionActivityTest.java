/*
 * Tests UnionActivity, which passes a UnionPay transaction number to the payment plugin and
 * forwards each answer to a Unity object as JSON. start() plays Android's part by building the
 * activity that actionStart requested. answers() pulls out the payloads sent to PayObj.OnUnion.
 * One test feeds the plugin's result back and expects the activity to finish. The other reports
 * the plugin as missing and expects an install prompt.
 */
package com.zallarix.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.unionpay.PluginActivity;
import com.unionpay.UPPayAssistEx;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnionActivityTest {
    private UnityPlayerActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        // setPluginInstalled is static state, so resetting it here keeps one test's false out of
        // the next test.
        UPPayAssistEx.setPluginInstalled(true);
    }

    /** Does Android's part: starts the activity that actionStart asked for. */
    private UnionActivity start() {
        UnionActivity.actionStart(host, "01", "TN-1", "PayObj", "OnUnion");
        // actionStart only fires an intent from the host. Robolectric records that intent instead
        // of launching it, so the test builds the activity from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(UnionActivity.class, intent).setup().get();
    }

    private static List<String> answers() {
        List<String> out = new ArrayList<>();
        for (String m : UnityPlayer.messages) {
            if (m.startsWith("PayObj.OnUnion(")) {
                // Drops the prefix and the closing parenthesis, so "PayObj.OnUnion({...})" becomes
                // "{...}".
                out.add(m.substring("PayObj.OnUnion(".length(), m.length() - 1));
            }
        }
        return out;
    }

    @Test
    public void thePluginsAnswerReachesUnity() {
        UnionActivity union = start();
        ShadowActivity screen = shadowOf(union);
        ShadowActivity.IntentForResult plugin = screen.getNextStartedActivityForResult();
        assertEquals(10, plugin.requestCode);
        assertEquals("TN-1", plugin.intent.getStringExtra("tn"));

        Activity pluginScreen = Robolectric.buildActivity(PluginActivity.class, plugin.intent).setup().get();
        // The plugin screen's result is handed back to UnionActivity by hand, as Android would do
        // when that screen returns.
        screen.receiveResult(plugin.intent, shadowOf(pluginScreen).getResultCode(), shadowOf(pluginScreen).getResultIntent());

        // Code 10000 is sent as soon as the intent arrives. The plugin's answer here is code 4,
        // "cancel", after which the activity finishes.
        assertEquals("[{\"code\":10000,\"msg\":\"intent UnionActivity\"}, {\"code\":4,\"msg\":\"cancel\"}]", answers().toString());
        assertTrue(union.isFinishing());
    }

    @Test
    public void withoutThePluginTheUserIsAskedToInstallIt() {
        UPPayAssistEx.setPluginInstalled(false);
        UnionActivity union = start();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(union.isFinishing());
        // Only the 10000 message has been sent so far. No answer goes to Unity while the prompt is
        // showing.
        assertEquals("[{\"code\":10000,\"msg\":\"intent UnionActivity\"}]", answers().toString());

        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dismissal queued by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        // Declining the install ends the activity.
        assertTrue(union.isFinishing());
    }
}
