/*
 * Callback through which CCResizeLayout reports a change in its height.
 */
package com.renletra.widget;

public interface ResizeListener {
    /** isPop: the layout got shorter (the keyboard came up); inputBottom: its new height. */
    void onResize(boolean isPop, int inputBottom);
}
