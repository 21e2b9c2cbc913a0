// Stand-in for Huawei AppGallery Connect's config reader: reads a value by its "a/b" path from the
// app's assets/agconnect-services.json.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Returns null here whenever the file, an intermediate key or the last key is missing.
 */
public class AGConnectServicesConfig {
    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    public String getString(String path) {
        try (InputStream in = context.getAssets().open("agconnect-services.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject node = new JSONObject(scanner.next());
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                node = node.getJSONObject(keys[i]);
            }
            return node.optString(keys[keys.length - 1], null);
        } catch (Exception e) {
            return null;
        }
    }
}
