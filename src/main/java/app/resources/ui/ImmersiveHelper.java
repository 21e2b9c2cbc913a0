/*
 * Puts an activity's window into sticky immersive full screen.
 */
package app.resources.ui;

import android.app.Activity;
import android.view.View;

public class ImmersiveHelper {

    /** Hides the status and navigation bars; a swipe shows them for a while. */
    public static void apply(Activity activity) {
        // The LAYOUT flags lay the content out as if the bars were absent, so it does not resize
        // when they reappear.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
