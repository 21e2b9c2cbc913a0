/*
 * Screen helpers for the board: converting dp to pixels and logging the board's size.
 */
package com.renletra.misc;

import android.app.Activity;
import android.content.Context;

public class DisplayUtils {
    private static final String TAG = "DisplayUtils";

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Records the size the board was laid out at; the window itself is the host's and stays as it is. */
    public static void adjustWindowSize(Activity activity, int width, int height) {
        // Only logged, so nothing shows unless logging is on.
        Logger2.debug(TAG, "board size " + width + "x" + height + " in " + activity.getClass().getSimpleName());
    }
}
