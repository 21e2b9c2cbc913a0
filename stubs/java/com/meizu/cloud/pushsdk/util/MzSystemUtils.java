// Stand-in for Meizu's system check: this device is no Meizu phone.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;

public class MzSystemUtils {
    /**
     * False even on a Meizu phone, where the SDK's check reads the device brand.
     */
    public static boolean isBrandMeizu(Context context) {
        return false;
    }
}
