/*
 * An activity the WeChat SDK opens to deliver results; it hands its intent to the shared
 * WXActivity's API object, which calls onReq or onResp back on this activity. A pay response is
 * forwarded to WXActivity.onResp, which relays its code and message to Unity, and then the
 * activity finishes. It relies on WXActivity.init having run in this process, since handleIntent
 * goes through getWXApi.
 */
package com.zallarix.wxpay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zallarix.wxpay.WXActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXActivity.CallUnity("WXPayEntryActivity.onCreate");

        // Passing this activity only matters if no shared instance exists yet; otherwise the
        // existing one is returned.
        WXActivity w = WXActivity.getInstance(this);
        if (w != null) {
            w.SendMsg(WXActivity.OPEN_SUCCEED, "intent WXPayEntryActivity");
            w.getWXApi().handleIntent(getIntent(), this);
        } else {
            WXActivity.CallUnity("WXPayEntryActivity.onCreate.finish");
            finish();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        WXActivity.CallUnity("WXPayEntryActivity.onNewIntent");
        super.onNewIntent(intent);
        // Stores the new intent so a later getIntent returns it rather than the one that started
        // the activity.
        setIntent(intent);
        if (WXActivity.getInstance(this) != null) {
            WXActivity.getInstance(this).getWXApi().handleIntent(intent, this);
        }
    }


    @Override
    public void onReq(BaseReq req) {
        Log.i("wxPay", "onReq: ");
        WXActivity.CallUnity("onReq---->");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("wxPay", "onResp: ");
        WXActivity.CallUnity("onResp: type=" + resp.getType() + ";");
        // Only pay responses are forwarded; other types are just logged and the activity stays
        // open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXActivity w = WXActivity.getInstance(this);
            if(w != null){
                // errStr may be null; it is passed on anyway, and String.format then writes it as
                // "msg":"null".
                if(resp.errStr != null){
                    WXActivity.CallUnity("onResp: error=" + resp.errStr);
                    Log.e("WXActivity", "errStr=" + resp.errStr);
                }
                w.onResp(resp.errCode, resp.errStr);
                finish();
            }

        }
    }

}
