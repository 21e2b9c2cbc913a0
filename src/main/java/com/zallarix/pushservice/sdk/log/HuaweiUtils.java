package com.zallarix.pushservice.sdk.log;

import android.content.Context;
import android.text.TextUtils;

import app.util.BrandUtils;

public class HuaweiUtils {
    /**
     * True on a Huawei device or one that runs EMUI (the system property ro.build.version.emui).
     */
    public static boolean hasHuaweiProperty(Context context) {
        if (BrandUtils.isHuawei()) {
            return true;
        }
        try {
            // SystemProperties is a hidden class, reached by reflection; any failure there gives
            // false.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // The default "" makes a missing property count as not EMUI.
            String emui = (String) properties.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.build.version.emui", "");
            return !TextUtils.isEmpty(emui);
        } catch (Exception e) {
            return false;
        }
    }
}
