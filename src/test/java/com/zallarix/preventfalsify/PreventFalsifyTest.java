/*
 * Runs PreventFalsify.initData after starting the Unity activity and checks the two messages sent
 * to Unity: a log callback, then a result callback whose JSON has result "-1" and message "not
 * verified".
 */
package com.zallarix.preventfalsify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreventFalsifyTest {
    @Test
    public void theCheckIsReportedToUnityAsRefused() throws Exception {
        // The activity is set up first, and messages are cleared afterwards, so only messages sent
        // by initData are counted.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.messages.clear();
        PreventFalsify.initData();

        assertEquals(2, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(0).startsWith("PreventFalsify.OnLogCallback("));
        String result = UnityPlayer.messages.get(1);
        String prefix = "PreventFalsify.OnPreventFalsifyCallback(";
        assertTrue(result.startsWith(prefix));
        // Strips the callback prefix and the trailing ')' to leave the JSON argument.
        JSONObject json = new JSONObject(result.substring(prefix.length(), result.length() - 1));
        assertEquals("-1", json.getString("result"));
        assertEquals("not verified", json.getString("message"));
    }
}
