/*
 * ConnectionManager decodes one from each MQTT payload and sends it as the APP_PUSH_MESSAGE extra;
 * ChannelEvents builds style 2 ones from vendor text.
 */
package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * A pushed message. MessagePackDecoder fills the fields by name, so they stay public and keep
 * these names. style 1 is a common (notification) message, 2 a custom (pass-through) one.
 */
public class PushMessage implements Serializable {
    public int style;
    public long date;
    public String packageName;
    public byte[] payload;
    public CommonContentMessage commonContentMessage;
}
