/*
 * Stores a group's state and converts a map of groups to and from JSON text with Gson.
 * ConnectionManager subscribes only the groups with status 4. parse never returns null, so callers
 * can iterate its result at once.
 */
package com.zallarix.pushservice.sdk.shared.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * A push group of the device. status: 1 pending join, 2 pending quit, 4 subscribed, 5 quit.
 */
public class GroupInfo {
    public String id;
    public int status;
    public String encryptionKey;

    public GroupInfo(String id, int status, String encryptionKey) {
        this.id = id;
        this.status = status;
        this.encryptionKey = encryptionKey;
    }

    public static String serialize(Map<String, GroupInfo> groups) {
        return new Gson().toJson(groups);
    }

    /**
     * Throws a RuntimeException (JsonSyntaxException) for text that is not such a map.
     */
    public static Map<String, GroupInfo> parse(String json) {
        Map<String, GroupInfo> groups = new Gson().fromJson(json,
                new TypeToken<HashMap<String, GroupInfo>>() {}.getType());
        // Gson gives null for empty text, so such input becomes an empty map.
        return groups == null ? new HashMap<String, GroupInfo>() : groups;
    }
}
