/*
 * Called with a token each time it is updated.
 */
package com.zallarix.pushservice.sdk.fcm;

public interface IFCMTokenCallback {
    void updateToken(String token);
}
