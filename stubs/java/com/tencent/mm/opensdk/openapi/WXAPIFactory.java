// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory and the API it
// makes. There is no WeChat app here: by default it is not installed, so no pay request goes out.
// Only a test's own call to setWXAppInstalled(true) makes it take a request; even then the
// answer that comes back through handleIntent is "user cancelled" (-2), never paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    /** The first API level that supports payment. */
    private static final int PAY_SUPPORTED_SDK_INT = 570425345;
    private static final int ERR_USER_CANCEL = -2;

    private static boolean installed = false;

    /** For tests only. */
    public static void setWXAppInstalled(boolean value) {
        installed = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private BaseReq pending;

            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public int getWXAppSupportAPI() {
                return installed ? PAY_SUPPORTED_SDK_INT : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed) {
                    return false;
                }
                pending = req;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Never reads the intent: after an accepted sendReq, any intent yields one PayResp
                // with errCode -2, and the next returns false; the SDK decodes the response from
                // the intent instead.
                if (pending == null) {
                    return false;
                }
                pending = null;
                PayResp resp = new PayResp();
                resp.errCode = ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
