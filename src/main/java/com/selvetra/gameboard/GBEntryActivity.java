/*
 * Shows a ForumView web page in its own activity, launched over the Unity activity. The page
 * appears either full screen on black or in a centered box of caller-given size on a transparent
 * frame. The static Open methods store the URL, mode, size and callback in static fields and start
 * the activity. onCreate then reads those fields, builds the nested layouts and calls an
 * _OpenDYGameBoard overload, which creates the ForumView, wires its callbacks and shows it. Data
 * the page sends through its JS interface is held in callbackData and handed to the Unity callback
 * only when the page closes, which also finishes the activity.
 */
package com.selvetra.gameboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.view.ForumView;
import com.unity3d.player.UnityPlayer;

public class GBEntryActivity extends Activity {
    private static String targetUrl = "http://www.baidu.com";
    /**
     * OpenCustomizeDYGameBoard sets this; OpenDYGameBoard and the close callback in InitCloseViewCB
     * reset it to false.
     */
    private static boolean isOther = false;//默认提供整个界面活动
    /**
     * Set from the float arguments of OpenCustomizeDYGameBoard by truncating int casts, so 640.7
     * becomes 640. In onCreate, width and height size the inner container of the custom layout.
     */
    private static int layoutX, layoutY, layoutWidth, layoutHeight = 0;
    /**
     * Shared by the static methods and the activity instance and replaced on every open.
     * InitCloseViewCB and ReceiveJSCallback dereference it, so it must be created before either
     * runs.
     */
    private static ForumView mForumView = null;
    private static RelativeLayout mRelativeLayout = null;
    private static RelativeLayout mFRelativeLayout=null;

    /**
     * Holds the latest JS payload until the close callback delivers it. After each delivery it is
     * reset to the literal text "null", not a null reference, so a close with no message since the
     * last one passes that text to Unity.
     */
    private static String callbackData = "null";
    /**
     * Set in onCreate before any ForumView is shown, because onShow and the close callback both
     * use it as the host activity.
     */
    private static GBEntryActivity mGBEntryActivity = null; //自己
    private static IBtnClickCallback onJsCallback = null;//回调接口

    /*交给关闭页面的回调函数*/
    public static void InitCloseViewCB() {
        // JS support and the data listener are installed only when a Unity callback exists, since
        // the close callback forwards stored data only in that case.
        if (onJsCallback != null) {
            ReceiveJSCallback();
        }
        // Precondition: mForumView is already built, as both _OpenDYGameBoard overloads ensure.
        mForumView.setOnWebViewCloseCallback(new OnWebViewCloseCallBack() {
            @Override
            public void callBack() {
                Log.d("GBEntryActivity","~~~~~~~~~~~~~OnWebViewCloseCallBack");
                if (onJsCallback!= null){
                    onJsCallback.OnJsCallback(callbackData);
                    callbackData = "null";
                }
                // Closing the page ends the whole activity and returns to the activity beneath.
                // isOther goes back to its full-screen default.
                mGBEntryActivity.finish();
                isOther = false;
            }
        });
    }
    //接收网页JS回调的数据
    public static void ReceiveJSCallback() {
        Log.d("GBEntryActivity","~~~~~~~~~~~~~ReceiveJSCallback called!");
        mForumView.setIsOpenJsInterfaceSupport(true);
        mForumView.setOnWebViewCallback(new OnWebCallBack() {
            @Override
            public void callback(int i, Object o) {
                String dData="";
                if (o!=null)
                    dData = o.toString();
                Log.d("GBEntryActivity","~~~~~~~~~~~~~OnWebCallBack!");
                // Each message overwrites the previous one, so only the last message before close
                // reaches Unity. The int argument is not used.
                callbackData = dData;
            }
        });
    }

    //被Unity拉起，不传入坐标,全屏
    public static void OpenDYGameBoard(String url,IBtnClickCallback callback) {
        targetUrl = url; //记录传入的url
        onJsCallback = callback; //拿到了unity传来的回调接口
        isOther = false;
        // Unity's current activity is used as the launch context, so this needs Unity to have one
        // at call time.
        Activity unityActivity = UnityPlayer.currentActivity;
        // The size fields are left unchanged; a full-screen board does not read them.
        unityActivity.startActivity(new Intent(unityActivity, GBEntryActivity.class));
    }
    //被Unity拉起，传入自己的坐标
    public static void OpenCustomizeDYGameBoard(String url, float x, float y, float w, float h,
                                                IBtnClickCallback clickCallback){
        layoutX = (int) x;
        layoutY = (int) y;
        layoutWidth = (int) w;
        layoutHeight = (int) h;
        isOther = true; //自己定位置
        targetUrl = url;
        onJsCallback = clickCallback; //拿到了unity传来的回调接口
        Activity uactivity = UnityPlayer.currentActivity;
        uactivity.startActivity(new Intent(uactivity, GBEntryActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("GBEntryActivity","~~~~~~~~~~~~~on create");
        super.onCreate(savedInstanceState);
        mFRelativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mFRelativeLayout.setLayoutParams(fLayoutParams);

        mGBEntryActivity = this;//记录自己
        // Full-screen mode: both layouts match the parent and are opaque black.
        if (!isOther){//全屏
            mFRelativeLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
            mRelativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRelativeLayout.setLayoutParams(layoutParams);
            mRelativeLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
            // Returning true consumes every touch that lands on the container, so it is not
            // processed further or passed on to the outer frame.
            mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mFRelativeLayout.addView(mRelativeLayout);
            setContentView(mFRelativeLayout);
            _OpenDYGameBoard(targetUrl);
        }else {//按照用户指定位置来
            // Alpha 0 leaves the outer frame without a visible background; only the black box of
            // layoutWidth by layoutHeight, centered in it, is painted.
            mFRelativeLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            mRelativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    layoutWidth,
                    layoutHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRelativeLayout.setLayoutParams(layoutParams);
            mRelativeLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
            mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Sensor landscape orientation is requested on every API level except 26.
            if (Build.VERSION.SDK_INT!=Build.VERSION_CODES.O){//26是 8.0的版本
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            mFRelativeLayout.addView(mRelativeLayout);
            setContentView(mFRelativeLayout);
            // The box size is already fixed by the layout params set above.
            _OpenDYGameBoard(targetUrl,  layoutWidth,layoutHeight);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("GBEntryActivity","~~~~~~~~~~~~~this is on Start" + event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("GBEntryActivity","~~~~~~~~~~~~~this is on Start");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~this is OnStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~ is onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~ is OnPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~ is onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~this is onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the ForumView when one exists, then to the default
        // handling.
        if (mForumView != null){
            mForumView.onActResultWebView(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Permission results go the same way: to the ForumView first, when present, then to the
        // superclass.
        if (mForumView != null){
            mForumView.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered to the ForumView first. If it reports the key as handled, the event
        // stops here. Otherwise the activity finishes and the key still reaches the default
        // handler. With no ForumView, back goes straight to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mForumView != null) {
                Log.d("GBEntryActivity","~~~~~~~~~~~~~onKeyDown");
                boolean isDeal = mForumView.onBackKeyDown();
                if (isDeal) {//ForumView已处理返回键
                    Log.d("GBEntryActivity","~~~~~~~~~~~~~onKeyDown return true");
                    return true;
                }
                else{//ForumView未处理，关闭界面
                    Log.d("GBEntryActivity","~~~~~~~~~~~~~onKeyDown finish");
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //用户指定位置
    public static void _OpenDYGameBoard(String targeturl, int w, int h) {
        // Builds a fresh ForumView for each open and wires the close and JS callbacks before
        // onShow places it inside mRelativeLayout of mGBEntryActivity.
        mForumView = new ForumView(targeturl);
        //关闭按钮的调用
        InitCloseViewCB();
        mForumView.setPattern(0);
        mForumView.onShow(mGBEntryActivity, mRelativeLayout);
    }
    //全屏啦
    public static void _OpenDYGameBoard(String targeturl) {
        mForumView = new ForumView(targeturl);
        // Differs from the sized overload only by turning on ForumView logging.
        mForumView.isLog(true);
        //关闭按钮的调用
        InitCloseViewCB();
        mForumView.setPattern(0);
        mForumView.onShow(mGBEntryActivity, mRelativeLayout);
    }
}
