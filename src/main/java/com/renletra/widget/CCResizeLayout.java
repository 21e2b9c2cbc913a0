/*
 * Reports changes in this layout's height to one listener, which is how the keyboard's arrival or
 * departure reaches the board.
 */
package com.renletra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The board's root layout: reports when the keyboard resizes it (the activity uses adjustResize). */
public class CCResizeLayout extends RelativeLayout {
    private ResizeListener listener;

    public CCResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCCResizeLayoutCallBack(ResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout pass, so that pass is skipped, and so are width-only
        // changes. Example: a height going from 1800 to 1100 reports (true, 1100).
        if (listener != null && oldh != 0 && h != oldh) {
            listener.onResize(h < oldh, h);
        }
    }
}
