/*
 * Static bridge between Unity and Android. Unity calls it to copy and read bundled assets, read
 * device and locale details, check permissions and request an anonymous device id. Every method
 * reaches the platform through UnityPlayer.currentActivity, so calls only work once Unity has set
 * that field. Network details come from NativeNet and app time info from NativeNormal. The OAID
 * result is not returned; it arrives later through UnitySendMessage to a Unity object named
 * NativeHelp.
 */
package com.zallarix.nativehelp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zallarix.dyanonymousidsdk.DyAIDClient;
import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class NativeHelp {

    /**
     * Mirrors the asset tree under fromLoc into toLoc. A non-empty listing means a folder: the
     * target folder is created and the method recurses per entry, so fromLoc "data" holding a.txt
     * and b leads to calls for "data/a.txt" and "data/b". An empty listing is treated as a file
     * and opened. Any exception is printed and swallowed, so a copy stopped halfway leaves the
     * files already written.
     */
    public static void CopyAssets(String fromLoc, final String toLoc, boolean overwrite) {
        try {
            String[] list = GetUnityActivity().getAssets().list(fromLoc);
            if (list.length > 0) // directory
            {
                new File(toLoc).mkdirs();
                for (String s : list)
                    CopyAssets(fromLoc + "/" + s, toLoc + "/" + s, overwrite);
            } else // file
            {
                try (InputStream in = GetUnityActivity().getAssets().open(fromLoc)) {
                    File file = new File(toLoc);
                    // With overwrite false, existing files are kept and only missing ones are
                    // written. The check runs per file, so a repeated call fills gaps without
                    // rewriting anything.
                    if (!file.exists() || overwrite) {
                        // The parent folders are created here too, so copying a single asset to a
                        // new path works even without the folder branch above. A failed mkdirs is
                        // only printed, and the FileOutputStream below then throws into the outer
                        // catch.
                        if (!file.getParentFile().exists()) {// 如果文件的目录不存在
                            if (!file.getParentFile().mkdirs()) {
                                System.out.println("创建失败");
                            }
                        }
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[1024];
                            int len;
                            // Copies in 1024-byte chunks until read returns -1, so an asset of any
                            // size fits through the fixed buffer.
                            while ((len = in.read(buf)) != -1)
                                out.write(buf, 0, len);
                            out.flush();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean HasPermission(String permission) {
        // Grants true when either the calling process or this app holds the permission; inside the
        // app's own process that is simply this app's grant.
        int result = GetUnityActivity().getApplicationContext().checkCallingOrSelfPermission(permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Holds null until Unity sets currentActivity, and every caller uses the result directly.
     */
    private static Activity GetUnityActivity() {
        return com.unity3d.player.UnityPlayer.currentActivity;
    }

    /// <summary>
    /// 获取Android id
    /// </summary>
    /// <returns>Android id</returns>
    public static String GetAndroidID() {
        String android_id = Settings.System.getString(GetUnityActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }

    /// <summary>
    /// 获取手机imei
    /// </summary>
    /// <returns>imei</returns>
    public static String GetImei() {
        try {
            TelephonyManager tm = (TelephonyManager) GetUnityActivity().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            String ret = "";
            // Without READ_PHONE_STATE the method returns the empty string and never queries the
            // TelephonyManager.
            if (GetUnityActivity().getBaseContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // getImei is available from API 26 (O); older releases use getDeviceId instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ret = tm.getImei();
                } else {
                    ret = tm.getDeviceId();
                }
                // When the phone gives no identifier, the build serial is tried next.
                // Build.UNKNOWN is mapped to "" so callers see one form for "no value".
                if (ret == null || ret.isEmpty()) {
                    ret = Build.SERIAL;
                    if (Build.UNKNOWN.equals(ret)) {
                        ret = "";
                    }
                }
            }
            return ret;
        } catch (Exception e) {
            // Any exception, such as a SecurityException from the telephony calls, ends in an
            // empty string. The stack trace is only written into a local buffer.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return "";
        }
    }

    /// <summary>
    ///获取手机Mac地址
    /// </summary>
    /// <returns>Mac地址</returns>
    public static String GetMac() {
        return NativeNet.getMacAddress();
    }

    /// <summary>
    /// 获取Ip地址
    /// </summary>
    /// <returns>Ip地址</returns>
    public static String GetIp() {
        return NativeNet.getIPAddress(GetUnityActivity().getApplicationContext());
    }

    /// <summary>
    /// 获取联网类型
    /// </summary>
    /// <returns>联网类型</returns>
    public static String GetNetType() {
        return NativeNet.getNetType(GetUnityActivity().getApplicationContext());
    }

    public static String GetAppsTimeInfo() {
        return NativeNormal.GetAppsTimeInfo(GetUnityActivity().getPackageManager());
    }

    public static String GetLC() {

        // Joins language and country with an underscore, e.g. "en" and "US" give "en_US". A locale
        // without a country gives "en_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    public static String GetBuildVersion() {
        return android.os.Build.ID;

    }

    public static String GetSystemModel() {
        return Build.MODEL;

    }

    public static String GetDeviceBrand()
    {
        return Build.BRAND;
    }


    /**
     * Tests existence by trying to open the asset: open throws IOException for a path that isn't
     * there, leaving the result false. The stream is closed straight away.
     */
    public static boolean IsAssetsFile(String path)
    {
        AssetManager assetManager = GetUnityActivity().getAssets();
        InputStream inputStream  = null;
        boolean isAssets = false;
        try {
            inputStream = assetManager.open(path);
            if (inputStream!=null)
            {
                inputStream.close();
                isAssets=true;
            }
        }
        catch (IOException e)
        {
        }

        return isAssets;
    }

    /**
     * Reads a whole asset into memory and returns its bytes. It returns null when opening or
     * reading throws IOException; other exceptions pass to the caller, as the throws clause
     * allows.
     */
    public static byte[] LoadAssetsFile(String path) throws Exception
    {
        AssetManager assetManager = GetUnityActivity().getAssets();
        InputStream inputStream  = null;
        try {
            inputStream = assetManager.open(path);
            if (inputStream!=null)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
                out.close();
                inputStream.close();
                return out.toByteArray();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Starts an asynchronous OAID lookup and returns at once. Success and failure both send
     * GetOAIDCallBack to the NativeHelp Unity object, with an empty string on failure, so Unity
     * gets exactly one reply per request.
     */
    public static  void GetOAID() {
        DyAIDClient.getAsync(UnityPlayer.currentActivity, new IDyAIDCallBack() {
            @Override
            public void onSuccess(String result) {
                UnityPlayer.UnitySendMessage("NativeHelp" , "GetOAIDCallBack",result);
            }

            @Override
            public void onFailed(Exception e) {
                UnityPlayer.UnitySendMessage("NativeHelp" , "GetOAIDCallBack","");
            }
        });
    }



}
