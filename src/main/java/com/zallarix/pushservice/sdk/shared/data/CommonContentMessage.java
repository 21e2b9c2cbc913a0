/*
 * A plain Serializable holder; for pass-through messages ChannelEvents puts the whole text in
 * notificationText and leaves the rest unset.
 */
package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * The content of a pushed message. intent names an activity class to open on a click, url a page to
 * view; intentExtras is a JSON object whose fields become the opened intent's extras.
 */
public class CommonContentMessage implements Serializable {
    public String notificationTitle;
    public String notificationText;
    public String intent;
    public String url;
    public String intentExtras;
    public boolean silent;
}
