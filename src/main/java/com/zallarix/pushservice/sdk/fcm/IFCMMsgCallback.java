/*
 * Called with the payload of one message, as a single string.
 */
package com.zallarix.pushservice.sdk.fcm;

public interface IFCMMsgCallback {
    void receiveMsg(String payload);
}
