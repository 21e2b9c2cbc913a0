/*
 * Holds plain settings read when a common message's notification is built; the fields are public
 * and can be replaced one by one.
 */
package com.zallarix.pushservice.sdk;

import android.app.NotificationChannel;

/**
 * How the notification of a common message is shown in mix mode. The defaults are the application
 * icon (-1), the SDK's own channel (null) and an id of its own for each message.
 */
public class MessageResult {
    public int icon = -1;
    public NotificationChannel channel = null;
    /**
     * Taken from the clock and cast to int when the object is created.
     */
    public int notificationId = (int) System.currentTimeMillis();
}
