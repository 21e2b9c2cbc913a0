/*
 * Tests WXActivity, which sends a WeChat pay request built from an order table, and
 * WXPayEntryActivity, which reports WeChat's answer. Both report each step to a Unity object as
 * JSON. setUp points the listener at PayObj.OnWx, and answers() pulls those payloads back out.
 * order() builds a complete table in which each value is its key in lower case plus "-1".
 */
package com.zallarix.wxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zallarix.wxpay.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXActivityTest {
    private UnityPlayerActivity host;
    private WXActivity wx;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.messages.clear();
        wx = WXActivity.getInstance(host);
        // Names the Unity object and method that receive every answer.
        wx.setListener("PayObj", "OnWx");
    }

    @After
    public void tearDown() {
        // setWXAppInstalled is static state, so resetting it keeps one test's installed flag out
        // of the next test.
        WXAPIFactory.setWXAppInstalled(false);
    }

    private static Hashtable<String, String> order() {
        Hashtable<String, String> table = new Hashtable<>();
        String[] keys = {"AppID", "Partner", "PrePayID", "Nonce", "Stamp", "Package", "Sign"};
        for (String key : keys) {
            // For example, "AppID" maps to "appid-1".
            table.put(key, key.toLowerCase() + "-1");
        }
        return table;
    }

    private static List<String> answers() {
        List<String> out = new ArrayList<>();
        for (String m : UnityPlayer.messages) {
            if (m.startsWith("PayObj.OnWx(")) {
                out.add(m.substring("PayObj.OnWx(".length(), m.length() - 1));
            }
        }
        return out;
    }

    @Test
    public void withoutWeChatThePayIsRefused() {
        wx.initiatePay(order());
        // Without WeChat installed, code 1 is the only answer and no request is sent.
        assertEquals("[{\"code\":1,\"msg\":\"not install WeChat or Version too lower\"}]", answers().toString());
    }

    @Test
    public void withWeChatTheRequestGoesOutAndTheEntryActivityReportsTheAnswer() {
        WXAPIFactory.setWXAppInstalled(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers com.tencent.mm with the package manager, alongside the factory's installed
        // flag.
        shadowOf(host.getPackageManager()).installPackage(weChat);

        Hashtable<String, String> missing = order();
        // An empty Sign fails the argument check with code 2. The complete order that follows
        // gives 10000, "Open Wx Sdk".
        missing.put("Sign", "");
        wx.initiatePay(missing);
        wx.initiatePay(order());
        // WeChat opens the entry activity by <application package>.wxapi.WXPayEntryActivity.
        Intent open = new Intent().setClassName(host, host.getPackageName() + ".wxapi.WXPayEntryActivity");
        ActivityInfo target = host.getPackageManager().resolveActivity(open, 0).activityInfo;
        // The intent by class name resolves through an alias whose targetActivity is
        // WXPayEntryActivity.
        assertEquals(WXPayEntryActivity.class.getName(), target.targetActivity);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, open).setup().get();

        assertEquals("[{\"code\":2,\"msg\":\"arguments error, please check\"}, {\"code\":10000,\"msg\":\"Open Wx Sdk\"}, "
                + "{\"code\":10000,\"msg\":\"intent WXPayEntryActivity\"}, {\"code\":-2,\"msg\":\"null\"}]", answers().toString());
        assertTrue(entry.isFinishing());
    }
}
