/*
 * Serializable, so it can be put into an Intent extra.
 */
package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * What a bound application learns: its device id (with the channel's suffix once it reaches the
 * handler).
 */
public class BoundApplicationInfo implements Serializable {
    public String deviceId;
}
