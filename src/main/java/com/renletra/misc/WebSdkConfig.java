/*
 * Two global flags that other code reads; both stay off until some code sets them.
 */
package com.renletra.misc;

public class WebSdkConfig {
    /** Turns on the board's debug logging (errors always log). */
    public static boolean logEnabled = false;
    /** Lets a web callback be registered (ForumView.setOnWebViewCallback). */
    public static boolean jsInterfaceSupport = false;
}
