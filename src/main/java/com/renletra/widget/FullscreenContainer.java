/*
 * A black frame for full-screen content that consumes every touch reaching it.
 */
package com.renletra.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Holds a page's full-screen video on black and keeps touches from the board below. */
public class FullscreenContainer extends FrameLayout {

    public FullscreenContainer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, so touches that no child handles stop here and
        // never reach the views behind.
        return true;
    }
}
