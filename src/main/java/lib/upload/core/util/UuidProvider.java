/*
 * Returns the install's id. It reads the id from private shared preferences, and when none is
 * stored, or an empty one, it saves a fresh random UUID and returns that.
 */
package lib.upload.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id per install: made once at random and kept in SharedPreferences.
 */
public class UuidProvider {
    private static final String PREFS = "upload_core";
    private static final String KEY_UUID = "uuid";

    /**
     * Synchronized so two first callers cannot each make and store a different id.
     */
    public static synchronized String obtainUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
