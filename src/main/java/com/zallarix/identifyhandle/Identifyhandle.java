/*
 * Reports which bonded Bluetooth devices are connected, as an array of major device classes, gated
 * on BLUETOOTH_CONNECT on Android 12 and later. CheckIsHandle checks the permission and asks
 * PermissionManager for it when it is missing. A static flag, written both by that check and by
 * the permission callbacks, decides whether the scan runs. The scan reads connection state through
 * reflection on hidden adapter and device methods.
 */
package com.zallarix.identifyhandle;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.zallarix.permission.ICallBack;
import com.zallarix.permission.PermissionManager;

import java.lang.reflect.Method;
import java.util.Set;

public class Identifyhandle {
    /**
     * Kept across calls and read only on API 31+; granted callbacks set it and either kind of
     * denial clears it.
     */
    private static boolean hasBluetoothPermission=false;
    /**
     * Returns one slot per bonded device in iteration order. A connected device's slot holds its
     * major device class; others stay 0. On API 31+ it returns null until BLUETOOTH_CONNECT is
     * granted: a call without it asks for it, and a later call sees the grant. A device without
     * Bluetooth has no bonded devices, so it gets no slots.
     */
    public static  int[] CheckIsHandle(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if(PermissionManager.CheckPermission(Manifest.permission.BLUETOOTH_CONNECT)){
                hasBluetoothPermission = true;
            } else {
                SetBluetoothPermissionState();
            }
        }
        // Below API 31 the flag is never set, and the SDK test lets the call through.
        if(!hasBluetoothPermission&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            return null;
        }
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        if (bta == null) {
            return new int[0];
        }
        Set<BluetoothDevice> pairedDevices =bta.getBondedDevices();
        int index=0;
        Method connectionStateMethod;
        // Zero-filled, so when the adapter state is not STATE_CONNECTED every slot stays 0.
        int[] devices=new int[pairedDevices.size()];
        // Any reflection or cast failure is swallowed: slots filled before it keep their values
        // and the rest stay 0.
        try {
            connectionStateMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            connectionStateMethod.setAccessible(true);
            int state = (Integer) connectionStateMethod.invoke(bta, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                for (BluetoothDevice device : pairedDevices) {
                    // The index advances for every device, connected or not, so slot positions
                    // follow the set's iteration order.
                    Method isConnectedMethod= BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    isConnectedMethod.setAccessible(true);
                    boolean isConnected = (Boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if(device!=null && isConnected){
                        devices[index]=device.getBluetoothClass().getMajorDeviceClass();
                    }
                    index++;
                }
            }
        } catch (Exception e) {

        }
        return devices;

    }
    private static void SetBluetoothPermissionState(){
        String[] permissions=new String[]{Manifest.permission.BLUETOOTH_CONNECT};

        // The three callbacks only write the static flag; CheckIsHandle reads it and does not wait
        // for them.
        PermissionManager.RequestPermission(permissions, new ICallBack() {
            @Override
            public void PermissionDenied(String permission) {
                hasBluetoothPermission = false;
            }
            @Override
            public void PermissionDeniedAndDotAsk(String permission) {
                hasBluetoothPermission = false;
            }
            @Override
            public void PermissionGranted(String permission) {
                hasBluetoothPermission = true;
            }
        });

    }
}
