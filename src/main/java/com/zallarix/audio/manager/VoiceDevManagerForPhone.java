/*
 * Routes phone call audio among four outputs, keyed by the strings "听筒", "扬声器", "耳机" and "蓝牙", and
 * reports each change through a caller-supplied callback. start() sets the audio mode, reports the
 * two built-in outputs as present, and requests a HEADSET profile proxy; when the proxy arrives,
 * the listener may start Bluetooth SCO. It then registers a receiver for wired-plug,
 * headset-connection and SCO broadcasts. Most route changes pass through switchDevice. That method
 * holds mSwitchLock, skips switches to the route already recorded in mConnectingDevName, and then
 * reports DEVICE_USE_IN. lunchCallBack keeps the list of present devices under mDeviceKeepLock,
 * and stop() tears down what start() set up.
 */
package com.zallarix.audio.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.zallarix.audio.manager.VoiceTypesDef.DEVICE_STATUS;
import com.zallarix.audio.manager.VoiceTypesDef.DEVICE_TYPE;
import com.zallarix.utils.permissions.PermissionsCallback;
import com.zallarix.utils.permissions.PermissionsRequester;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理手机设备切换的类
 */
public class VoiceDevManagerForPhone {
    private static final String TAG = "VoiceDevManagerForPhone";
    /**
     * Created on the first missing BLUETOOTH_CONNECT result, and only when the context is an
     * Activity; it is then reused, along with its result callback, for later requests.
     */
    private PermissionsRequester mPermissionsRequester;

    /**
     * The String passed to DeviceResult is the route key, or the connected device's name for
     * Bluetooth; every log line of the class goes out through PrintLog only.
     */
    public interface VoiceManagerCallBack {
        void DeviceResult(DEVICE_STATUS status, DEVICE_TYPE type, String dev_name);

        void PrintLog(String tag, String info);
    }

    private Context mContext = null;  //使用的上下文
    private VoiceManagerCallBack mVoiceManagerCallBack = null;  //外部回调
    private AudioManager mAudioManager = null;  //管理器
    private BluetoothProfile.ServiceListener mBTListener = null; //监控器
    private BluetoothDevice mBluetoothDevice = null;  //连接的蓝牙设备
    private BluetoothAdapter mBluetoothAdapter = null; //蓝牙连接
    private BluetoothHeadset mBluetoothHeadset = null; //蓝牙profile
    private AudioReceiver mAudioReceiver = null;      //广播接收者
    /**
     * Always one of the four route keys. switchDevice compares against it to skip redundant
     * switches, and getConnectingDevName maps "蓝牙" to the device's name.
     */
    private volatile String mConnectingDevName = "听筒";   //连接中的设备
    /**
     * Created lazily by lunchCallBack and guarded by mDeviceKeepLock. It holds resolved names
     * without duplicates, so a Bluetooth entry is the device's own name, not "蓝牙".
     */
    private ArrayList<String> mDevices = null;      //已连接的设备名称列表
    /**
     * Set by openBluetoothConnect and cleared by closeBluetoothConnect and by the SCO-disconnected
     * broadcast; switching to speaker, earpiece or headset stops SCO only while this is true.
     */
    private volatile boolean mIsStartBluetoothSco = false;  //是否以蓝牙进行音频控制
    /**
     * Set in start() when the adapter is enabled and on a STATE_CONNECTED broadcast, and cleared
     * on STATE_DISCONNECTED; switchToBluetooth opens SCO only while it is true.
     */
    private volatile boolean mIsBluetoothConnect = false;   //蓝牙连接
    /**
     * Lets the plug handler act once per plug-in and once per plug-out, even when the same
     * broadcast state repeats.
     */
    private volatile boolean mIsHeadsetConnect = false;     //耳机连接
    private final Object mSwitchLock = new Object();        //设备同步锁
    private final Object mDeviceKeepLock = new Object();     //设备同步锁
    /**
     * When true, the mode is never forced to MODE_IN_COMMUNICATION, start() may route to the
     * speaker, and the receiver's fallback route becomes "扬声器" instead of "听筒".
     */
    private boolean mIsSpeakerAuto = false;                 //扬声器是否自动播放
    /**
     * Counts calls to checkAndRefreashDevice so the first call can be ignored; it is never reset,
     * not even by stop().
     */
    private int mCheckDeviceNum = 0;
    /**
     * 客户端提供上下文和外部事件回调
     *
     * @param context              上下文
     * @param isSpeakerAuto     扬声器是否自动播放
     * @param voiceManagerCallBack 外部回调
     */
    public VoiceDevManagerForPhone(Context context, boolean isSpeakerAuto, VoiceManagerCallBack voiceManagerCallBack) {
        mContext = context;
        mVoiceManagerCallBack = voiceManagerCallBack;
        mIsSpeakerAuto = isSpeakerAuto;

        // Without a context, mAudioManager stays null, and every audio step below is skipped on
        // that null check.
        if (mContext != null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        Log_I(TAG, "VoiceDevManagerForPhone start a new object,isSpeaker:" + mIsSpeakerAuto);
    }

    /**
     * 打印日志
     *
     * @param tag   日志前缀
     * @param state 日志内容
     */
    private void Log_I(String tag, String state) {
        // Log lines are dropped when no callback was given.
        if (mVoiceManagerCallBack != null) {
            mVoiceManagerCallBack.PrintLog(tag, state);
        }
    }

    /**
     * 检查并返回蓝牙适配器
     *
     * @param mContext 上下文
     * @return 适配器
     */
    private BluetoothAdapter GetAdapter(Context mContext) {
        // The permission check reads the field, while the service lookup uses the parameter;
        // start() passes the field, so both refer to the same context. A denied BLUETOOTH
        // permission under an Activity returns null, which leaves Bluetooth unused until the next
        // start().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.mContext instanceof Activity) {
                if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.BLUETOOTH) < 0) {
                    return null;
                }
            }
        }

        if (mContext != null) {
            BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager != null) {
                Log_I(TAG, "VoiceDevManagerForPhone getAdapter");

                return mBluetoothManager.getAdapter();
            }
        }

        return null;
    }

    /**
     * 获取蓝牙设备信息
     *
     * @return 蓝牙设备对象
     */
    private BluetoothDevice GetBlueToothDeviceInfo() {
        // The proxy stays null until MyBlueServiceListener.onServiceConnected stores it, and again
        // after a disconnect or stop().
        if (mBluetoothHeadset == null) {
            Log_I(TAG, "ERROR VoiceDevManagerForPhone BluetoothHeadset is NULL");
            return null;
        }

        // Returns the first connected device whose name is non-null and does not contain "watch"
        // in any case. For example, "My Watch" is skipped and "Buds" is returned, with its battery
        // level logged as a side effect.
        List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
        if (devices != null && devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                if (device != null) {
                    String deviceName = device.getName();
                    if (deviceName != null && !deviceName.toLowerCase().contains("watch")) {
                        getBluetoothElectric(device);
                        return device;
                    } else {
                        Log_I(TAG, "VoiceDevManagerForPhone is a watch device or null name");
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取系统当前模式
     *
     * @return 模式类型
     */
    @SuppressLint("WrongConstant")
    private int getModeType() {
        // Returns the raw AudioManager mode, or -1 without a manager; the value serves logging
        // only, since start() ignores it.
        int mode_type = -1;
        if (mAudioManager != null) {
            mode_type = mAudioManager.getMode();
            switch (mode_type) {
                case AudioManager.MODE_NORMAL:
                    Log_I(TAG, "VoiceDevManagerForPhone GetModeType is MODE_NORMAL");
                    break;
                case AudioManager.MODE_IN_COMMUNICATION:
                    Log_I(TAG, "VoiceDevManagerForPhone GetModeType is MODE_IN_COMMUNICATION");
                    break;
                case AudioManager.MODE_IN_CALL:
                    Log_I(TAG, "VoiceDevManagerForPhone GetModeType is MODE_IN_CALL");
                    break;
                default:
                    Log_I(TAG, "VoiceDevManagerForPhone GetModeType is other mode");
                    break;
            }
        }

        return mode_type;
    }

    /**
     * 判断蓝牙设备是否连接
     *
     * @return 是否连接
     */
    private boolean isConnectBluetooth() {
        if (mBluetoothAdapter == null) {
            Log_I(TAG, "VoiceDevManagerForPhone isConnectBluetooth: mBluetoothAdapter is null");
            return false;
        }

        // Either profile counts, so a device connected only for A2DP media also makes this true.
        // start() then leaves the speaker untouched, and the SCO-disconnect handler treats
        // Bluetooth as still present.
        int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        if (headset == BluetoothHeadset.STATE_CONNECTED || a2dp == BluetoothHeadset.STATE_CONNECTED) {
            Log_I(TAG, "VoiceDevManagerForPhone isConnectBluetooth: bluetooth is connected");
            return true;
        }

        return false;
    }

    /**
     * 判断耳机是否连接
     *
     * @return 是否连接
     */
    private boolean isConnectHeadset() {
        if (mAudioManager == null) {
            Log_I(TAG, "VoiceDevManagerForPhone isConnectHeadset: mAudioManager is null");
            return false;
        }

        // From M on, the first wired headset, wired headphones or any USB audio device counts as a
        // headset, so a USB sound device also stops start() from forcing the speaker.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return mAudioManager.isWiredHeadsetOn();
        } else {
            final AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (int i = 0; i < devices.length; i++) {
                final int type = devices[i].getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    Log_I(TAG, "VoiceDevManagerForPhone isConnectHeadset: found wired headset");
                    return true;
                } else if (type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                    Log_I(TAG, "VoiceDevManagerForPhone isConnectHeadset: found USB audio device");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 判断当前手机是否是IQOO系列，IQOO系列需要执行专属的开启蓝牙连接命令
     *
     * @return 是否是IQOO系列
     */
    private boolean isIQOO() {
        // Plain substring match on the model string. For example, a model "V2031A" matches through
        // "V2", which then adds the voice-recognition calls around SCO.
        return android.os.Build.MODEL.contains("V18") || android.os.Build.MODEL.contains("V19") || android.os.Build.MODEL.contains("V2");
    }

    /**
     * 获取蓝牙设备电量
     *
     * @param device 蓝牙设备
     */
    private void getBluetoothElectric(BluetoothDevice device) {
        if (device == null) {
            Log_I(TAG, "ERROR VoiceDevManagerForPhone getBluetoothElectric Failed");
            return;
        }

        try {
            // Both methods are looked up by reflection. Any failure, such as a missing method,
            // denied access or a bad cast, lands in the catch and is only logged, so this method
            // never throws and never changes state.
            Method getBatteryLevel = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel");
            getBatteryLevel.setAccessible(true);

            Method getIsConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
            getIsConnected.setAccessible(true);

            boolean isConnected = (boolean) getIsConnected.invoke(device);
            int batteryLevel = (int) getBatteryLevel.invoke(device);
            // A level of 0 or below, or a device not reported as connected, logs the "not found"
            // line even though a device was passed in.
            if (batteryLevel > 0 && isConnected) {
                Log_I(TAG, "VoiceDevManagerForPhone " + device.getName() + " Open   电量:  " + batteryLevel);
            } else {
                Log_I(TAG, "VoiceDevManagerForPhone No Connected Bluetooth Devices Found");
            }

        } catch (Exception ex) {
            Log_I(TAG, "ERROR VoiceDevManagerForPhone getBluetoothElectric Failed");
            ex.printStackTrace();
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerAudioReceiver() {
        // The receiver object is kept across start() calls until unregisterAudioReceiver clears
        // it.
        if (mAudioReceiver == null) {
            mAudioReceiver = new AudioReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);                     //耳机插入和拔出
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);  //蓝牙设备连接状态改变
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);       //蓝牙音频状态改变
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);    //蓝牙SCO音频状态改变

        if (mContext != null) {
            // With a null context, the receiver is created but never registered, so no broadcasts
            // drive route changes.
            mContext.registerReceiver(mAudioReceiver, intentFilter);
        }
        Log_I(TAG, "VoiceDevManagerForPhone register receiver");
    }

    /**
     * 注销广播接收者
     */
    private void unregisterAudioReceiver() {
        // Any exception from unregistering is only logged. The field is cleared in finally, so the
        // next start() builds a new receiver and its fallback route is read again from
        // mIsSpeakerAuto.
        if (mAudioReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(mAudioReceiver);
            } catch (Exception ex) {
                Log_I(TAG, ex.toString());
            } finally {
                mAudioReceiver = null;
                Log_I(TAG, "VoiceDevManagerForPhone unregisterAudioReceiver");
            }
        }
    }

    /**
     * 切换到听筒
     */
    private void switchToEarphone() {
        // Earpiece routing is the initial state itself: speaker off, SCO stopped, and
        // communication mode unless speaker-auto is set.
        switchToInitial();
        mConnectingDevName = "听筒";

        Log_I(TAG, "VoiceDevManagerForPhone is had switch to earphone");
    }

    /**
     * 切换到扬声器
     */
    private void switchToSpeaker() {
        // Unlike the other routes, speaker does not go through switchToInitial, so the audio mode
        // is left as it is; only a running SCO link is stopped before the speaker is enabled.
        if (mIsStartBluetoothSco) {  //如果开始了蓝牙sco：
            closeBluetoothConnect(); //关闭蓝牙连接
        }
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(true); //扬声器工作
            Log_I(TAG, "VoiceDevManagerForPhone is had switch to speaker,and true state is " + mAudioManager.isSpeakerphoneOn());
        }
        mConnectingDevName = "扬声器";         //更改当前连接设备名称为扬声器
    }

    /**
     * 切换到耳机
     */
    private void switchToHeadset() {
        // Performs exactly the same AudioManager steps as the earpiece switch; only the recorded
        // route name differs.
        switchToInitial();
        mConnectingDevName = "耳机";

        Log_I(TAG, "VoiceDevManagerForPhone is had switch to headset");
    }

    /**
     * 切换到蓝牙
     */
    private void switchToBluetooth() {
        // Does nothing when the adapter is missing or disabled. Otherwise the speaker is turned
        // off first, and "蓝牙" is recorded only when openBluetoothConnect returns true, so a failed
        // open keeps the previous name while the speaker is already off.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mAudioManager != null) {
                mAudioManager.setSpeakerphoneOn(false); //关闭扬声器
            }

            if (mIsBluetoothConnect && mBluetoothHeadset != null) { //如果蓝牙设备连接了：
                if (openBluetoothConnect()) {  //开启蓝牙连接
                    mConnectingDevName = "蓝牙";    //更改当前连接设备名称为蓝牙
                }
            }

            Log_I(TAG, "VoiceDevManagerForPhone is had switch to bluetooth");
        }
    }

    /**
     * 切换到初始状态
     */
    private void switchToInitial() {
        if (mAudioManager != null) {
            if (mAudioManager.isSpeakerphoneOn()) {  //如果当前扬声器是打开状态：
                mAudioManager.setSpeakerphoneOn(false); //关闭扬声器，扬声器是音频输出专属的方式
            }

            if (mIsStartBluetoothSco) { //如果开始了蓝牙sco：
                closeBluetoothConnect();//关闭蓝牙连接
            }

            // Speaker-auto sessions keep whatever mode is current.
            if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION && !mIsSpeakerAuto) { //不为MODE_IN_COMMUNICATION的情况下
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);          //重置为MODE_IN_COMMUNICATION
            }
        }
    }

    /**
     * 开启蓝牙连接
     *
     * @return 是否开启成功
     */
    private synchronized boolean openBluetoothConnect() {
        // Locks on the instance, which is a separate lock from mSwitchLock. The flag is set before
        // SCO starts, so the SCO-disconnected broadcast handler sees SCO as requested by this
        // class.
        if (mAudioManager == null) {
            return false;
        }

        mIsStartBluetoothSco = true;                              //是否开始了蓝牙sco
        Log_I(TAG, "VoiceDevManagerForPhone change sound to bluetooth by setBluetoothScoOn");
        mAudioManager.startBluetoothSco();                        //开启蓝牙sco
        mAudioManager.setBluetoothScoOn(true);                    //设置音频输出至sco

        if (isIQOO()) {
            Log_I(TAG, "VoiceDevManagerForPhone change sound to bluetooth by startVoiceRecognition");
            // On matching models, a missing device or proxy returns false after SCO has already
            // been started and the flag left true.
            if (mBluetoothDevice == null || mBluetoothHeadset == null) {
                return false;
            }
            mBluetoothHeadset.startVoiceRecognition(mBluetoothDevice); //开启语音识别（IQOO专属）
        }
        Log_I(TAG, "VoiceDevManagerForPhone isBluetoothScoOn " + mAudioManager.isBluetoothScoOn());

        return true;
    }

    /**
     * 关闭蓝牙连接
     */
    private synchronized void closeBluetoothConnect() {
        // The flag is cleared first, so a later SCO-disconnected broadcast does not fall back
        // again; on matching models, voice recognition is stopped before SCO is torn down.
        mIsStartBluetoothSco = false;                           //关闭音频sco蓝牙连接
        if (isIQOO()) {
            Log_I(TAG, "VoiceDevManagerForPhone start DisconnectBluetoothHeadset by stopVoiceRecognition ");
            if (mBluetoothDevice != null && mBluetoothHeadset != null) {
                mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice); //停止语音识别（IQOO专属）
            }
        }

        if (mAudioManager != null) {
            mAudioManager.setBluetoothScoOn(false);             //关闭蓝牙声音输出
            mAudioManager.stopBluetoothSco();                   //停止蓝牙sco
            Log_I(TAG, "VoiceDevManagerForPhone start DisconnectBluetoothHeadset by stopBluetoothSco ");
        }
    }

    /**
     * 检测并刷新设备
     */
    public void checkAndRefreashDevice(){
        // The first call only counts. From the second call on, if the recorded route is the
        // speaker but the speakerphone is off, the speaker is switched on again directly,
        // bypassing switchDevice and its callback.
        mCheckDeviceNum++;
        if(mCheckDeviceNum>1){
            Log_I(TAG, "VoiceDevManagerForPhone checkAndRefreashDevice!");
            if(mAudioManager != null && mConnectingDevName != null){
                if(mConnectingDevName.equals("扬声器") && !mAudioManager.isSpeakerphoneOn()){
                    switchToSpeaker();
                }
            }
        }
    }

    /**
     * 切换连接设备
     *
     * @param devName 当前连接设备
     */
    public void switchDevice(String devName) {
        // A null or empty name is ignored and reports nothing.
        if (devName == null || devName.isEmpty()) {
            return;
        }

        // Any name other than the three built-in keys, including "蓝牙" or a device name, takes the
        // Bluetooth branch.
        switch (devName) {
            case "听筒":
                synchronized (mSwitchLock) {
                    if (!mConnectingDevName.equals("听筒")) {
                        switchToEarphone();
                    }
                }
                break;
            case "扬声器":
                synchronized (mSwitchLock) {
                    if (!mConnectingDevName.equals("扬声器")) {
                        switchToSpeaker();
                    }
                }
                break;
            case "耳机":
                synchronized (mSwitchLock) {
                    if (!mConnectingDevName.equals("耳机")) {
                        switchToHeadset();
                    }
                }
                break;
            default:
                synchronized (mSwitchLock) {
                    // Bluetooth is skipped only while "蓝牙" is recorded and SCO is still running,
                    // so after SCO drops, the same request opens it again.
                    if (!(mConnectingDevName.equals("蓝牙") && mIsStartBluetoothSco)) {
                        switchToBluetooth();
                    }
                }
                break;
        }
        // Runs after every non-empty request, even a skipped one, and reports the recorded route
        // rather than the requested one. For example, requesting Bluetooth with the adapter off
        // reports the previous route again.
        deviceUseInCallback(mConnectingDevName);
        Log_I(TAG, "VoiceDevManagerForPhone switchDevice:" + devName + " successfully");
    }

    /**
     * 设备使用中回调
     *
     * @param devName 设备类型
     */
    private void deviceUseInCallback(String devName) {
        if (devName == null || mVoiceManagerCallBack == null) {
            return;
        }
        // For Bluetooth, the reported name is the device's name, or "unknown" when none is known;
        // unlike lunchCallBack, a null name from the device is passed through as is.
        String bluetoothName = devName;
        if (bluetoothName.equals("蓝牙")) {
            if (mBluetoothDevice == null) {
                bluetoothName = "unknown";
            } else {
                bluetoothName = mBluetoothDevice.getName();
            }
        }

        switch (devName) {
            case "听筒":
                mVoiceManagerCallBack.DeviceResult(DEVICE_STATUS.DEVICE_USE_IN, DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER, bluetoothName);
                break;
            case "扬声器":
                mVoiceManagerCallBack.DeviceResult(DEVICE_STATUS.DEVICE_USE_IN, DEVICE_TYPE.DEVICE_BUILTIN_SPEAKER, bluetoothName);
                break;
            case "耳机":
                mVoiceManagerCallBack.DeviceResult(DEVICE_STATUS.DEVICE_USE_IN, DEVICE_TYPE.DEVICE_HEADSET, bluetoothName);
                break;
            case "蓝牙":
                mVoiceManagerCallBack.DeviceResult(DEVICE_STATUS.DEVICE_USE_IN, DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, bluetoothName);
                break;
            default:
        }
    }

    /**
     * 回调设备状态
     *
     * @param plugIn  是否插入
     * @param devName 设备类型
     */
    private void lunchCallBack(boolean plugIn, String devName) {
        // devName must be one of the route keys and non-null. The list stores the resolved name:
        // plugging a headset adds "耳机", while connecting a device named "Buds" adds "Buds".
        String bluetoothName = devName;
        if (bluetoothName.equals("蓝牙")) {
            if (mBluetoothDevice == null) {
                bluetoothName = "unknown";
            } else {
                bluetoothName = mBluetoothDevice.getName();
            }
        }
        if (bluetoothName == null) {
            bluetoothName = "unknown";
        }

        // The device list changes only when a callback exists, so without one, getConnectedSize
        // stays 0.
        if (mVoiceManagerCallBack != null) {
            synchronized (mDeviceKeepLock) {
                if (plugIn) {
                    if (mDevices == null) {
                        mDevices = new ArrayList<>();
                    }
                    if (!mDevices.contains(bluetoothName)) {
                        mDevices.add(bluetoothName);
                    }
                } else {
                    // Plug-out removes only the first entry equal to the resolved name. Bluetooth
                    // removal works because STATE_DISCONNECTED leaves mBluetoothDevice set, so the
                    // same device name resolves again.
                    if (mDevices != null) {
                        for (int i = 0; i < mDevices.size(); i++) {
                            if (mDevices.get(i) != null && mDevices.get(i).equals(bluetoothName)) {
                                mDevices.remove(i);
                                break;
                            }
                        }
                    }
                }
            }

            switch (devName) {
                case "听筒":
                    mVoiceManagerCallBack.DeviceResult(plugIn ? DEVICE_STATUS.DEVICE_PLUG_IN : DEVICE_STATUS.DEVICE_PLUG_OUT, DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER, bluetoothName);
                    break;
                case "扬声器":
                    mVoiceManagerCallBack.DeviceResult(plugIn ? DEVICE_STATUS.DEVICE_PLUG_IN : DEVICE_STATUS.DEVICE_PLUG_OUT, DEVICE_TYPE.DEVICE_BUILTIN_SPEAKER, bluetoothName);
                    break;
                case "耳机":
                    mVoiceManagerCallBack.DeviceResult(plugIn ? DEVICE_STATUS.DEVICE_PLUG_IN : DEVICE_STATUS.DEVICE_PLUG_OUT, DEVICE_TYPE.DEVICE_HEADSET, bluetoothName);
                    break;
                case "蓝牙":
                    mVoiceManagerCallBack.DeviceResult(plugIn ? DEVICE_STATUS.DEVICE_PLUG_IN : DEVICE_STATUS.DEVICE_PLUG_OUT, DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, bluetoothName);
                    break;
                default:
            }
        }
    }

    /**
     * 获取当前连接设备
     *
     * @return 连接设备名称
     */
    public String getConnectedDevName() {
        // Joins the names with commas. For example, ["听筒","扬声器","Buds"] gives "听筒,扬声器,Buds", and
        // an empty or never-created list gives "".
        StringBuilder devices = new StringBuilder();
        synchronized (mDeviceKeepLock) {
            if (mDevices != null) {
                for (int i = 0; i < mDevices.size(); i++) {
                    if (mDevices.get(i) != null) {
                        if (i == mDevices.size() - 1) {
                            devices.append(mDevices.get(i));
                        } else {
                            devices.append(mDevices.get(i));
                            devices.append(",");
                        }
                    }
                }
            }
        }
        return devices.toString();
    }

    /**
     * 获取当前连接设备数量
     *
     * @return 连接设备数量
     */
    public int getConnectedSize() {
        // Returns 0 when no device has ever been reported.
        synchronized (mDeviceKeepLock) {
            if (mDevices != null) {
                return mDevices.size();
            }
        }
        return 0;
    }

    /**
     * 获取当前正在连接的设备名称
     *
     * @return 正在连接的设备
     */
    public String getConnectingDevName() {
        // Bluetooth is reported by device name, or "unknown" when no device has been chosen yet.
        if (mConnectingDevName.equals("蓝牙")) {
            return mBluetoothDevice == null ? "unknown" : mBluetoothDevice.getName();
        }
        return mConnectingDevName;
    }

    /**
     * 开始
     */
    public void start() {
        // Runs in order: audio mode, built-in devices reported, Bluetooth proxy requested,
        // speaker-auto routing, and finally the receiver. Broadcasts therefore reach a receiver
        // only after the adapter and the listener fields are set.
        if (mAudioManager != null) {
            if (!mIsSpeakerAuto) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }
        getModeType();

        // The built-in earpiece and speaker are always reported as present, even before any route
        // is chosen.
        lunchCallBack(true, "听筒");
        lunchCallBack(true, "扬声器");

        // 获取默认的蓝牙适配器
        {
            // The proxy is requested only for an enabled adapter. It arrives asynchronously in
            // MyBlueServiceListener, which may switch to Bluetooth after start() has returned.
            mBTListener = new MyBlueServiceListener();
            mBluetoothAdapter = GetAdapter(mContext);
            if (mBluetoothAdapter != null) { //如果适配器存在，并打开的话
                if (mBluetoothAdapter.isEnabled()) {
                    mIsBluetoothConnect = true; //表示可以连接蓝牙
                    if (mBluetoothHeadset == null) {
                        mBluetoothAdapter.getProfileProxy(mContext, mBTListener, BluetoothHeadset.HEADSET); //获取蓝牙连接者
                    }
                    Log_I(TAG, "VoiceDevManagerForPhone start change profile to HEADSET");
                }
            }
        }

        // With no Bluetooth and no wired or USB device, the speaker is switched on. Otherwise
        // "扬声器" is only recorded without changing audio, so a later switchDevice("扬声器") is skipped
        // as already current.
        if (mIsSpeakerAuto) {
            if (!isConnectBluetooth() && !isConnectHeadset()) {
                switchDevice("扬声器");
            } else {
                Log_I(TAG, "VoiceDevManagerForPhone already connect Headset or Bluetooth.");
                mConnectingDevName = "扬声器";
            }
            Log_I(TAG, "VoiceDevManagerForPhone switch speaker auto.");
        }

        registerAudioReceiver();
    }

    /**
     * 停止
     */
    public void stop() {
        // The receiver is removed before the route is reset, so broadcasts no longer drive
        // switchDevice during teardown.
        unregisterAudioReceiver();

        switchToInitial();

        // Only logs the battery level of the last chosen device; it changes no state.
        getBluetoothElectric(mBluetoothDevice);

        {
            if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
                mBluetoothAdapter.closeProfileProxy(BluetoothHeadset.HEADSET, mBluetoothHeadset);
                Log_I(TAG, "VoiceDevManagerForPhone STATE_DISCONNECTED closeProfileProxy");
            }
        }
        if (mAudioManager != null) {
            // Ends in MODE_NORMAL, even though switchToInitial may have just set communication
            // mode.
            mAudioManager.setMode(AudioManager.MODE_NORMAL); //恢复到正常状态
        }

        // These are cleared so the next start() fetches a new adapter and proxy. mDevices,
        // mConnectingDevName, mCheckDeviceNum and the headset and SCO flags keep their values.
        mBTListener = null;
        mBluetoothDevice = null;
        mBluetoothAdapter = null;
        mBluetoothHeadset = null;

        Log_I(TAG, "VoiceDevManagerForPhone stop!");
    }

    /**
     * 蓝牙头戴设备服务监听
     */
    private class MyBlueServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Only the HEADSET profile is handled; the proxy is stored before any permission
            // check, so stop() can close it in every case.
            if (profile == BluetoothProfile.HEADSET) { //如果profile为HEADSET的情况下：
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                // Below Android 12 no runtime permission is needed for headset access. From
                // Android 12 on, BLUETOOTH_CONNECT must be granted first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    Log_I(TAG, "VoiceDevManagerForPhone onServiceConnected: is blow android 12");
                    StartBluetoothSco();
                } else {
                    if(mContext != null) {
                        int ret = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT);
                        if(ret == PackageManager.PERMISSION_GRANTED){
                            Log_I(TAG, "VoiceDevManagerForPhone onServiceConnected: is android 12 already have BLUETOOTH_CONNECT permission");
                            StartBluetoothSco();
                            return;
                        }else{
                            Log_I(TAG, "VoiceDevManagerForPhone onServiceConnected: is android 12 already not have BLUETOOTH_CONNECT permission " + ret);
                        }
                    }
                    // A missing permission can be requested only from an Activity. Otherwise
                    // Bluetooth is not started until a later proxy connection finds the permission
                    // granted.
                    if(mContext != null && mContext instanceof Activity) {
                        if(mPermissionsRequester == null){
                            mPermissionsRequester = new PermissionsRequester((Activity)mContext, new PermissionsCallback() {
                                @Override
                                public void onRequestPermissionsResult(String[] permissions, boolean[] granted,
                                                                       boolean[] showRationale) {
                                    for (int i = 0; i < permissions.length; i++) {
                                        Log_I(TAG, "VoiceDevManagerForPhone onRequestPermissionsResult, the permissions is " + permissions[i] + "the results is " + granted[i]);
                                    }
                                    // Only BLUETOOTH_CONNECT decides whether SCO starts; the
                                    // per-permission loop just logs the results.
                                    if (mPermissionsRequester.isPermissionGranted("android.permission.BLUETOOTH_CONNECT")) {
                                        Log_I(TAG, "VoiceDevManagerForPhone onRequestPermissionsResult, start to startbluetooth()");
                                        StartBluetoothSco();
                                    }
                                }
                            });
                        }
                        mPermissionsRequester.requestPermissions(
                                Manifest.permission.BLUETOOTH_CONNECT);
                    }else{
                        Log_I(TAG, "VoiceDevManagerForPhone onServiceConnected: context is null or error come from acrivty");
                    }
                }
            }
        }

        private void StartBluetoothSco() {
            // The chosen device is the first connected, non-watch headset, or null when there is
            // none.
            mBluetoothDevice = GetBlueToothDeviceInfo();
            if (mBluetoothDevice == null) {
                Log_I(TAG, "VoiceDevManagerForPhone StartBluetoothSco: mBluetoothDevice is null ,so cound not connect to sco");
                // Closing and dropping the proxy makes the next STATE_CONNECTED broadcast request a
                // new proxy and try again.
                if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
                    mBluetoothAdapter.closeProfileProxy(BluetoothHeadset.HEADSET, mBluetoothHeadset);
                }
                mBluetoothHeadset = null;
            } else {
                // The switch is skipped while SCO is already running; the device is still reported
                // as plugged in, and the name check in lunchCallBack keeps the list free of
                // duplicates.
                if (!mIsStartBluetoothSco) {
                    switchDevice("蓝牙");
                }
                lunchCallBack(true,"蓝牙");
            }
            Log_I(TAG, "VoiceDevManagerForPhone ServiceListener BluetoothProfile headset connected");
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                // With the proxy gone, the next STATE_CONNECTED broadcast requests a new one
                // instead of switching directly.
                mBluetoothHeadset = null;
                Log_I(TAG, "VoiceDevManagerForPhone ServiceListener BluetoothProfile headset disconnected");
            }
        }
    }

    /**
     * 音频广播监听
     */
    private class AudioReceiver extends BroadcastReceiver {
        /**
         * The fallback route for headset plug-out, Bluetooth disconnect and SCO loss. It is
         * assigned only here, from mIsSpeakerAuto when the receiver is created.
         */
        private String tLastConnectDevices = mIsSpeakerAuto ? "扬声器" : "听筒";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case Intent.ACTION_HEADSET_PLUG: {
                    // State 1 is plug-in and 0 is plug-out; any other value is ignored. Because
                    // the flag gates both paths, a repeated broadcast of the same state does
                    // nothing.
                    if (intent.hasExtra("state")) {
                        int state = intent.getIntExtra("state", -1);
                        if (state == 1) {
                            Log_I(TAG, "VoiceDevManagerForPhone HEADSET Plug in!");
                            if (!mIsHeadsetConnect) {
                                switchDevice("耳机");
                                mIsHeadsetConnect = true;
                                lunchCallBack(true, "耳机");

                                Log_I(TAG, "VoiceDevManagerForPhone HEADSET Plug in and switch to 耳机");
                            }
                        } else if (state == 0) {
                            Log_I(TAG, "VoiceDevManagerForPhone HEADSET Plug out!");

                            if (mIsHeadsetConnect) {
                                // Plug-out returns to the fallback route, not to the route used
                                // before plug-in. For example, a session that was on Bluetooth
                                // goes to the earpiece when speaker-auto is off.
                                switchDevice(tLastConnectDevices);
                                mIsHeadsetConnect = false;
                                lunchCallBack(false, "耳机");

                                Log_I(TAG, "VoiceDevManagerForPhone HEADSET Plug out and switch to " + tLastConnectDevices);
                            }
                        }
                    }
                    break;
                }
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    switch (state) {
                        case BluetoothHeadset.STATE_CONNECTING:
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth STATE_CONNECTING");
                            break;
                        case BluetoothHeadset.STATE_CONNECTED:
                            // Acts only between start() and stop(), while mBTListener is set.
                            // Without a proxy, one is requested and the listener switches later;
                            // with a proxy, Bluetooth is switched to immediately.
                            mIsBluetoothConnect = true;
                            if (mBTListener != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                if (mBluetoothHeadset == null) {
                                    mBluetoothAdapter.getProfileProxy(mContext, mBTListener, BluetoothHeadset.HEADSET); //获取蓝牙连接者
                                } else {
                                    Log_I(TAG, "VoiceDevManagerForPhone bluetooth pick of, so switch to bluetooth");
                                    switchDevice("蓝牙");
                                }
                                Log_I(TAG, "VoiceDevManagerForPhone change profile to HEADSET");
                            }
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth STATE_CONNECTED connected");
                            break;
                        case BluetoothHeadset.STATE_DISCONNECTING:
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth STATE_DISCONNECTING disconnecting");
                            break;
                        case BluetoothHeadset.STATE_DISCONNECTED:
                            // The proxy is closed and dropped, but mBluetoothDevice is kept, so
                            // lunchCallBack resolves and removes the same name. The switch to the
                            // fallback happens even when Bluetooth was not the current route.
                            mIsBluetoothConnect = false;
                            if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
                                mBluetoothAdapter.closeProfileProxy(BluetoothHeadset.HEADSET, mBluetoothHeadset);
                                mBluetoothHeadset = null;
                                Log_I(TAG, "VoiceDevManagerForPhone STATE_DISCONNECTED closeProfileProxy");
                            }
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth STATE_DISCONNECTED disconnected");
                            switchDevice(tLastConnectDevices);
                            lunchCallBack(false, "蓝牙");
                            break;
                        default:
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth default state:" + state);
                            break;
                    }
                    break;
                }
                case BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    switch (state) {
                        case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth device pick off!");
                            break;
                        case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth device pick up!");
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED: {
                    int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    switch (state) {
                        case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth SCO_AUDIO_STATE_CONNECTING");
                            break;
                        case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth SCO_AUDIO_STATE_CONNECTED");
                            break;
                        case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                            // Falls back only when a device is still connected, this class started
                            // SCO, and SCO routing is now off, meaning the SCO link dropped while
                            // the device stayed. A disconnect that follows closeBluetoothConnect
                            // finds the flag already false.
                            if (isConnectBluetooth() && mIsStartBluetoothSco && (mAudioManager != null && !mAudioManager.isBluetoothScoOn())) { //如果是蓝牙头戴设备断掉的情况下：
                                switchDevice(tLastConnectDevices);
                                Log_I(TAG, "VoiceDevManagerForPhone bluetooth pick off, so switch to lastConnectDevice: " + tLastConnectDevices);
                            }
                            // Cleared in every case, so the next Bluetooth request or connection
                            // opens SCO again.
                            mIsStartBluetoothSco = false;
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth SCO_AUDIO_STATE_DISCONNECTED");
                            break;
                        default:
                            Log_I(TAG, "VoiceDevManagerForPhone bluetooth sco default state:" + state);
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
