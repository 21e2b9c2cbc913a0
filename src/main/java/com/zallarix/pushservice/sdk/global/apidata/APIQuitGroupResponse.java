/*
 * A plain holder; the fields stay false and null until filled.
 */
package com.zallarix.pushservice.sdk.global.apidata;

/**
 * Answer of the quit-group API.
 */
public class APIQuitGroupResponse {
    public boolean success;
    public String id;
    public String error;
}
