/*
 * Bridges Android location services to a Unity game, reporting permission state, provider state
 * and position fixes back to Unity as messages. Unity calls the static entry points:
 * requestGPSPermission to check or request access, startUpdateLocations to pick a provider and
 * register a shared listener, and stopUpdateLocations to tear it down. onPause and onResume remove
 * and re-register the same listener using the settings saved by the last start. Results go to the
 * Unity object "LBSHelper" through gpsAuthorCallback and updateLocationCallback, which pack small
 * JSON objects.
 */
package com.zallarix.lbs;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DYLocationManager {
    /**
     * Captured when the class initializes. Every method uses it, so it must be non-null (or
     * replaced via setActivity) before any other call.
     */
    private static Activity sActivity = UnityPlayer.currentActivity;
    /**
     * Provider, interval in milliseconds and distance in metres saved by startUpdateLocations, so
     * onResume can re-register with the same settings.
     */
    private static String sStrProvider = "";
    private static long sMinTimeMilliSecs;
    private static float sDistanceFilter;
    private static final String TAG = "LocationManager";

    /**
     * Both are created lazily by startUpdateLocations and cleared together by stopUpdateLocations.
     * onResume and onPause do nothing unless both are set.
     */
    private static LocationManager sLocationManager;
    private static LocationListener sLocationListener;

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    /**
     * Returns true when permissions pass and either the GPS or the network provider is enabled, so
     * an enabled network provider alone also counts.
     */
    public static boolean isGPSEnabled() {
        if (!checkLocationPermission(false))
            return false;

        LocationManager locationManager = (LocationManager) sActivity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            logToUnity("can not get location service");
            return false;
        }
        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return true;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        return false;
    }


    /**
     * Runtime checks apply only when both the device and the app target are API 23 or later. On
     * older combinations the method returns true without checking.
     */
    @TargetApi (Build.VERSION_CODES.M)
    private static boolean checkLocationPermission(boolean logWarnings) {
        final int minSdk = android.os.Build.VERSION_CODES.M;
        final int targetSdkVersion = sActivity.getApplicationInfo().targetSdkVersion;

        if (android.os.Build.VERSION.SDK_INT >= minSdk && targetSdkVersion >= minSdk) {
            // Fine is checked before coarse, so when both are missing only the fine permission is
            // named in the warning.
            if (sActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                if (logWarnings)
                    logToUnity("[Warn]isGPSEnabled: not have permission " + Manifest.permission.ACCESS_FINE_LOCATION + "!! ");
                return false;
            }
            if (sActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                if (logWarnings)
                    logToUnity("[Warn]isGPSEnabled: not have permission " + Manifest.permission.ACCESS_COARSE_LOCATION + "!! ");
                return false;
            }
        }
        return true;
    }

    /**
     * Sends author_code 3 and stops when location is already usable. Otherwise it sends 1 first,
     * then either shows the permission dialog or opens the system location settings.
     */
    @TargetApi (Build.VERSION_CODES.M)
    public static void requestGPSPermission() {
        //定位已可用时直接回调
        if (isGPSEnabled()) {
            gpsAuthorCallback(3);
            return;
        } else {
            gpsAuthorCallback(1);
        }

        //6.0 及以上系统缺少权限时申请权限，否则打开定位设置
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
            && sActivity.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.M
            && !checkLocationPermission(false)) {
            // Both permissions are asked together with request code 100. The user's answer is not
            // reported back by this method.
            sActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else {
            // The settings screen is launched through the activity's UI thread, whatever thread
            // called in. This branch is taken when permissions are granted but both providers are
            // off, or on pre-23 systems.
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    sActivity.startActivityForResult(intent, 0);
                }
            });

        }
    }

    /**
     * Re-registers with the stored provider, interval and distance. This relies on
     * startUpdateLocations having run; after stopUpdateLocations it is a no-op.
     */
    public static void onResume() {
        if (sLocationManager != null && sLocationListener != null) {
            try {
                if (!checkLocationPermission(true))
                    return;
                sLocationManager.requestLocationUpdates(sStrProvider, sMinTimeMilliSecs, sDistanceFilter, sLocationListener, Looper.getMainLooper());
            } catch (Exception e) {
                logToUnity("[Error]DYLocationManager::startUpdateLocations:" + e.getMessage());
            }
        }
    }

    /**
     * Removes updates but keeps the manager and listener, so a later onResume can restore them.
     */
    public static void onPause() {
        if (sLocationManager != null && sLocationListener != null) {
            try {
                sLocationManager.removeUpdates(sLocationListener);
            } catch (Exception e) {
                logToUnity("[Error]DYLocationManager::stopUpdateLocations:" + e.getMessage());
            }
        }
    }

    public static void startUpdateLocations(int accuracy, int cycle, float distance, float minTime, boolean isOpenBackground) {
        if (!checkLocationPermission(true))
            return;

        Criteria cri = new Criteria();
        // Accuracy 0 selects fine accuracy at medium power. Any other value selects coarse
        // accuracy at low power.
        if (accuracy == 0) {
            cri.setAccuracy(Criteria.ACCURACY_FINE);
            cri.setPowerRequirement(Criteria.POWER_MEDIUM);
        } else {
            cri.setAccuracy(Criteria.ACCURACY_COARSE);
            cri.setPowerRequirement(Criteria.POWER_LOW);
        }
        cri.setSpeedRequired(false);
        cri.setCostAllowed(true);
        cri.setBearingRequired(false);
        cri.setAltitudeRequired(false);

        // The manager is kept across calls. If it cannot be obtained, Unity gets ret 0 with
        // errType 0.
        if (sLocationManager == null) {
            sLocationManager = (LocationManager) sActivity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (sLocationManager == null) {
                updateLocationCallback(0, 0, 0, 0, 0);
                return;
            }
        }
        // With enabledOnly set to true, only enabled providers are considered. When none matches,
        // the result is null and the code falls back to the network provider.
        String TempStrProvider = sLocationManager.getBestProvider(cri, true);

        if (TempStrProvider == null || TempStrProvider.length() == 0) {
            TempStrProvider = LocationManager.NETWORK_PROVIDER;
        }

        // The listener is built once and reused by later starts, which only change the provider
        // and intervals.
        if (sLocationListener == null) {
            logToUnity("sLocationListener");
            sLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    logToUnity("onLocationChanged");
                    long timeAt = location.getTime();
                    // Age of the fix in seconds. For example, a fix stamped 2500 ms before now
                    // gives 2.5.
                    float timeToNow = (System.currentTimeMillis() - timeAt) / 1000.0f;
                    updateLocationCallback(1, (float) location.getLatitude(), (float) location.getLongitude(), timeToNow, 0);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    //方法描述：当某个位置提供者被禁用时被调用。
                    logToUnity("onProviderDisabled");
                    // errType 3 tells Unity the provider has become unusable.
                    updateLocationCallback(0, 0, 0, 0, 3);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    logToUnity("onProviderEnabled");
                    if (sLocationManager == null) {
                        return;
                    }
                    Location location = null;
                    try {
                        if (!checkLocationPermission(true))
                            return;
                        // When a provider comes back, its last known fix is reported at once with
                        // errType 0, if there is one.
                        location = sLocationManager.getLastKnownLocation(provider);
                    } catch (Exception e) {
                        logToUnity("[Error]DYLocationManager::onProviderEnabled:" + e.getMessage());
                    }
                    if (location == null) {
                        return;
                    }
                    long timeAt = location.getTime();
                    float timeToNow = (System.currentTimeMillis() - timeAt) / 1000.0f;
                    updateLocationCallback(1, (float) location.getLatitude(), (float) location.getLongitude(), timeToNow, 0);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    logToUnity("onStatusChanged");
                    // Only OUT_OF_SERVICE (errType 2) and TEMPORARILY_UNAVAILABLE (errType 0) send
                    // a message. AVAILABLE sends nothing.
                    switch (status) {
                        case LocationProvider.OUT_OF_SERVICE:
                            //GPS服务内停止
                            updateLocationCallback(0, 0, 0, 0, 2);
                            break;
                        case LocationProvider.TEMPORARILY_UNAVAILABLE:
                            //GPS暂停服务
                            updateLocationCallback(0, 0, 0, 0, 0);
                            break;
                    }
                }
            };
        }

        sStrProvider = TempStrProvider;
        // minTime arrives in seconds. For example, 1.5 becomes 1500 ms, and anything below a
        // millisecond is truncated.
        sMinTimeMilliSecs = (long) (minTime * 1000);
        sDistanceFilter = distance;

        try {
            // A cached fix is sent with errType 4 before live updates begin, so Unity can show a
            // position immediately.
            Location location = sLocationManager.getLastKnownLocation(sStrProvider);
            logToUnity("Get lastLocation");
            if (location != null) {
                long timeAt = location.getTime();
                float timeToNow = (System.currentTimeMillis() - timeAt) / 1000.0f;
                updateLocationCallback(1, (float) location.getLatitude(), (float) location.getLongitude(), timeToNow, 4);
            }

            // 设置监听器，自动更新的最小时间间隔(毫秒)或最小位移变化(米)
            // Updates arrive on the main looper, since Unity's thread has none.
            logToUnity("sStrProvider:" + sStrProvider);
            logToUnity(String.format("sMinTimeMilliSecs:%d", sMinTimeMilliSecs));
            logToUnity(String.format("sDistanceFilter:%f", sDistanceFilter));
            // Callbacks are delivered on the main looper rather than the caller's thread.
            sLocationManager.requestLocationUpdates(sStrProvider, sMinTimeMilliSecs, sDistanceFilter, sLocationListener, Looper.getMainLooper());
        } catch (Exception e) {
            logToUnity("[Error]DYLocationManager::startUpdateLocations:" + e.getMessage());
        }
    }

    /**
     * Clears both references, so a later onResume does nothing and the next start obtains the
     * manager and builds the listener again.
     */
    public static void stopUpdateLocations() {
        if (sLocationManager != null && sLocationListener != null) {
            try {
                sLocationManager.removeUpdates(sLocationListener);
            } catch (Exception e) {
                logToUnity("[Error]DYLocationManager::stopUpdateLocations:" + e.getMessage());
            }
            sLocationListener = null;
            sLocationManager = null;
        }
    }

    public static void logToUnity(String logStr) {
        Log.d(TAG, logStr);
        // Each log line is also forwarded to the AndroidLog method on the "LBSHelper" object in
        // Unity.
        UnityPlayer.UnitySendMessage("LBSHelper", "AndroidLog", logStr);
    }

    public static void gpsAuthorCallback(int data) {
        JSONObject jsonObject = new JSONObject();
        try {
            //author_code   1 未开启
            //              3 已开启
            jsonObject.put("author_code", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unity receives a JSON string such as {"author_code":1}.
        UnityPlayer.UnitySendMessage("LBSHelper", "AndroidAuthorCallback", jsonObject.toString());
    }

    /**
     * ret is 1 only for a real fix. Failures send zero coordinates, and errType tells Unity the
     * cause.
     */
    public static void updateLocationCallback(int ret, float latitude, float longitude, float timeToNow, int errType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ret", ret);//是否成功        ---0  失败，1。成功
            // Coordinates are passed as float, so they carry float precision.
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("timeToNow", timeToNow);
            //  0  默认
            //  2  GPS 信号丢失失败
            //  3  GPS 不可用
            //  4  AccuracyCache
            jsonObject.put("errType", errType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("LBSHelper", "AndroidUpdateCallback", jsonObject.toString());
    }
}
