/*
 * Adds the sender's package to a bound info.
 */
package com.zallarix.pushservice.sdk.shared.data;

/**
 * A bound info that also names the package whose push service bound it.
 */
public class ExtendedBoundApplicationInfo extends BoundApplicationInfo {
    public String from;

    public ExtendedBoundApplicationInfo(BoundApplicationInfo info) {
        // Only deviceId is copied; from stays null until the caller sets it.
        this.deviceId = info.deviceId;
    }
}
