/*
 * Links a Unity game to WeChat Pay: one shared instance registers the app id, checks that the
 * WeChat app is installed and supports a minimum API level, builds a PayReq from a table of
 * strings, sends it, and reports each step to Unity as a JSON message. setListener picks the game
 * object and method that receive those messages; before it is called they go to empty names.
 * WXPayEntryActivity later reports the payment result back through onResp. init must run before
 * checkWx or getWXApi is used, since it creates the API object.
 */
package com.zallarix.wxpay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;
import java.util.List;

public class WXActivity {
    /**
     * Shared instance created by the first getInstance call.
     */
    private static WXActivity mWXActivity;

    public static final String LOG_TAG = "WxPay";
    private IWXAPI mIWXAPI;
    /**
     * Static and replaced by each constructor call; used for the package list and for creating the
     * API object.
     */
    private static Context mContext;

    /**
     * Codes sent to Unity by this class; onResp also passes the SDK's own error codes through the
     * same code field.
     */
    public static final int OPEN_SUCCEED = 10000; // 打开成功
    public static final int WEIXIN_VERSION_LOW = 1; // 版本太低
    public static final int PAY_PARAMETERS_ERROE = 2; // 参数有error


    private String GameObjectName = "";
    private String FuncName = "";


    /**
     * Logs the text and also sends it to the fixed game object "Iap_Test", method
     * "AndroidCallLog", with a "Java log: " prefix.
     */
    public static void CallUnity(String log){
        Log.i(LOG_TAG, log);
        UnityPlayer.UnitySendMessage("Iap_Test", "AndroidCallLog", "Java log: " + log);
    }

    // 检测手机中是否安装指定应用
    private boolean appIsAvilible(String packageName) {
        // Scans every installed package name; returns false when the list is null or nothing
        // matches.
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                if (pInfo.get(i).packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false if any check fails: package not found, the SDK reporting WeChat as not
     * installed, or its supported API level below the fixed threshold.
     */
    private boolean checkWx(){
        if(!isWeixinAvilible() || !mIWXAPI.isWXAppInstalled() ||
                mIWXAPI.getWXAppSupportAPI() < 570425345)
            return false;
        return true;
    }

    /**
     * Only the first call uses its context; later calls return the same instance and ignore the
     * argument.
     */
    public static WXActivity getInstance(Context c) {
        if (mWXActivity == null) {
            synchronized (WXActivity.class) {
                if (mWXActivity == null) {
                    mWXActivity = new WXActivity(c);
                }
            }
        }
        return mWXActivity;
    }

    public WXActivity(Context c) {
        super();
        mContext = c;
    }

    // 检测手机中是否安装微信应用
    private boolean isWeixinAvilible() {
        return appIsAvilible("com.tencent.mm");
    }

    public void SendMsg(int code, String msg) {
        // Example: SendMsg(2, "arguments error, please check") gives {"code":2,"msg":"arguments
        // error, please check"}.
        String jsondata = String.format("{\"code\":%s,\"msg\":\"%s\"}", code, msg);
        CallUnity("jsondata=" + jsondata);
        UnityPlayer.UnitySendMessage(GameObjectName, FuncName, jsondata);

    }


    public IWXAPI getWXApi() {
        return mIWXAPI;
    }


    public void init(String appid) {
        // Creates a new API object on every call, then registers the given app id with it.
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, null, false);
        Log.i("AppID", appid);
        mIWXAPI.registerApp(appid);
        Log.i("AppID", "nimeia");
    }


    /**
     * Reads the keys AppID, Partner, PrePayID, Nonce, Stamp, Package and Sign; a missing key gives
     * null from Hashtable.get, which the parameter check below catches. init comes first because
     * checkWx uses the API object it creates.
     */
    public void initiatePay(Hashtable<String, String> PayInfo) {
        String appid = PayInfo.get("AppID");
        // 1.注册app
        init(appid);

        // 2.健全性检查
        if (!checkWx()) {
            SendMsg(WEIXIN_VERSION_LOW, "not install WeChat or Version too lower");
            return;
        }

        Log.i("sendReq", "shit222");
        // 3.sendReq
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = PayInfo.get("Partner");
        req.prepayId = PayInfo.get("PrePayID");
        req.nonceStr = PayInfo.get("Nonce");
        req.timeStamp = PayInfo.get("Stamp");
        req.packageValue = PayInfo.get("Package");
        req.sign = PayInfo.get("Sign");
        req.extData = "app data"; // optional

        CallUnity("appid=" + req.appId + ";partnerId=" + req.partnerId + ";prepayId=" + req.prepayId +
                ";nonceStr=" + req.nonceStr + ";timeStamp=" + req.timeStamp + ";packageValue=" + req.packageValue + ";sign=" + req.sign + ";");

        // 4.参数是否异常
        if (strIsNullOrEmpty(req.appId) || strIsNullOrEmpty(req.partnerId) || strIsNullOrEmpty(req.prepayId) ||
                strIsNullOrEmpty(req.nonceStr) || strIsNullOrEmpty(req.timeStamp) || strIsNullOrEmpty(req.packageValue)
                || strIsNullOrEmpty(req.sign)) {
            SendMsg(PAY_PARAMETERS_ERROE, "arguments error, please check");
            return;
        }


        // OPEN_SUCCEED is sent whatever sendReq returns; the payment outcome arrives later through
        // onResp.
        boolean sendRet = mIWXAPI.sendReq(req);
        CallUnity("sendReq" + sendRet);

        SendMsg(OPEN_SUCCEED, "Open Wx Sdk");
    }

    /**
     * Passes the SDK's code and message to Unity unchanged.
     */
    public void onResp(int errorCode, String msg) {
        CallUnity("OnResp errorCode=" + errorCode + ";msg=" + msg + ";");
        SendMsg(errorCode, msg);

    }

    public boolean strIsNullOrEmpty(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        }
        return false;
    }


    /**
     * Sets the target SendMsg uses for every later message.
     */
    public void setListener(String gameObjectName, String methodName) {
        this.GameObjectName = gameObjectName;
        this.FuncName = methodName;
    }

}
