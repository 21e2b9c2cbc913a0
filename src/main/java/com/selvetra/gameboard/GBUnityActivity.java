/*
 * Overlays a ForumView page directly on Unity's player view instead of starting an activity.
 * Opening builds a transparent full-screen frame holding a white, centered container sized to 80%
 * of the real screen. Then, on the UI thread, it locates the UnityPlayer instance, attaches the
 * frame and shows a ForumView with a bottom button bar whose clicks go to an IBtnClickCallback.
 * Closing also runs on the UI thread: it detaches the frame, closes the view and clears the static
 * references, so it acts only after a completed open.
 */
package com.selvetra.gameboard;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;

import com.renletra.view.ForumView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class GBUnityActivity {

    private static String LogTag = "GBForUnity";
    //unity 变量
    private static UnityPlayer up = null;

    //外层全屏透明布局
    private static RelativeLayout fRelaticeLayout;
    //承载ForumView的布局
    private static RelativeLayout mRelativeLayout;
    //文章
    private static ForumView mFormView;

    //通过反射获取UnityPlayer实例
    private static void GetUnityPlayer() {
        try {
            // The player instance is read from a field of the current activity. getDeclaredFields
            // lists only that class's own fields, not inherited ones, and if several fields have
            // the UnityPlayer type, the last one wins.
            Field[] declaredFields = UnityPlayer.currentActivity.getClass().getDeclaredFields();
            Field actual = null;
            for (int i = 0; i < declaredFields.length; i++) {
                String type = declaredFields[i].getGenericType().toString(); // 获取属性的类型
                if (type.equals("class com.unity3d.player.UnityPlayer")) {
                    actual = declaredFields[i];
                }
            }
            // Falls back to the field name. If no such field exists this throws, the exception is
            // logged, and up keeps its earlier value, which is null on first use.
            if (actual == null) {
                Log.i(LogTag, "try get filed by name");
                actual = UnityPlayer.currentActivity.getClass().getDeclaredField("mUnityPlayer");
            }
            actual.setAccessible(true); //使之可以访问
            //将 activity作为参数传入 该属性所属的对象

            up = (UnityPlayer) actual.get(UnityPlayer.currentActivity);
        } catch (Exception ex) {
            Log.e(LogTag, ex.getMessage());
        }
    }

    public static void OpenDYGameBoardOnUnity(String url, boolean needShowOneBtn,
                                              String leftBtnWord, String rightBtnWord,
                                              IBtnClickCallback ClickCallback) {
        Log.i(LogTag, "OpenDYGameBoardOnUnity");
        fRelaticeLayout = new RelativeLayout(UnityPlayer.currentActivity);
        RelativeLayout.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        fRelaticeLayout.setLayoutParams(fLayoutParams);
        fRelaticeLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        //mRelativeLayout单独占一块区域
        mRelativeLayout = new RelativeLayout(UnityPlayer.currentActivity);
        Point size = new Point();
        // API 30 and later read the current window bounds. Older versions ask the display for its
        // real size, which includes the system decoration areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// 30 获取真实屏幕高度
            WindowMetrics windowMetrics = UnityPlayer.currentActivity.getWindowManager().getCurrentWindowMetrics();
            size.x=windowMetrics.getBounds().width();
            size.y=windowMetrics.getBounds().height();
        }else{
            UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealSize(size);
        }
        Log.i(LogTag,String.format("x:%d,y:%d",size.x,size.y));
        //宽高为屏幕的80%
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(size.x*0.8F),(int)(size.y*0.8F));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mRelativeLayout.setLayoutParams(layoutParams);
        mRelativeLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
        fRelaticeLayout.addView(mRelativeLayout);
        // The layouts are built on the calling thread, but attaching and showing happen on the UI
        // thread, where view hierarchy changes belong.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetUnityPlayer();
                if (up != null) {
                    up.addViewToPlayer(fRelaticeLayout, false);
                    up.refreshDrawableState();
                    mFormView = new ForumView(url);
                    mFormView.showBottomBtBarAble(true); //显示下底部栏
                    // With one button, only the left text and action are set, and the right pair
                    // is passed as null. Both actions call the callback captured from this call,
                    // so it must be non-null when a button is clicked.
                    if (needShowOneBtn)
                        mFormView.setBottomBtInfo(leftBtnWord, new Runnable() {
                            @Override
                            public void run() {
                                //左击
                                Log.i(LogTag,"Click Left Btn");
                                ClickCallback.LeftBtnClick();
                            }
                        }, null, null);
                    else
                        mFormView.setBottomBtInfo(leftBtnWord, new Runnable() {
                        @Override
                        public void run() {//左击
                            Log.i(LogTag,"Click Left Btn");
                            ClickCallback.LeftBtnClick();
                        }
                    }, rightBtnWord, new Runnable() {
                        @Override
                        public void run() {//右击
                            Log.i(LogTag,"Click Right Btn");
                            ClickCallback.RightBtnClick();
                        }
                    });
                    mFormView.setPattern(0);
                    mFormView.onShow(UnityPlayer.currentActivity, mRelativeLayout);
                    Log.i(LogTag, "open GB done");
                } else {
                    Log.e(LogTag, "getUnityPlayer NULL");
                }
            }
        });
    }

    public static void CloseDYGameBoardOnUnity() {
        //关闭掉GameBoard  主线程
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fetched again so the removal uses the current player instance.
                GetUnityPlayer(); //保险没有问题
                //移除primaryView
                if (up != null && fRelaticeLayout != null && mFormView !=null) {
                    up.removeViewFromPlayer(fRelaticeLayout);

                    mFormView.closeForumView();

                    // Cleared so a second close only logs, and the next open builds everything
                    // again.
                    mFormView = null;
                    mRelativeLayout = null;
                    fRelaticeLayout = null;
                    up.refreshDrawableState();
                    Log.i(LogTag, "close GB done");
                } else {
                    Log.e(LogTag, "get UnityPlayer || fRelaticeLayout NULL");
                }
            }
        });
    }
}
