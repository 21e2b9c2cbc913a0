// Stand-in for HMS Core's token source. Without HMS Core no token can be had: getToken fails.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        int status = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
        throw new ApiException(status, "HMS Core is not available for " + appId);
    }
}
