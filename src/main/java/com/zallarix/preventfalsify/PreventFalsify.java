/*
 * Registers one callback object through Vy.O0o with the current Unity activity, then relays each
 * callback to a Unity object named PreventFalsify. A result code plus message goes as a JSON
 * string to OnPreventFalsifyCallback, and log text goes unchanged to OnLogCallback. initData must
 * run after UnityPlayer.currentActivity is set.
 */
package com.zallarix.preventfalsify;

import android.util.Log;

import com.support.stl.Vy;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PreventFalsify {

    /**
     * The static reference keeps the registered callback reachable for the life of the process.
     */
    private static MyICRsCallback mycallback;

    private static class MyICRsCallback implements Vy.ICRs {
        @Override
        public void res(int result, String msg) {
            Log.d("~~~~~~检查结果回调", "PreventFalsify");
            // The int result is sent as a string field. For example, result 0 with message "ok"
            // yields a JSON object with "result":"0" and "message":"ok".
            UnityPlayer.UnitySendMessage("PreventFalsify", "OnPreventFalsifyCallback", ToJsonString(Integer.toString(result), msg));
        }
        @Override
        public void l(String msg){
            Log.d("~~~~~~日志回调", "PreventFalsify");
            UnityPlayer.UnitySendMessage("PreventFalsify", "OnLogCallback", msg);
        }
    }

    //初始化
    public static void initData()
    {
        mycallback = new MyICRsCallback();
        Vy.O0o(UnityPlayer.currentActivity,mycallback);
        Log.d("~~~~~~initData调用", "PreventFalsify模块初始化");
    }

    /**
     * Returns an empty string if building the object throws JSONException, so Unity always
     * receives some text.
     */
    private static String ToJsonString(final String result, final String msg)
    {
        JSONObject ret = new JSONObject();
        try
        {
            ret.put("result", result);
            ret.put("message", msg);
        }
        catch (JSONException e1)
        {
            return "";
        }
        return String.valueOf(ret);
    }
}
