/*
 * Registers with Meizu push using an app id and key. It is supported only when both values are
 * non-empty and the Meizu SDK reports a Meizu device brand. Registration passes the same id and
 * key to PushManager.register.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

class MeizuHandler extends PushHandler {

    private String appId = null;
    private String appKey = null;
    private Context context = null;

    MeizuHandler(String appId, String appKey, Context context) {
        this.appId = appId;
        this.appKey = appKey;
        this.context = context;

    }

    @Override
    boolean isSupported() {
        // Empty or null credentials fail first, so the brand check never runs for them.
        // PushInitializer passes "0" for both values so that only the brand check decides.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            PushLog.warn("MeizuPush, invalid appId or key.");
            return false;
        }
        if (!isMeizuRom()) {
            PushLog.info("MeizuPush, rom not supported.");
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Any Exception from the brand check counts as not Meizu, so a failing SDK lets the chain move
     * on instead of throwing.
     */
    private boolean isMeizuRom() {
        try {
            return MzSystemUtils.isBrandMeizu(context);
        } catch (Exception e) {
            PushLog.warn("MeizuPush, error while checking supported, " + e.getMessage());
        }
        return false;
    }

    @Override
    void registerPush(Context context, PushParam pushParam) {
        // Uses the context argument, not the field, which only the support check reads.
        PushManager.register(context, appId, appKey);
    }

    @Override
    public String getName() {
        return "Meizu";
    }

    @Override
    String[] getTags() {
        return null;
    }
}
