/*
 * Checks the device's reported manufacturer against fixed brand names. The comparison is exact, so
 * letter case must match.
 */
package app.util;

import android.os.Build;

public class BrandUtils {
    private static boolean isManufacturer(String manufacturer) {
        // A null or empty name returns false without reading Build.MANUFACTURER.
        if (manufacturer != null && !manufacturer.equals("")) {
            return Build.MANUFACTURER.equals(manufacturer);
        } else {
            return false;
        }
    }

    public static boolean isHuawei() {
        return isManufacturer("HUAWEI");
    }

    public static boolean isHonor() {
        return isManufacturer("HONOR");
    }

    public static boolean isHuaweiOrHonor() {
        return isHuawei() || isHonor();
    }
}
