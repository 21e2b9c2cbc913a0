/*
 * Provides device details: a UUID cached in the shared RuntimeConfig, and a display name chosen
 * from the SIM operator code.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import lib.upload.core.config.runtime.RuntimeConfig;
import lib.upload.core.util.Logger;
import lib.upload.core.util.UuidProvider;

public class DeviceInfo {


    /**
     * The UUID is obtained only while RuntimeConfig.uuid is null or empty; later calls return the
     * stored value.
     */
    public static String getUuid(Context context) {
        if (TextUtils.isEmpty(RuntimeConfig.uuid)) {
            RuntimeConfig.uuid = UuidProvider.obtainUuid(context);
            Logger.debug("uuid: " + RuntimeConfig.uuid);
        }
        return RuntimeConfig.uuid;
    }


    /**
     * Compares the operator code with four fixed codes, two of which share one name. Any other
     * code, or a null code, yields an empty string.
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getSimOperator();

        String operatorName = "";
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002")) {
                operatorName = "中国移动";
            } else if (operator.equals("46001")) {
                operatorName = "中国联通";
            } else if (operator.equals("46003")) {
                operatorName = "中国电信";
            }
        }

        return operatorName;
    }


}
