/*
 * Checks the two ways Unity opens the board activity. The full-screen opener loads the page and
 * hands Unity the last bridge message when the page closes. The sized opener shows a landscape
 * panel that Back closes. Each test builds a Unity host activity first and then the activity that
 * host was asked to start.
 */
package com.selvetra.gameboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renletra.widget.JSKit;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import app.resources.ViewIdIds;

@RunWith(RobolectricTestRunner.class)
public class GBEntryActivityTest {
    private final RecordedCalls callback = new RecordedCalls();

    /** Android starts the activity Unity's activity asked for. */
    private GBEntryActivity started(UnityPlayerActivity unity) {
        // The openers only record a start request on the Unity activity, so the board is built
        // from that intent after its target class is checked.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(GBEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GBEntryActivity.class, intent).setup().get();
    }

    @Test
    public void theFullScreenBoardGivesUnityThePagesLastMessageWhenThePageCloses() {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GBEntryActivity.OpenDYGameBoard("example.org/board", callback);
        GBEntryActivity board = started(unity);
        WebView web = board.findViewById(ViewIdIds.webbroswer);
        ShadowWebView page = shadowOf(web);
        assertEquals("http://example.org/board", page.getLastLoadedUrl());

        // The page queues a message and loads the bridge's signal url; the board fetches the queue.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "wvjbscheme://__WVJB_QUEUE_MESSAGE__");
        // The signal url makes the board ask the page for its queued messages.
        assertEquals("WebViewJavascriptBridge._fetchQueue()", page.getLastEvaluatedJavascript());
        // The queue comes back as a JSON string, the form evaluateJavascript gives results in,
        // holding one message whose data is {"score":7}.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"[{\\\"data\\\":{\\\"score\\\":7}}]\"");

        ((JSKit) page.getJavascriptInterface("closeallweb2c")).postMessage("{}");
        assertEquals(List.of("{\"score\":7}"), callback.calls);
        assertTrue(board.isFinishing());
    }

    @Test
    public void theSizedBoardIsACentredLandscapePanelThatBackCloses() {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Of the arguments 10, 20, 800.9F and 600, the last two show up as the panel's width and
        // height, with the width's fraction dropped: 800.9 becomes 800.
        GBEntryActivity.OpenCustomizeDYGameBoard("example.org/board", 10, 20, 800.9F, 600, callback);
        GBEntryActivity board = started(unity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, board.getRequestedOrientation());
        View panel = (View) board.findViewById(ViewIdIds.webbroswer_view).getParent();
        ViewGroup.LayoutParams size = panel.getLayoutParams();
        assertEquals(800, size.width);
        assertEquals(600, size.height);

        // No page history: Back closes the board, and Unity hears that no message came.
        board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Unity receives the string "null" when no page message was received.
        assertEquals(List.of("null"), callback.calls);
        assertTrue(board.isFinishing());
    }

    @Test
    public void theFullScreenOpenerGivesAFullScreenBoardWhileAPanelIsOpen() {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GBEntryActivity.OpenCustomizeDYGameBoard("example.org/panel", 0, 0, 800, 600, callback);
        started(unity);
        // Opening full-screen while a panel board exists must not reuse the panel's size: the new
        // board's area fills its parent's width.
        GBEntryActivity.OpenDYGameBoard("example.org/board", callback);
        GBEntryActivity board = started(unity);
        View area = (View) board.findViewById(ViewIdIds.webbroswer_view).getParent();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, area.getLayoutParams().width);
    }
}
