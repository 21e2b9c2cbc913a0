/*
 * Only a namespace for the callback that passes the camera's output location on.
 */
package com.renletra.widget;

/** Where the reply bar takes a photo from. */
public class ImageSourceSelector {

    public interface OnChannelListener {
        /** The camera's output: a content uri string from Android 10 on, else a file path. */
        void onChannelSelected(String uri);
    }
}
