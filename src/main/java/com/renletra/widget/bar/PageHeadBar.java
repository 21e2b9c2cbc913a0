/*
 * A title bar that inflates its own layout into itself and lets callers set the title and the
 * click handlers of its left and right buttons.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIdIds;

/** Title bar: a left (close) button, the title, and one action button (action 0). */
public class PageHeadBar extends RelativeLayout {

    public PageHeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the parent makes the layout's views children of the bar, which is
        // why the findViewById calls below find them.
        inflate(context, LayoutIds.sdk_page_head_bar, this);
    }

    public void setActionOnClickListener(int action, OnClickListener listener) {
        // Only action 0 maps to a button; any other value is ignored silently.
        if (action == 0) {
            findViewById(ViewIdIds.right_button_1).setOnClickListener(listener);
        }
    }

    public void setLeftBtnOnClickListener(OnClickListener listener) {
        findViewById(ViewIdIds.left_button).setOnClickListener(listener);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(ViewIdIds.title)).setText(title);
    }
}
