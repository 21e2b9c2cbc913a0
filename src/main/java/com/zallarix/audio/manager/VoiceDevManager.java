/*
 * Routes call audio on Android between the built-in receiver ("听筒"), the speaker ("扬声器"), a wired
 * headset ("耳机") and Bluetooth headsets carried over SCO. It keeps a list of available device
 * names and reports plug-in and plug-out events to an optional VoiceDevResult listener. start()
 * lists the built-in devices, applies the initial route, requests the Bluetooth headset profile
 * proxy and registers a broadcast receiver. After that, headset-plug, Bluetooth connection,
 * Bluetooth audio and SCO broadcasts, together with the proxy's service callbacks, drive the
 * routing and the list. switchDevice lets the caller choose a route by name. stop() restores the
 * audio mode captured in the constructor and releases SCO, the proxy and the list.
 */
package com.zallarix.audio.manager;

import android.Manifest;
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
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.util.Logger2;

import com.zallarix.audio.manager.VoiceTypesDef.DEVICE_STATUS;
import com.zallarix.audio.manager.VoiceTypesDef.DEVICE_TYPE;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

/**
 * 音频设备管理：可以手动切换设备
 */
@Deprecated
public class VoiceDevManager{

	
	private final String TAG = "ALLTAG";
	private Context mContext = null;
	private AudioManager mAudioManager = null;
	/**
	 * Optional listener. Every notification checks it for null. Set it before start() if the two
	 * built-in PLUG_IN events should be delivered.
	 */
	private VoiceDevResult mVoiceDevResult = null;
	private Lock mBluetoothHeadsetLock = null;
	/**
	 * Static, so each constructor call replaces it for every instance. When it is null, LogUpload
	 * and the service-side speaker switch are skipped.
	 */
	private static IServiceManager mService = null;
	/**
	 * Names in insertion order. addDevice creates the list lazily and stop() clears it and sets it
	 * to null. getConnectedDevName and getConnectedSize read it.
	 */
	private ArrayList<String> devices = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothHeadset mBluetoothHeadset = null;
	private BluetoothDevice mBluetoothDevice = null;
	private BluetoothProfile.ServiceListener mBlueToothListener = null;
	/**
	 * True once this class has requested SCO. It is volatile so that writes from the receiver, the
	 * profile listener and a timer thread are visible to the others. It gates SCO teardown in
	 * stop(), SCO reopening after an audio or SCO disconnect, and the restore of the mode on
	 * headset unplug.
	 */
	private volatile boolean mbStartBluetoothSco = false;
	/**
	 * Follows the last SCO_AUDIO_STATE_UPDATED broadcast. When it and mbStartBluetoothSco are both
	 * true, tryConnectBluetoothHeadset returns without doing anything.
	 */
	private volatile boolean mbIsScoConnected = false;
	/**
	 * Audio mode read in the constructor. It is written back by stop(), switchToSpeaker, a
	 * wired-headset unplug without SCO, and tryDisconnectBluetoothHeadset. It stays MODE_NORMAL
	 * when there was no context.
	 */
	private int mFormerMode = AudioManager.MODE_NORMAL;
	private boolean mIsLoudSpeaker = false;
	/**
	 * Speakerphone state sampled in start(). It decides whether the initial route switch is
	 * needed.
	 */
	private boolean mWasLoadSpeaker = false;
	private boolean mIsHeadsetConnected = false;
	/**
	 * Set when a wired headset takes over while SCO was requested. On unplug, the receiver then
	 * routes back to mBluetoothDevice. Only the profile listener's disconnect callback clears it.
	 */
	private boolean mIsTryToReconnectBluetooth = false;
	/**
	 * 0 forces the receiver at start. 1 forces the speaker at start and after a Bluetooth
	 * disconnect, and it blocks manual receiver and speaker switches while a headset is connected.
	 * Any other value leaves the route alone.
	 */
	private int mAutoSwitchSpeaker = 0;
	private boolean mHasPause = false; //来电电话专用
	/**
	 * Name of the route last chosen. Reads come from other threads through getConnectingDevName,
	 * hence volatile.
	 */
	private volatile String mConnectingDevName = "听筒";
	private AudioReceiver mAudioReceiver = null;
	private static final int FORCE_NONE = 0;
	// 扬声器
	private static final int FORCE_SPEAKER = 1;
	// 耳机
	private static final int FORCE_HEADPHONES = 2;
	private static final int FOR_MEDIA = 1;
	/**
	 * Static, so SCO open and close calls are serialized across all instances. Java monitors are
	 * reentrant, so the nested blocks on this lock held by one thread do not deadlock.
	 */
	private static final Object mlock = new Object();
	/**
	 * Matched exactly, case-sensitive, against Build.MANUFACTURER by isNeedSetInService. A match
	 * also routes the speaker switch through the service.
	 */
	private final static String[] EFFECTONSERVICEDEVICES = {
		    "HONOR",
		};


	/**
	 * With a null context no AudioManager is fetched and mFormerMode keeps MODE_NORMAL. The
	 * service is stored statically, see mService.
	 */
	public VoiceDevManager(Context context, int autoSwitchSpeaker, IServiceManager service) {
		mContext = context;
		mAutoSwitchSpeaker = autoSwitchSpeaker;
		mService = service;
		if (null != mContext) {
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			/*
			 * 获取模式进行缓存，在结束时恢复到之前的模式
			 * */
			mFormerMode = mAudioManager.getMode();
		}

		LogUpload("VoiceDevManager autoSwitchSpeaker:" + mAutoSwitchSpeaker);
		Logger2.info(TAG, "VoiceDevManager mFormerMode:" + mFormerMode);
	}
	
	/**
	 * Forwards a message to the service's log. With no service the message is dropped, and a
	 * RemoteException is printed rather than rethrown.
	 */
	private void LogUpload(String msg) {
		if (null != mService) {
			try {
				mService.printLog(msg);
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called synchronously from start(), from the broadcast receiver and from the profile
	 * listener. It receives PLUG_IN or PLUG_OUT, the device type and the same display name that is
	 * stored in the device list.
	 */
	public interface VoiceDevResult {
		public void DeviceResult(DEVICE_STATUS status,
			DEVICE_TYPE type,
			String name);
	};
	
	public void setListener(VoiceDevResult listener) {
		mVoiceDevResult = listener;
	}
	
	/**
	 * Order matters. Built-in devices are listed first, then the initial route is applied, then
	 * the Bluetooth proxy is requested, and the receiver is registered last. Calling this twice
	 * appends duplicate built-in names. A start after a stop that dropped the AudioManager fetches
	 * it again.
	 */
	public void start() {
		// stop() nulls mAudioManager when SCO had been started, so it is fetched again here.
		if (null == mAudioManager && null != mContext) {
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
		addDevice("听筒");
		if (null != mVoiceDevResult) {
			mVoiceDevResult.DeviceResult(DEVICE_STATUS.DEVICE_PLUG_IN, 
				DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER,
				"听筒");
		}
		addDevice("扬声器");
		if (null != mVoiceDevResult) {
			mVoiceDevResult.DeviceResult(DEVICE_STATUS.DEVICE_PLUG_IN, 
				DEVICE_TYPE.DEVICE_BUILTIN_SPEAKER,
				"扬声器");
		}
		if (null != mAudioManager) {
			mWasLoadSpeaker = mAudioManager.isSpeakerphoneOn();
			// 如果不想听筒默认扬声器功能才需要执行
			if (mAutoSwitchSpeaker == 0) {
				// Example: with mAutoSwitchSpeaker 0 and the speaker on, switchToEarphone sets
				// communication mode and turns the speaker off.
				if (mWasLoadSpeaker) {
					switchToEarphone();
				}
			} else if (mAutoSwitchSpeaker == 1) {
				if (!mWasLoadSpeaker) {
					Logger2.info(TAG, "VoiceDevManager autoSwitchSpeaker switchToSpeaker");
					switchToSpeaker();
				}
			}
		}
		mBlueToothListener = new MyBlueServiceListener();
		// On API 23 and later, only Activity contexts are checked. A result of 0
		// (PERMISSION_GRANTED) passes, while a denial (-1) skips the adapter, leaving it null so
		// no proxy is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mContext instanceof Activity) {
				int ret = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH);
				if (ret >= 0) {
					Logger2.info(TAG, "VoiceDevManager init bluetooth");
					initAdapter(mContext);
					Logger2.info(TAG, "VoiceDevManager init bluetooth finish");
				} else {
					Logger2.error(TAG, "ERROR VoiceDevManager init bluetooth");
				}
			} else {
				Logger2.info(TAG, "VoiceDevManager init bluetooth2");
				initAdapter(mContext);
				Logger2.info(TAG, "VoiceDevManager init bluetooth finish2");
			}
		} else {
			Logger2.info(TAG, "VoiceDevManager init bluetooth3");
			initAdapter(mContext);
			Logger2.info(TAG, "VoiceDevManager init bluetooth finish3");
		}
		
        	// The proxy is requested only when Bluetooth is on. If it is off here, a later
        	// STATE_CONNECTED broadcast requests it instead. The proxy's onServiceConnected then
        	// runs tryConnectBluetoothHeadset.
        	if (null != mBluetoothAdapter) {
        		if (mBluetoothAdapter.isEnabled()) {
				if (null == mBluetoothHeadset && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mBluetoothAdapter.getProfileProxy(mContext, 
	   					mBlueToothListener, 
	   					BluetoothProfile.HEADSET); 
					Logger2.info(TAG, "VoiceDevManager init getProfileProxy");
				}
        		}
        	}

		// From this point, broadcasts, including the sticky headset-plug state delivered on
		// registration, can change the route chosen above.
		registerAudioReceiver();
		Logger2.info(TAG, "VoiceDevManager start");
	}
	
	public void stop() {
		// Unregistering first stops broadcasts from rerouting audio while teardown is in progress.
		unregisterAudioReceiver();
		if (null != mAudioManager) {
			mAudioManager.setMode(mFormerMode);
			LogUpload("VoiceDevManager stop isSpeakerphoneOn ? :" + mAudioManager.isSpeakerphoneOn());
			if (mAudioManager != null) {
				mAudioManager.setSpeakerphoneOn(false);
			}

    			// SCO is released only if this class requested it. mAudioManager is nulled only on
    			// this path.
    			if (mbStartBluetoothSco) {
    	            try {
    	            	//log上传是否有设备与蓝牙连接
    	            	Method m = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel");
    	            	m.setAccessible(true);
    	            	    
    	            	Method mConnect = BluetoothDevice.class.getDeclaredMethod("isConnected");
    	            	mConnect.setAccessible(true);
    	            	
    	            	boolean isConnected = (boolean)mConnect.invoke(mBluetoothDevice);
    	            	int batteryLevel = (int)m.invoke(mBluetoothDevice);
    	            	
    	            	if (mBluetoothDevice != null && batteryLevel > 0 && isConnected) {
    	            		LogUpload(mBluetoothDevice.getName() + "  VoiceDevManager  close   电量:  " + batteryLevel);
    	            	}else {
    	            		Logger2.error(TAG, "No Connected Bluetooth Devices Found");
    	            	}

        				
        			}catch (Exception exception) {
        				exception.printStackTrace();
        			}
    	        	synchronized(VoiceDevManager.mlock) { 
    	        		closeBluetoothConnect();
        			mbStartBluetoothSco = false;
    	        	}
    	        	mAudioManager = null;
				Logger2.info(TAG, "VoiceDevManager stopBluetoothSco");
    	        }
		}
        	// The adapter is dropped together with the proxy, so the next start() runs initAdapter
        	// again. If no proxy was obtained, the adapter is kept.
        	if (null != mBluetoothAdapter) {
			if (null != mBluetoothHeadset && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
	        		mBluetoothHeadset = null;
	        		mBluetoothAdapter = null;
				Logger2.info(TAG, "VoiceDevManager stop closeProfileProxy");
			}
        	}
        	mBlueToothListener = null;
        	// With the list nulled, getConnectedSize returns 0 and getConnectedDevName returns an
        	// empty string until start() adds the built-ins again.
        	if (null != devices) {
	        	devices.clear();
	        	devices = null;
			Logger2.info(TAG, "VoiceDevManager clear devices");
        	}
		Logger2.info(TAG, "VoiceDevManager stop");
	}

	/**
	 * Joins names with commas and no trailing separator. Example: ["听筒","扬声器","耳机"] gives
	 * "听筒,扬声器,耳机".
	 */
	public String getConnectedDevName() {
		StringBuffer sbf = new StringBuffer();
		if (null != devices) {
			for (int i = 0; i < devices.size(); i++) {
				if (null != devices.get(i)) {
					if (i == devices.size() - 1) {
						sbf.append(devices.get(i));
					} else {
						sbf.append(devices.get(i)).append(",");
					}
				}
			}
		}
		return sbf.toString();
	}
	
	/**
	 * Counts every entry, so duplicates added by repeated plug-in broadcasts are included.
	 */
	public int getConnectedSize() {
		int size = 0;
		if (null != devices) {
			size = devices.size();
		}
		return size;
	}

	public String getConnectingDevName() {
		Logger2.info(TAG, "VoiceDevManager connectingDevName:" + mConnectingDevName);
		return mConnectingDevName;
	}
	//查看耳机或是蓝牙链接状态
	public boolean getIsHeadsetConnected() {
		return mIsHeadsetConnected;
	}
	
	/**
	 * Returns API_RES_PARAM_INVALID only for null, and 0 otherwise, even when the request is
	 * ignored. Any name other than the three fixed ones is taken as a Bluetooth device and is not
	 * checked against the list.
	 */
	public int switchDevice(String devName) {
		if (null == devName) {
			return VoiceTypesDef.API_RES_PARAM_INVALID; 
		}
		if (devName.compareTo("听筒") == 0) {
			// 指定设备只在未开启耳机情况下启动听筒
			if (mAutoSwitchSpeaker == 1 && mIsHeadsetConnected) {
				Logger2.info(TAG, "VoiceDevManager setEarphone not work while HeadsetConnected");
				return 0;
			}
			LogUpload("VoiceDevManager switchToEarphone use switch " + mAutoSwitchSpeaker);
			switchToEarphone();
		} else if (devName.compareTo("扬声器") == 0){
			// 指定设备只在未开启耳机情况下启动扬声器
			if (mAutoSwitchSpeaker == 1 && mIsHeadsetConnected) {
				Logger2.info(TAG, "VoiceDevManager setSpeakerPhoneOn not work while HeadsetConnected");
				return 0;
			}
			LogUpload("VoiceDevManager switchToSpeaker use switch " + mAutoSwitchSpeaker);
			switchToSpeaker();
		} else if (devName.compareTo("耳机") == 0) {
			// No plugged-in check is made; it only turns the speaker off and records the name.
			switchToHeadset();
		} else {
			switchToBluetoothHeadset(devName);
		}
		Logger2.info(TAG, "VoiceDevManager switchDevice:" + devName + " successfully");
		return 0;
	}
	
	/**
	 * Uses BluetoothManager on API 18 and later, otherwise the default adapter. It overwrites
	 * mBluetoothAdapter, which stays null if no Bluetooth service is available.
	 */
	private void initAdapter(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager != null) {
				mBluetoothAdapter = bluetoothManager.getAdapter();
				LogUpload("VoiceDevManager getAdapter");
			}
        } else {
        	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        	Logger2.info(TAG, "VoiceDevManager getDefaultAdapter");
        }
	}
	
	/**
	 * Null names are ignored. Duplicates are kept, and removeDevice removes only the first match,
	 * so each copy needs its own removal.
	 */
	private void addDevice(String name) {
		if (name != null) {
			if (null == devices) {
				devices = new ArrayList<String>();
			}
			devices.add(name);
		}
	}
	
	/**
	 * Linear scan using equals. A null name or list gives false.
	 */
	private boolean isDeviceExist(String name) {
		boolean result = false;
		if (name != null && devices != null) {
			for (int i = 0; i < devices.size(); i++) {
				if (null != devices.get(i) && devices.get(i).equals(name)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	private void removeDevice(String name) {
		if (name != null && devices != null) {
			for (int i = 0; i < devices.size(); i++) {
				if (null != devices.get(i) && devices.get(i).equals(name)) {
					devices.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * The name is used only for mConnectingDevName and logging. SCO opens toward mBluetoothDevice,
	 * chosen earlier by tryConnectBluetoothHeadset, and only when SCO is not already on.
	 * openBluetoothConnect sets the communication mode.
	 */
	private int switchToBluetoothHeadset(String name) {
		mIsLoudSpeaker = false;
		if (null != mAudioManager) {
			mAudioManager.setSpeakerphoneOn(mIsLoudSpeaker);
			synchronized(VoiceDevManager.mlock) {  
				if (!mAudioManager.isBluetoothScoOn()) {
					synchronized (VoiceDevManager.mlock) {
						openBluetoothConnect();
						mbStartBluetoothSco = true;
					}
				}
			}
		}
		mConnectingDevName = name;
		Logger2.info(TAG, "VoiceDevManager switchToBluetoothHeadset name:" + name);
		LogUpload("VoiceDevManager switchToBluetoothHeadset name:" + name + (null != mAudioManager && mAudioManager.isSpeakerphoneOn()));
		return 0;
	}
	
	/**
	 * Communication mode plus speaker off routes the call to the receiver. Active SCO is closed
	 * and its flag cleared so that the SCO-loss handlers do not reopen it.
	 */
	private int switchToEarphone() {
		mIsLoudSpeaker = false;
		if (null != mAudioManager) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			mAudioManager.setSpeakerphoneOn(mIsLoudSpeaker);
			
                	if (mAudioManager.isBluetoothScoOn()) {
                    		synchronized (VoiceDevManager.mlock) {
                        		mbStartBluetoothSco = false;
                        		closeBluetoothConnect();
                    		} 
			}
		}
		mConnectingDevName = "听筒";
		Logger2.info(TAG, "VoiceDevManager switchToEarphone");
		LogUpload("VoiceDevManager switchToEarphone success is loudspeaker? " + (null != mAudioManager && mAudioManager.isSpeakerphoneOn()));
		return 0;
	}
	
	/**
	 * Leaves mode and SCO as they are and turns only the speaker off, so the system's own
	 * wired-headset routing applies. The route name is updated only when an AudioManager exists.
	 */
	private int switchToHeadset() {
		mIsLoudSpeaker = false;
		if (null != mAudioManager) {
			mAudioManager.setSpeakerphoneOn(mIsLoudSpeaker);
			
			// An active SCO request is remembered so that unplugging the headset hands audio back
			// to Bluetooth.
			if (mbStartBluetoothSco) {
				LogUpload("VoiceDevManager switchToHeadset. Set reconnect Bluetooth when headset pull out. mbStartBluetoothSco.");
				mIsTryToReconnectBluetooth = true;
			}
			mConnectingDevName = "耳机";
			Logger2.info(TAG, "VoiceDevManager switchToHeadset");
			LogUpload("VoiceDevManager hope switchToHeadset. loudspeacker is ? " + mAudioManager.isSpeakerphoneOn());
		}
		return 0;
	}
	
	/**
	 * Restores the captured mode instead of communication mode before turning the speaker on. SCO
	 * is closed first, because otherwise a Bluetooth route would stay active.
	 */
	private int switchToSpeaker() {
		mIsLoudSpeaker = true;
		if (null != mAudioManager) {
			mAudioManager.setMode(mFormerMode);//恢复到之前的模式
			Logger2.info(TAG, "VoiceDevManager switchToSpeaker setMode mFormerMode: " + mFormerMode);

			if (mAudioManager.isBluetoothScoOn()) {
                		synchronized (VoiceDevManager.mlock) { 
					closeBluetoothConnect();
                    			mbStartBluetoothSco = false;
                		}
                	}

			toSetSpeakerphoneOn(mIsLoudSpeaker);

			mConnectingDevName = "扬声器";
			Logger2.info(TAG, "VoiceDevManager switchToSpeaker");
			LogUpload("VoiceDevManager switchToSpeaker success is loudspeaker? " + mAudioManager.isSpeakerphoneOn());
		}
		return 0;
	}

	/**
	 * A listed manufacturer also has the service switch the speaker. The local AudioManager call
	 * is made in every case after that.
	 */
	private void toSetSpeakerphoneOn(boolean on) {
		if (isNeedSetInService()) {
			if (null != mService) {
				try {
					mService.switchSpeaker(on);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		if (null != mAudioManager) {
			mAudioManager.setSpeakerphoneOn(on);
		}
	}

	/**
	 * RINGING closes SCO, closes the headset proxy and drops the adapter. IDLE rebuilds them two
	 * seconds later on a timer thread. OFFHOOK only logs.
	 */
	private class TelLister extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Logger2.info(TAG, "VoiceDevManager，Detect phone,type:HUNG_UP.currect mode:" + mAudioManager.getMode());
				// 挂断后延时重新连接蓝牙
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						LogUpload("VoiceDevManager，Detect phone,type:HUNG_UP and reconnect bluetooth.");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						} else {
							mAudioManager.setMode(AudioManager.MODE_IN_CALL);
						}
						mBlueToothListener = new MyBlueServiceListener();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (mContext instanceof Activity) {
								if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) >= 0) {
									initAdapter(mContext);
								} else {
									Logger2.error(TAG, "ERROR VoiceDevManager init bluetooth");
								}
							} else {
								initAdapter(mContext);
							}
						} else {
							initAdapter(mContext);
						}
						if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()
							&& null == mBluetoothHeadset && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mBluetoothAdapter.getProfileProxy(mContext, 
								mBlueToothListener, 
								BluetoothProfile.HEADSET);
						}
					}
				}, 2000L);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				LogUpload("VoiceDevManager，Detect phone,type:CALL_RINGING.");
				mHasPause = true;
				if (null != mAudioManager && mbStartBluetoothSco) {
					synchronized (VoiceDevManager.mlock) {
						closeBluetoothConnect();
						mbStartBluetoothSco = false;
					}
					Logger2.info(TAG, "VoiceDevManager stopBluetoothSco");
				}
				if (null != mBluetoothAdapter && null != mBluetoothHeadset
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
					mBluetoothHeadset = null;
					mBluetoothAdapter = null;
					Logger2.info(TAG, "VoiceDevManager stop closeProfileProxy");
				}
				mBlueToothListener = null;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logger2.info(TAG, "VoiceDevManager，Detect phone,type:CALL_IN.currect mode:" + mAudioManager.getMode());
				break;
			}
		}
	}
	
	/**
	 * Registered by registerAudioReceiver. It dispatches on the intent action. Actions without a
	 * branch, such as the outgoing-call and ringer-mode actions in the filter, reach the last else
	 * and are only logged.
	 */
	private class AudioReceiver extends BroadcastReceiver {
		@Override 
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction(); 
			if (action == null || intent == null) {
				return;
			}
			//耳机检测
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// The state extra is 1 when plugged and 0 when unplugged. The microphone extra is
				// 1 when the headset has a microphone.
				if (intent.hasExtra("state")) {
				  if (intent.getIntExtra("state", -1) == 1) {
				    if (intent.getIntExtra("microphone", -1) == 1) {
				      Logger2.info(TAG, "VoiceDevManager headset with mic connected");
				    } else {
				      Logger2.info(TAG, "VoiceDevManager headset without mic connected");
				      // 无麦克风耳机只在部分机型上切换
				      if (!isIQOO() && !isVivo() && !isSM()) {
					return;
				      }
				    }
				    // Added without a duplicate check, so each plug-in broadcast appends another
				    // entry.
				    addDevice("耳机");
				    mConnectingDevName = "耳机";
				    mIsHeadsetConnected = true;
				    if (null != mAudioManager) {
					switchToHeadset();
				    }
				    
				    if (null != mVoiceDevResult) {
					mVoiceDevResult.DeviceResult(DEVICE_STATUS.DEVICE_PLUG_IN, 
					    DEVICE_TYPE.DEVICE_HEADSET,
					    "耳机");
				    }
				  } else if (intent.getIntExtra("state", -1) == 0) {
				   Logger2.info(TAG, "VoiceDevManager headset with mic disconnected");
				   // Ignores an unplug with no wired headset listed, such as the sticky state=0
				   // delivered on registration.
				   if (!isDeviceExist("耳机")) {
				    return;
				   }
				   // When SCO is requested the current mode is kept, so Bluetooth call audio is
				   // not switched out of communication mode.
				   if (null != mAudioManager && !mbStartBluetoothSco) {
				   	mAudioManager.setMode(mFormerMode);//恢复到之前的模式
				   }
				   removeDevice("耳机");
				   mIsHeadsetConnected = false;

				   mConnectingDevName = "听筒";
				   if (null != mVoiceDevResult) {
				     mVoiceDevResult.DeviceResult(DEVICE_STATUS.DEVICE_PLUG_OUT, 
				         DEVICE_TYPE.DEVICE_HEADSET,
				         "耳机");
				   }
				   // The flag is not cleared here, so later unplugs also try the stored device, as
				   // long as it is non-null.
				   if (mIsTryToReconnectBluetooth) {
					LogUpload("VoiceDevManager  headset pull out and TryToReconnectBluetooth:" 
						+ mIsTryToReconnectBluetooth
						);
					if (null != mBluetoothDevice) {
						switchToBluetoothHeadset(mBluetoothDevice.getName());
					}
				   }
				 }
				}
         		} else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
         			// Connection state of the headset profile, as opposed to the audio-link state
         			// handled further down.
         			int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1); 
         			switch (state) {
         			case BluetoothHeadset.STATE_CONNECTING:
					Logger2.info(TAG, "VoiceDevManager bluetooth STATE_CONNECTING");
         				break;
         			case BluetoothHeadset.STATE_CONNECTED:
         				// The proxy is requested only when the adapter exists and no proxy is
         				// held. An existing proxy gets no new tryConnect from this broadcast.
         				if (null != mBluetoothAdapter) {
						if (null == mBluetoothHeadset && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mBluetoothAdapter.getProfileProxy(mContext, 
	   							mBlueToothListener, 
	   							BluetoothProfile.HEADSET); 
							LogUpload("VoiceDevManager bluetooth STATE_CONNECTED connected getProfileProxy");
						}
					}
					Logger2.info(TAG, "VoiceDevManager bluetooth STATE_CONNECTED connected");
				break;
         			case BluetoothHeadset.STATE_DISCONNECTING:
					Logger2.info(TAG, "VoiceDevManager bluetooth STATE_DISCONNECTING disconnecting");
         				break;
         			case BluetoothHeadset.STATE_DISCONNECTED:
         				// Unlike stop(), this keeps the adapter, so a later STATE_CONNECTED can
         				// request the proxy again. The device list is not changed in this branch.
         				synchronized(VoiceDevManager.mlock) {  
         					closeBluetoothConnect();
         					mbStartBluetoothSco = false;
         				}
         				if (null != mBluetoothAdapter) {
						if (null != mBluetoothHeadset && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
		        				mBluetoothHeadset = null;
							Logger2.info(TAG, "VoiceDevManager STATE_DISCONNECTED closeProfileProxy");
	        					
						}
					}
        				if (mAutoSwitchSpeaker == 1) {
        					switchToSpeaker();
						Logger2.info(TAG, "VoiceDevManager bluetooth disconnect autoSetSpeakerOn");
        				}
					Logger2.info(TAG, "VoiceDevManager bluetooth STATE_DISCONNECTED disconnected");
        				break;
         			default:
         				Logger2.info(TAG, "VoiceDevManager bluetooth default state:" + state);
         				break;
         			}
			} else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1); 
         			switch (state) {
         			case BluetoothHeadset.STATE_AUDIO_CONNECTING:
					Logger2.info(TAG, "VoiceDevManager bluetooth STATE_AUDIO_CONNECTING");
         				break;
         			case BluetoothHeadset.STATE_AUDIO_CONNECTED:
					LogUpload("VoiceDevManager bluetooth STATE_AUDIO_CONNECTED");
         				break;
         			case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
					LogUpload("VoiceDevManager bluetooth STATE_AUDIO_DISCONNECTED");
					// The audio link is reopened only while SCO is still requested.
					// switchToEarphone, switchToSpeaker and stop clear that flag before closing,
					// which keeps a deliberate close from being undone here.
					if (mbStartBluetoothSco) {
						if (null != mAudioManager) {
							openBluetoothConnect();
							mbStartBluetoothSco = true;
							LogUpload("VoiceDevManager bluetooth STATE_AUDIO_DISCONNECTED try to reconnect,mdoe:3");
						}
					}
         				break;
         			default:
         				Logger2.info(TAG, "VoiceDevManager bluetooth default state:" + state);
         				break;
         			}
				
			} else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
				int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1); 
         			switch (state) {
         			case AudioManager.SCO_AUDIO_STATE_CONNECTING:
					Logger2.info(TAG, "VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTING");
         				break;
         			case AudioManager.SCO_AUDIO_STATE_CONNECTED:
						// Together with mbStartBluetoothSco, this makes tryConnectBluetoothHeadset
						// return early while SCO is already up.
						mbIsScoConnected = true;
						LogUpload("VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTED");
         				break;
         			case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                		Logger2.info(TAG, "VoiceDevManager bluetooth SCO_AUDIO_STATE_DISCONNECTED");
						mbIsScoConnected = false;
						// Losing SCO while it is still requested and a proxy is held runs the full
						// connect sequence again: the device scan, the mode change and a new SCO
						// start.
						synchronized (VoiceDevManager.mlock) {  
                				if (mbStartBluetoothSco) {
                    					if (null != mAudioManager && null != mBluetoothHeadset) {
                        					tryConnectBluetoothHeadset();
                    					}
                				}
			    			}
         				break;
         			default:
         				LogUpload("VoiceDevManager bluetooth sco default state:" + state);
         				break;
         			}
			} else {
				Logger2.info(TAG, "ERROR VoiceDevManager bluetooth receive unknown state, action： " + action);
			}
		}
	};
	
	/**
	 * Reuses an existing receiver object. The Bluetooth and SCO actions are added only on API 11
	 * and later. With a null context nothing is registered, yet the log line is still sent.
	 */
	private void registerAudioReceiver() {
		if (null == mAudioReceiver) {
			mAudioReceiver = new AudioReceiver();
		}
		IntentFilter iFilter = new IntentFilter(); 
        iFilter.addAction(Intent.ACTION_HEADSET_PLUG); 
		iFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	iFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        	iFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
			iFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			iFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		}

		if (null != mContext) {
			mContext.registerReceiver(mAudioReceiver, iFilter);
		}

		LogUpload("VoiceDevManager register receiver");
	}
	
	/**
	 * A failed unregister, such as for a receiver that was never registered, is logged. The
	 * reference is cleared in finally, so the next register creates a new receiver. With a null
	 * context the reference is kept.
	 */
	private void unregisterAudioReceiver() {
		if (mAudioReceiver != null) {
			if (null != mContext) {
				try
				{
					mContext.unregisterReceiver(mAudioReceiver);
				}
				catch (Exception e)
				{
					Logger2.error(TAG, e.toString());
				}
				finally
				{
					mAudioReceiver = null;
					Logger2.info(TAG, "VoiceDevManager unregisterAudioReceiver");
					
				}
			}
		}
	}
	


	/**
	 * Created in start() and by the hang-up timer, and passed to getProfileProxy. Its callbacks
	 * are what bring Bluetooth devices into the list and remove them.
	 */
	private class MyBlueServiceListener implements BluetoothProfile.ServiceListener {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
				// The proxy is stored before tryConnectBluetoothHeadset, which returns early when
				// it is null.
				mBluetoothHeadset = (BluetoothHeadset) proxy;
				synchronized (VoiceDevManager.mlock) {
					tryConnectBluetoothHeadset();
				}
				Logger2.info(TAG, "VoiceDevManager ServiceListener BluetoothProfile headset connected");
			}
		}
			
		@Override
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET) {
				synchronized (VoiceDevManager.mlock) {
					// tryDisconnectBluetoothHeadset needs the proxy to remove and report the
					// device, so the proxy is cleared only after it returns.
					tryDisconnectBluetoothHeadset();
					mBluetoothHeadset = null;
				}
				mIsTryToReconnectBluetooth = false;
				Logger2.info(TAG, "VoiceDevManager ServiceListener BluetoothProfile headset disconnected");
			}
		}
	}

	/**
	 * Preconditions: the headset proxy is set, and SCO is not both requested and already up. An
	 * empty connected list closes and drops the proxy, so later SCO-loss handling skips
	 * reconnecting until a new proxy arrives.
	 */
	private void tryConnectBluetoothHeadset() {
		if (mBluetoothHeadset == null) {
			Logger2.error(TAG, "ERROR VoiceDevManager BluetoothHeadset is NULL");
			return;
		}
		if (mbStartBluetoothSco && mbIsScoConnected) {
			Logger2.error(TAG, "ERROR VoiceDevManager BluetoothHeadset sco already start");
			return;
		}

		List<BluetoothDevice> listDevice = mBluetoothHeadset.getConnectedDevices();
		
		if (null == listDevice || listDevice.size() < 1) {
			if (null != mBluetoothAdapter) {
				mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
			}
			mBluetoothHeadset = null;
			LogUpload("VoiceDevManager tryConnectBluetoothHeadset none device connected hao");
			return;
		} 

		// Each connected name not already listed is added, made the current route name and
		// reported as PLUG_IN. Names already listed are not reported again.
		for (int i = 0; i < listDevice.size(); i++) {
			String name = listDevice.get(i).getName();
			if (!isDeviceExist(name)) {
				addDevice(name);
				mConnectingDevName = name;
				mIsHeadsetConnected = true;

				try {
					// Hidden-method reflection for a battery log line only. Any failure is printed
					// and the loop continues.
					Method m = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel");
	            	m.setAccessible(true);
	            	    
	            	Method mConnect = BluetoothDevice.class.getDeclaredMethod("isConnected");
	            	mConnect.setAccessible(true);
	            	
	            	boolean isConnected = (boolean)mConnect.invoke(listDevice.get(i));
	            	int batteryLevel = (int)m.invoke(listDevice.get(i));
	            	
	            	if (listDevice.get(i) != null && batteryLevel > 0 && isConnected) {
	            		LogUpload(listDevice.get(i).getName() + "  VoiceDevManager  Open   电量:  " + batteryLevel);
	            	}else {
	            		Logger2.error(TAG, "No Connected Bluetooth Devices Found");
	            	}
				}catch (Exception exception) {
					exception.printStackTrace();
				}


				if (null != mVoiceDevResult) {
					mVoiceDevResult.DeviceResult(DEVICE_STATUS.DEVICE_PLUG_IN, 
						DEVICE_TYPE.DEVICE_BLUETOOTH_HFP,
						name);
				}
			}
		}
		if (null != mAudioManager) {
			boolean gotDevice = false;

			// The last device with a non-null name that does not contain "watch" in any case wins.
			// Example: ["A", "My Watch", "C"] leaves mBluetoothDevice as C.
			for (BluetoothDevice device : listDevice) {
				if (device != null && device.getName() != null) {
					if (device.getName().toLowerCase().contains("watch")) {
						LogUpload("VoiceDevManager is a watch device " + device.getName());
						continue;
					}

					mBluetoothDevice = device;
					gotDevice = true;
				}
			}

			// With only watch or unnamed devices, the proxy is closed and dropped and the SCO
			// request is cleared. Names added in the loop above stay in the list.
			if (!gotDevice) {
				if (null != mBluetoothAdapter) {
					mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
				}
				mBluetoothHeadset = null;
				mbStartBluetoothSco = false;
				return;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			}

			// Any SCO already on is closed before openBluetoothConnect, so SCO always starts again
			// from closed here.
			mAudioManager.setSpeakerphoneOn(false);
			if (mAudioManager.isBluetoothScoOn()) {
                synchronized (VoiceDevManager.mlock) { 
					closeBluetoothConnect();
					mbStartBluetoothSco = false;					
                }
				Logger2.info(TAG, "VoiceDevManager bluetoothSco is on, turn it off");
        	}
			synchronized (VoiceDevManager.mlock) {
        		openBluetoothConnect();
				mbStartBluetoothSco = true;
			}
			LogUpload("VoiceDevManager tryConnectBluetoothHeadset " + mBluetoothDevice.getName());
		}
		Logger2.info(TAG, "VoiceDevManager tryConnectBluetoothHeadset successfully hao");
	}

	/**
	 * Returns early unless SCO was requested, so a Bluetooth device is removed from the list and
	 * reported as PLUG_OUT only when SCO was active.
	 */
	private void tryDisconnectBluetoothHeadset() {
		if (!mbStartBluetoothSco) {
			Logger2.error(TAG, "ERROR VoiceDevManager " + "tryDisconnectBluetoothHeadset not start hao");
			return;
		}
		if (mBluetoothHeadset != null
		&& mBluetoothDevice != null) {
			Logger2.info(TAG, "VoiceDevManager " + "tryDisconnectBluetoothHeadset " + "mBluetoothDevice " + mBluetoothDevice.getName());
			try {
				Method m = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel");
		    	m.setAccessible(true);
		    	    
		    	Method mConnect = BluetoothDevice.class.getDeclaredMethod("isConnected");
		    	mConnect.setAccessible(true);
		    	
		    	boolean isConnected = (boolean)mConnect.invoke(mBluetoothDevice);
		    	int batteryLevel = (int)m.invoke(mBluetoothDevice);
		    	
		    	if (mBluetoothDevice != null && batteryLevel > 0 && isConnected) {
		    		LogUpload(mBluetoothDevice.getName() + "  VoiceDevManager  close   电量:  " + batteryLevel);
		    	}else {
		    		Logger2.error(TAG, "No Connected Bluetooth Devices Found");
		    	}
			}catch (Exception exception) {
				exception.printStackTrace();
			}
			removeDevice(mBluetoothDevice.getName());
			mConnectingDevName = "听筒";	
			mIsHeadsetConnected = false;
			if (null != mVoiceDevResult) {
				mVoiceDevResult.DeviceResult(DEVICE_STATUS.DEVICE_PLUG_OUT, 
						DEVICE_TYPE.DEVICE_BLUETOOTH_HFP,
						mBluetoothDevice.getName());
			}			
		}
        	synchronized (VoiceDevManager.mlock) {
        		// The mode is restored and the flag cleared only when closeBluetoothConnect
        		// reports that an AudioManager was present.
        		if (closeBluetoothConnect()) {
				mAudioManager.setMode(mFormerMode);
        			mbStartBluetoothSco = false;
        		}
        	}
		Logger2.info(TAG, "VoiceDevManager tryDisconnectBluetoothHeadset successfully hao");
	}

    /**
     * Moves to communication mode if needed, then starts SCO and marks it on. On the isIQOO path
     * it also starts voice recognition on mBluetoothDevice. It returns false when that path lacks
     * the device or the proxy, although SCO has already been started by then. Callers set
     * mbStartBluetoothSco whatever the result.
     */
    private boolean openBluetoothConnect() {
	if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

        if (null != mAudioManager) {
			Logger2.info(TAG, "VoiceDevManager start ConnectBluetoothHeadset by setBluetoothScoOn ");
            mAudioManager.startBluetoothSco(); 
            mAudioManager.setBluetoothScoOn(true); 
        	if (isIQOO()) {
        		Logger2.info(TAG, "VoiceDevManager start ConnectBluetoothHeadset by startVoiceRecognition ");
        		if (null == mBluetoothDevice || null == mBluetoothHeadset) {
					return false;
				}
				mBluetoothHeadset.startVoiceRecognition(mBluetoothDevice);
        	}
            	
            return true;
        }
        return false;
    }
    
    /**
     * On the isIQOO path, voice recognition is stopped only when the device and proxy are known;
     * SCO is stopped either way. Returns false only without an AudioManager.
     */
    private boolean closeBluetoothConnect() {
    	if (isIQOO()) {
			Logger2.info(TAG, "VoiceDevManager start DisconnectBluetoothHeadset by stopVoiceRecognition ");
			if (null != mBluetoothDevice && null != mBluetoothHeadset) {
				mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice);
			}
    	}   	
        if (null != mAudioManager) {
            mAudioManager.setBluetoothScoOn(false); 
            mAudioManager.stopBluetoothSco();
    		Logger2.info(TAG, "VoiceDevManager start DisconnectBluetoothHeadset by stopBluetoothSco ");
            
            return true;
        }
        return false;
    }

    /**
     * True when the model contains any of the three listed substrings, or on API 31 (S) and later
     * for every model. On those versions the voice-recognition steps in openBluetoothConnect and
     * closeBluetoothConnect therefore always run.
     */
    private boolean isIQOO() {
    	String model = android.os.Build.MODEL;
		if (model.contains("V18") || model.contains("V19") || model.contains("V2")) {
			return true;
		}
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
	}

    /**
     * Case-insensitive substring test on the model name.
     */
    private boolean isVivo() {
		if (Build.MODEL.toLowerCase().contains("vivo")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Case-sensitive substring test, so the listed text can match anywhere in the model name.
	 */
	private boolean isSM() {
		if (Build.MODEL.contains("SM-")) {
			return true;
		}
		return false;
	}

	/**
	 * A null manufacturer gives false. Otherwise the manufacturer must equal a listed entry
	 * exactly, including case.
	 */
	private boolean isNeedSetInService() {
		String manufacturer = Build.MANUFACTURER; 

		if (manufacturer == null)
			return false;
		for (String listed : EFFECTONSERVICEDEVICES) {
			if (manufacturer.equals(listed)) {
				return true;
			}
		}

		return false;
	}
}
