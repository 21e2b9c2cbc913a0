/*
 * Reports network facts for NativeHelp as strings: the wlan0 MAC, the local IP from
 * NetWorkStateMgr, and a connection-type name.
 */
package com.zallarix.nativehelp;

import android.content.Context;

import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;

import java.net.NetworkInterface;

/**
 * Network facts for NativeHelp: Wi-Fi MAC, local IPv4 address and the connection type.
 */
public class NativeNet {

    /** The MAC of wlan0 as aa:bb:cc:dd:ee:ff, or "" where the system hides it (API 30+). */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing interface, a null address or any exception all give "".
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lowercase hex digits, with colons only between bytes; a
                // negative byte such as -1 prints as ff because Formatter adds 256 to negative
                // bytes.
                text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIPAddress(Context context) {
        return NetWorkStateMgr.getLocalIp();
    }

    /** WIFI, MOBILE, ETHERNET or None, as NetWorkStateMgr names them. */
    public static String getNetType(Context context) {
        // Maps codes 0, 1 and 2 to names; any other code gives "None".
        switch (NetWorkStateMgr.getCurrentNetType(context)) {
            case 0:
                return "WIFI";
            case 1:
                return "MOBILE";
            case 2:
                return "ETHERNET";
            default:
                return "None";
        }
    }
}
