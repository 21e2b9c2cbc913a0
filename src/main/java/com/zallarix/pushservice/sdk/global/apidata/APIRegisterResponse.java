/*
 * A plain holder for the registration reply.
 */
package com.zallarix.pushservice.sdk.global.apidata;

/**
 * Answer of the register API: the device's id and key, and the groups it belongs to.
 */
public class APIRegisterResponse {
    public String deviceId;
    public String encryptionKey;
    public Group[] groups;

    /**
     * Pairs a group's id with its own key, separate from the device's key.
     */
    public static class Group {
        public String id;
        public String encryptionKey;
    }
}
