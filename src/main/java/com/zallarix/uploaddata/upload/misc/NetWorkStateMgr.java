/*
 * Tracks the current network type as a code (0 Wi-Fi, 1 mobile, 2 ethernet, -1 none) with a
 * matching name, and tells registered listeners when the code changes. The constructor obtains the
 * ConnectivityManager and registers for changes: through a NetworkCallback on API 21 and above,
 * otherwise through a CONNECTIVITY_CHANGE broadcast receiver. Both paths call refreshNetState,
 * which re-reads the state with updateNetState and calls onNetChanged(old, new) on every listener
 * when the code differs. The listener list and state updates share the instance lock. Static
 * helpers also report the active network type for any Context and the first non-loopback IPv4
 * address, as a string or as a packed long.
 */
package com.zallarix.uploaddata.upload.misc;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import lib.upload.core.util.Logger;



public class NetWorkStateMgr extends BroadcastReceiver {
    private Context context = null;
    private ConnectivityManager connectivityManager = null;
    /**
     * Stays -2 until the first refresh. Both update paths only ever write 0, 1, 2 or -1, so -2
     * never returns.
     */
    private int netType = -2;
    private String netTypeName = "None";
    private final List<NetStateListener> listeners = new ArrayList<NetStateListener>();
    /**
     * Created only on API 21 and above; registerReceiver uses it only on those versions.
     */
    private LollipopNetCallback networkCallback = null;
    /**
     * Makes registerReceiver run at most once per instance. It is set before registration is
     * attempted, so a registration that throws is not retried.
     */
    private boolean registered = false;


    /**
     * Registers right away but does not compute an initial state, so netType stays -2 until the
     * first callback or broadcast. If getSystemService throws, connectivityManager stays null: the
     * legacy update then reports none, and callback registration fails inside its own catch.
     */
    public NetWorkStateMgr(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new LollipopNetCallback();
        }
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            Logger.error("fail to create networkStateMgr");
        }
        registerReceiver();
    }

    /**
     * Checks ethernet first, then Wi-Fi, then mobile. For example, a network with both ethernet
     * and Wi-Fi transports returns 2. Returns -1 when there is no active or connected network, or
     * when it uses another transport, and -2 only for a null context.
     */
    public static int getCurrentNetType(Context context) {
        if (context == null) {
            Logger.error("check net state error,context is null");
            return -2;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Capabilities are used only from API 23. On API 21 and 22, updateNetStateApi21 still
            // comes here but takes the NetworkInfo branch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network net = cm.getActiveNetwork();

                if (net != null) {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(net);
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return 2;
                        }

                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return 0;
                        }

                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return 1;
                        }
                    }
                }
            } else {
                NetworkInfo activeNetInfo = null;
                try {
                    activeNetInfo = cm.getActiveNetworkInfo();
                } catch (Exception e) {
                    Logger.error("NetWorkStateMgr getCurrentNetWorkType ");
                }
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        return 2;
                    }
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return 0;
                    }
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return 1;
                    }
                }
            }
            return -1;
        }

    }

    /**
     * Never returns null. It gives an empty string when no IPv4 address is found or getHostAddress
     * returns null.
     */
    public static String getLocalIp() {
        String ip = "";
        InetAddress inetAddress = findLocalInet4Address();
        if (null == inetAddress) {
            ip = "";
        } else {
            ip = inetAddress.getHostAddress();
        }
        if (ip == null) {
            ip = "";
        }
        return ip;
    }

    public static long getLocalIpAsLong() {
        try {
            String localIp = getLocalIp();
            long ip = 0;
            StringTokenizer octets = new StringTokenizer(localIp, ".");
            ip = ip + (Long.parseLong(octets.nextToken()) << 24);
            ip = ip + (Long.parseLong(octets.nextToken()) << 16);
            ip = ip + (Long.parseLong(octets.nextToken()) << 8);
            ip = ip + Long.parseLong(octets.nextToken());
            return ip;
        } catch (Throwable e) {
            return 0L;
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface and address enumeration order. Any
     * exception is swallowed and gives null.
     */
    private static InetAddress findLocalInet4Address() {
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = (NetworkInterface) en.nextElement();
                for (Enumeration inet = nif.getInetAddresses(); inet.hasMoreElements(); ) {
                    InetAddress ip = (InetAddress) inet.nextElement();
                    if ((ip instanceof Inet4Address) && !ip.isLoopbackAddress()) {
                        return ip;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Synchronized on this, the same lock addListener and notifyListeners hold.
     */
    private synchronized void updateNetState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.updateNetStateApi21();
        } else {
            this.updateNetStateLegacy();
        }
    }

    /**
     * Copies the static result into the fields. Anything other than 0, 1 or 2, including -2 for a
     * null context, is stored as -1 with the name "None".
     */
    private synchronized void updateNetStateApi21() {
        int netType = getCurrentNetType(this.context);
        switch (netType) {
            case 0:
                this.netTypeName = "WIFI";
                this.netType = 0;
                break;
            case 1:
                this.netTypeName = "MOBILE";
                this.netType = 1;
                break;
            case 2:
                this.netTypeName = "ETHERNET";
                this.netType = 2;
                break;
            default:
                this.netTypeName = "None";
                this.netType = -1;
        }
    }

    private synchronized void updateNetStateLegacy() {
        NetworkInfo[] networkInfos = null;
        // For Wi-Fi and mobile, a held entry is replaced only while it is not connected, so the
        // first connected one sticks. For ethernet the last entry wins.
        networkInfos = (this.connectivityManager == null) ? null : this.connectivityManager.getAllNetworkInfo();
        if (networkInfos != null && networkInfos.length != 0) {
            int len = networkInfos.length;
            NetworkInfo wifiInfo = null;
            NetworkInfo gprsInfo = null;
            NetworkInfo pppoeInfo = null;

            NetworkInfo info;
            for (int i = 0; i < len; i++) {
                info = networkInfos[i];
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (wifiInfo == null || !wifiInfo.isConnected())
                        wifiInfo = info;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == 50) {
                    if (gprsInfo == null || !gprsInfo.isConnected())
                        gprsInfo = info;
                } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    pppoeInfo = info;
                }
            }

            // The priority is ethernet, then Wi-Fi, then mobile. For example, with both Wi-Fi and
            // mobile connected the result is WIFI with code 0.
            if (pppoeInfo != null && pppoeInfo.isConnected()) {
                this.netTypeName = "ETHERNET";
                this.netType = 2;
                return;
            }

            if (wifiInfo != null && wifiInfo.isConnected()) {
                this.netTypeName = "WIFI";
                this.netType = 0;
                return;
            }

            if (gprsInfo != null && gprsInfo.isConnected()) {
                this.netTypeName = "MOBILE";
                this.netType = 1;
                return;
            }
        }
        // Reached when there is no manager, the array is empty, or no kept entry is connected.
        this.netTypeName = "None";
        this.netType = -1;
    }

    /**
     * Called from refreshNetState without the lock held. It takes the lock so the list cannot
     * change during iteration, and each listener runs on the calling thread while the lock is
     * held.
     */
    private void notifyListeners(int oldNet) {
        synchronized (this) {
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                NetStateListener listener = (NetStateListener) iterator.next();
                listener.onNetChanged(oldNet, this.netType);
            }
        }
    }

    /**
     * The old values are captured before updating, and only a change of the code triggers
     * listeners. For example, going from WIFI (0) to MOBILE (1) calls onNetChanged(0, 1), while a
     * repeated 0 calls nothing.
     */
    private void refreshNetState() {
        String oldNetName = this.netTypeName;
        int oldNet = this.netType;
        this.updateNetState();
        Logger.info("curNetType: " + this.netTypeName + ", curNet: " + this.netType + ", oldNet: " + oldNet);
        if (oldNet != this.netType) {
            this.notifyListeners(oldNet);
            Logger.info("network change, " + oldNetName + " -> " + this.netType);
        }

    }

    /**
     * Reads the field without taking the lock.
     */
    public int getNetType() {
        return this.netType;
    }

    /**
     * A listener that is null or already present (by equals) is ignored. A new listener is called
     * at once with the current code as both old and new, for example (-2, -2) before the first
     * refresh.
     */
    public synchronized void addListener(NetStateListener listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
            listener.onNetChanged(this.getNetType(), this.getNetType());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.refreshNetState();
    }

    /**
     * Exceptions from registering the broadcast receiver are swallowed, leaving no change updates
     * on that path.
     */
    public void registerReceiver() {
        if (this.registered) {
            return;
        }
        Logger.info("NetWorkStateMgr, register network.");
        this.registered = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.networkCallback.registerCallback();
        } else {
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

            try {
                this.context.registerReceiver(this, filter);
            } catch (Exception e) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class LollipopNetCallback extends ConnectivityManager.NetworkCallback {
        public LollipopNetCallback() {
        }

        public void registerCallback() {
            try {
                // Asks for callbacks about networks with any of the three transports that
                // getCurrentNetType recognizes. A failed registration is swallowed.
                NetworkRequest request = (new NetworkRequest.Builder()).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .build();
                NetWorkStateMgr.this.connectivityManager.registerNetworkCallback(request, this);
            } catch (Exception e) {
            }

        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Logger.info("LOLIPOPNetworkChangeMgr, onAvailable, " + network);
            NetWorkStateMgr.this.refreshNetState();
        }

        /**
         * This and onLinkPropertiesChanged only call super, so capability or address changes alone
         * do not refresh the state.
         */
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            // Only logs; the state is refreshed when onLost follows.
            super.onLosing(network, maxMsToLive);
            Logger.info("LOLIPOPNetworkChangeMgr, onLosing, " + network + ", " + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Logger.info("LOLIPOPNetworkChangeMgr, onLost, " + network);
            // Like onAvailable, this re-reads the whole state, so listeners hear of a change and a
            // network that stays up keeps its type.
            NetWorkStateMgr.this.refreshNetState();
        }
    }
}
