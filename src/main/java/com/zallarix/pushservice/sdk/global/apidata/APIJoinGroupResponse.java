/*
 * A plain holder with public fields and no behaviour.
 */
package com.zallarix.pushservice.sdk.global.apidata;

/**
 * Answer of the join-group API.
 */
public class APIJoinGroupResponse {
    public boolean success;
    public String id;
    public String encryptionKey;
    public String error;
}
