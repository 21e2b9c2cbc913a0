/*
 * Builds a JSON array text of installed packages with their first-install and last-update times in
 * milliseconds.
 */
package com.zallarix.nativehelp;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installed apps with their install and update times.
 */
public class NativeNormal {

    /** A JSON array of {"packageName", "firstInstallTime", "lastUpdateTime"} (ms since 1970). */
    public static String GetAppsTimeInfo(PackageManager packageManager) {
        JSONArray apps = new JSONArray();
        try {
            // Flags 0 request no extra package details; which packages appear depends on the
            // system's package visibility rules for this app.
            for (PackageInfo info : packageManager.getInstalledPackages(0)) {
                apps.put(new JSONObject()
                        .put("packageName", info.packageName)
                        .put("firstInstallTime", info.firstInstallTime)
                        .put("lastUpdateTime", info.lastUpdateTime));
            }
        } catch (JSONException e) {
            // put throws only for invalid values; if it does, the array built so far is still
            // returned.
            e.printStackTrace();
        }
        return apps.toString();
    }
}
