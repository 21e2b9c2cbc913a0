/*
 * Checks the notice overlay laid over Unity's player view rather than in a separate activity.
 * Opening adds it as the player's one child once the main looper runs, its buttons report to the
 * callback, and closing removes it.
 */
package com.selvetra.gameboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.resources.ViewIdIds;

@RunWith(RobolectricTestRunner.class)
public class GBUnityActivityTest {
    private final RecordedCalls callback = new RecordedCalls();

    @Test
    public void theOverlayOnUnitysPlayerAnswersItsButtonsAndCloses() {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The player view is the first child of the host's content frame, and the overlay is
        // counted among that view's children.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) unity.findViewById(android.R.id.content)).getChildAt(0);

        GBUnityActivity.OpenDYGameBoardOnUnity("example.org/notice", false, "Agree", "Refuse", callback);
        // Opening posts its work to the main thread, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, player.getChildCount());
        assertEquals(View.VISIBLE, unity.findViewById(ViewIdIds.rl_bottom_bar_with_bt).getVisibility());
        TextView left = unity.findViewById(ViewIdIds.tv_bt_left);
        assertEquals("Agree", left.getText().toString());
        left.performClick();
        unity.findViewById(ViewIdIds.tv_bt_right).performClick();
        assertEquals(List.of("left", "right"), callback.calls);

        GBUnityActivity.CloseDYGameBoardOnUnity();
        assertEquals(0, player.getChildCount());

        // With one button, the centre button is the left one.
        GBUnityActivity.OpenDYGameBoardOnUnity("example.org/notice", true, "OK", null, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The true flag gives the one-button layout and hides the two-button row; the callback
        // list keeps growing across both openings.
        assertEquals(View.GONE, unity.findViewById(ViewIdIds.ll_contain_two_bt).getVisibility());
        unity.findViewById(ViewIdIds.tv_center).performClick();
        assertEquals(List.of("left", "right", "left"), callback.calls);
        GBUnityActivity.CloseDYGameBoardOnUnity();
    }
}
