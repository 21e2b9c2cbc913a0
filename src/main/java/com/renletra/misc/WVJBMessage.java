/*
 * Plain mutable holder for one bridge message; every field starts null and any of them may stay
 * unset.
 */
package com.renletra.misc;

/** One message of the WebViewJavascriptBridge protocol, either way. */
public class WVJBMessage {
    public String callbackId = null;
    public String handlerName = null;
    public String responseId = null;
    public Object data = null;
    public Object responseData = null;
}
