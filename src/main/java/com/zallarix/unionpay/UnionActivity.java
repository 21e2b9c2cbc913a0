/*
 * Runs one UnionPay payment for a Unity game and reports its outcome back to Unity. actionStart
 * launches this activity with the mode, tn, target game object and method as extras; onCreate
 * stores the instance in the static mUPPay, reads those extras and calls initiatePurchase, which
 * calls UPPayAssistEx.startPay. If startPay reports a missing or outdated plugin, a dialog offers
 * to install it and the activity finishes when the dialog is dismissed. Otherwise,
 * onActivityResult reads the pay_result extra, maps it to a result code, sends it as JSON through
 * UnitySendMessage, and finishes. Every step is also logged to Unity through CallUnity.
 */
package com.zallarix.unionpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unionpay.UPPayAssistEx;
import com.unity3d.player.UnityPlayer;

public class UnionActivity extends Activity {

    /**
     * The live instance that startPay and installUPPayPlugin receive. It is set in onCreate and
     * onNewIntent, and cleared in actionStart and onDestroy, so it is null between a launch
     * request and the new instance's onCreate.
     */
    private static UnionActivity mUPPay = null;

    /**
     * Return values of startPay that initiatePurchase compares against.
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NEED_UPGRADE = 2;


    /**
     * The Unity object and method that receive SendMsg results. They are read from the intent only
     * in onCreate.
     */
    public String UnityGameObj;
    public String UnityFunc;

    /**
     * Codes sent in the JSON "code" field. OPEN_SUCCEED is sent from onCreate; the others come
     * from onActivityResult.
     */
    public static final int PAY_SUCCEED = 0;
    public static final int PAY_ERROR = 1;
    public static final int PAY_CALLBACK_ERROR = 2;
    public static final int PAY_PARAMETERS_ERROE = 3;
    public static final int PAY_CANCEL_ERROR = 4;
    public static final int PAY_UNKNOWN_ERROR = 5;
    public static final int OPEN_SUCCEED = 10000;

    /**
     * Writes msg to logcat and forwards it, with a prefix, to the fixed Unity object "Iap_Test"
     * and its method "AndroidCallLog".
     */
    public static void CallUnity(String msg) {
        Log.i(LOG_TAG, msg);

        UnityPlayer.UnitySendMessage("Iap_Test", "AndroidCallLog", "Union Iap log: " + msg);
    }

    public static void SendMsg(String gameobj, String funcName, int code, String msg) {
        // msg is inserted as given. For example, code 4 with "cancel" gives
        // {"code":4,"msg":"cancel"}.
        String str = String.format("{\"code\":%s,\"msg\":\"%s\"}", code, msg);
        CallUnity("jsondata=" + str);

        UnityPlayer.UnitySendMessage(gameobj, funcName, str);
    }

    public static final String LOG_TAG = "UnionPay";

    /**
     * Clears mUPPay before starting the activity, so the instance that calls startPay is always
     * the new one set in its onCreate.
     */
    public static void actionStart(Activity activity, String mode, String tn, String gameobj, String funcName) {
        CallUnity(String.format("actionStart id=%s", activity));
        mUPPay = null;

        Intent intent = new Intent(activity, UnionActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("tn", tn);
        intent.putExtra("gameobject", gameobj);
        intent.putExtra("func", funcName);
        activity.startActivity(intent);
    }

    /**
     * Relies on mUPPay already pointing at this instance; onCreate and onNewIntent set it just
     * before calling.
     */
    public void initiatePurchase(String mode, String tn) {
        CallUnity(String.format("mode=%s,tn=%s", mode, tn));


{

            int ret = UPPayAssistEx.startPay(mUPPay, null, null, tn, mode);
            CallUnity(String.format("initiatePurchase ret=%s ", ret));

            // Only these two returns show the prompt. Any other return leaves the activity open,
            // and it then finishes only from onActivityResult.
            if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
                Log.e(LOG_TAG, " plugin not found or need upgrade!!!");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

                // This button starts the plugin install. Both buttons dismiss the dialog, and the
                // dismiss listener then finishes the activity.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UPPayAssistEx.installUPPayPlugin(mUPPay);
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                // The activity closes once the dialog is gone, so the dialog's window and the
                // install button's mUPPay stay valid while it shows.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                builder.create().show();

            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallUnity(String.format("onActivityResult: requestCode=%s, resultCode=%s, data=%s", requestCode, resultCode, data));

        // With no result intent, an error code is reported and the activity closes without reading
        // any extras.
        if (null == data) {
            CallUnity("please set Listener first!");
            SendMsg(UnityGameObj, UnityFunc, PAY_CALLBACK_ERROR, "callback data is null");
            finish();
            return;
        }
        String result = data.getExtras().getString("pay_result");
        CallUnity(String.format("result=%s", result));



        // Matching ignores case, so "SUCCESS" maps to PAY_SUCCEED. Any unrecognized text is sent
        // with PAY_UNKNOWN_ERROR and the text itself as msg.
        if (result == null || result.isEmpty()) {
            SendMsg(UnityGameObj, UnityFunc, PAY_CALLBACK_ERROR, "pay_result is null");
        } else if (result.equalsIgnoreCase("success")) {
            SendMsg(UnityGameObj, UnityFunc, PAY_SUCCEED, "success");
        } else if (result.equalsIgnoreCase("fail")) {
            SendMsg(UnityGameObj, UnityFunc, PAY_ERROR, "fail");
        } else if (result.equalsIgnoreCase("cancel")) {
            SendMsg(UnityGameObj, UnityFunc, PAY_CANCEL_ERROR, "cancel");
        } else {
            SendMsg(UnityGameObj, UnityFunc, PAY_UNKNOWN_ERROR, result);
        }
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        CallUnity(String.format("onCreate =%s", this));
        super.onCreate(savedInstanceState);

        // Must be set before initiatePurchase, because startPay and the install button use mUPPay
        // rather than this.
        mUPPay = this;

        String mode = getIntent().getStringExtra("mode");
        String tn = getIntent().getStringExtra("tn");
        UnityGameObj = getIntent().getStringExtra("gameobject");
        UnityFunc = getIntent().getStringExtra("func");

        mUPPay.initiatePurchase(mode, tn);
        // OPEN_SUCCEED is sent after initiatePurchase returns, also on the prompt path, where the
        // activity stays until the dialog is dismissed.
        SendMsg(UnityGameObj, UnityFunc, OPEN_SUCCEED, "intent UnionActivity");
    }

    @Override
    protected void onDestroy() {
        CallUnity("onDestroy");

        // Drops the static reference so a destroyed activity is not handed to the payment library.
        mUPPay = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // After this, getIntent returns the new intent. Only mode and tn are re-read; UnityGameObj
        // and UnityFunc keep their onCreate values.
        setIntent(intent);

        Log.i(LOG_TAG, "onNewIntent: " + toString());
        CallUnity("onNewIntent");

        mUPPay = this;

        String mode = intent.getStringExtra("mode");
        String tn = intent.getStringExtra("tn");

        mUPPay.initiatePurchase(mode, tn);
    }

    /**
     * This and the following lifecycle hooks only log.
     */
    @Override
    public void onPause() {
        super.onPause();
        CallUnity(String.format("onPause =%s", this));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        CallUnity(String.format("onRestart =%s", this));
    }

    @Override
    public void onResume() {
        super.onResume();
        CallUnity(String.format("onResume =%s", this));
    }

    @Override
    public void onStart() {
        super.onStart();
        CallUnity(String.format("onStart =%s", this));
    }

    @Override
    public void onStop() {
        super.onStop();
        CallUnity(String.format("onStop =%s", this));
    }
}
