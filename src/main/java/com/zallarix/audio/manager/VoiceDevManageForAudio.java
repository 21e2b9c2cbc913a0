/*
 * Tracks which audio output a voice session uses and switches it between earpiece (听筒),
 * loudspeaker (扬声器), wired headset (耳机) and Bluetooth SCO (蓝牙). The expected order is to
 * construct, optionally call setListener, call start to register a broadcast receiver, and call
 * stop to unregister it and restore the audio mode captured at construction. The receiver reacts
 * to wired headset plug and unplug events by updating a list of device names, mConnectingDevName
 * and the route, then notifies the VoiceDevResult listener. Route changes hold the class-wide
 * mLock and log through the shared IServiceManager.
 */
package com.zallarix.audio.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;

import java.util.ArrayList;

public class VoiceDevManageForAudio 
{
	/**
	 * Static, so every instance serializes its route changes on this one lock, and stop nulls
	 * mAudioManager under it so a concurrent switch sees either the live manager or null.
	 */
	private static final Object mLock = new Object();
	public interface VoiceDevResult {
		/**
		 * 设备接插消息
		 * 
		 * @param status
		 *            设备状态
		 * @param type
		 *            设备类型
		 * @param stringDev
		 *            设备描述字符串
		 */
		public void DeviceResult(VoiceTypesDef.DEVICE_STATUS status, VoiceTypesDef.DEVICE_TYPE type, String stringDev);
	}
	
	private final String TAG = "ALLTAG";
	private Context mContext = null;
	private AudioManager mAudioManager = null;
	/**
	 * Names of plugged-in devices. addDevice creates the list lazily and stop sets it back to
	 * null, so readers treat null as empty.
	 */
	private ArrayList<String> devices = null;
	private BluetoothHeadset mBluetoothHeadset = null;
	private BluetoothDevice mBluetoothDevice = null;

	/**
	 * Audio mode read once in the constructor and restored on headset unplug and in stop; start
	 * does not read it again.
	 */
	private int mFormerMode = AudioManager.MODE_NORMAL;

	/**
	 * Set by plug events and read by tryCloseBlutoothHeadset. An unplug that arrives while it is
	 * false is ignored.
	 */
	private volatile boolean mIsHeadsetConnected = false;
	/**
	 * With 1, audio moves to the loudspeaker when a wired headset is unplugged; with 0, start
	 * turns an active speakerphone off; other values do neither.
	 */
	private int mAutoSwitchSpeaker = 0;

	private VoiceDevResult mVoiceDevResult = null;

	/**
	 * Static, so the service passed to the most recent constructor is the one every instance logs
	 * through.
	 */
	private static IServiceManager mService = null;

	/**
	 * Route name last chosen, returned by getConnectingDevName; it starts as the earpiece.
	 */
	private volatile String mConnectingDevName = "听筒";

	private AudioReceiver mAudioReceiver = null;
	
	private class AudioReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			if (action == null)
				return;
			switch (action) {
			case Intent.ACTION_HEADSET_PLUG:
				if (intent.hasExtra("state")) {
					// The state extra is 1 on plug and 0 on unplug. A missing extra falls back to
					// -1, which matches neither branch, so nothing happens.
					if (intent.getIntExtra("state", -1) == 1) {
						if (intent.getIntExtra("microphone", -1) == 1) {
							// 有耳麦
							LogUpload("VoiceDevManageForAudio headset with mic connected");
						} else {
							// 无耳麦
							LogUpload("VoiceDevManageForAudio headset without mic connected");
						}
						// addDevice appends without checking, so two plug events with no unplug
						// between them leave two entries, and each unplug removes only one.
						addDevice("耳机");
						mConnectingDevName = "耳机";
						mIsHeadsetConnected = true;
						// Only an active speakerphone is moved to the headset; otherwise the mode
						// is left as it is.
						if(mAudioManager != null){
							if(mAudioManager.isSpeakerphoneOn()){
								switchToHeadset();
							}
						}
						if (mVoiceDevResult != null) {
							mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN, VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET,
									"耳机");
							
						}
					} else if (intent.getIntExtra("state", -1) == 0) {
						LogUpload("VoiceDevManageForAudio headset with mic disconnected");
						// Guards against an unplug event with no matching plug seen since start.
						if (mIsHeadsetConnected == false) {
							LogUpload("VoiceDevManageForAudio ERROR mIsHeadsetConnected is false");
							return;
						}
						// The earlier mode is restored before a possible switchToSpeaker, which
						// then sets MODE_NORMAL itself.
						if(mAudioManager != null){
							mAudioManager.setMode(mFormerMode);
						}
						removeDevice("耳机");
						mIsHeadsetConnected = false;
						mConnectingDevName = "听筒";
						if(mAutoSwitchSpeaker == 1){
							switchToSpeaker();
							LogUpload("VoiceDevManageForAudio headset disconnect autoSetSpeakerOn");
						}
						if (mVoiceDevResult != null) {
							mVoiceDevResult.DeviceResult(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT, VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET,
									"耳机");
						}
					}
				}
				break;
			// Bluetooth link events are only logged; routing to Bluetooth happens only through
			// trySwitchToBluetoothHeadset.
			case BluetoothDevice.ACTION_ACL_CONNECTED:
				LogUpload("VoiceDevManageForAudio BluetoothDevice.ACTION_ACL_CONNECTED");
				break;
			case BluetoothDevice.ACTION_ACL_DISCONNECTED:
				LogUpload("VoiceDevManageForAudio BluetoothDevice.ACTION_ACL_DISCONNECTED");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the current audio mode now so that stop and unplug can restore it. With a null Context
	 * no AudioManager is ever obtained, because start also needs the Context.
	 */
	public VoiceDevManageForAudio(Context context, int autoSwitchSpeaker, IServiceManager service) {
		mContext = context;
		mAutoSwitchSpeaker = autoSwitchSpeaker;
		mService = service;
		if(mContext != null){
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			if(mAudioManager != null){
				mFormerMode = mAudioManager.getMode();
			}
		}
		LogUpload("VoiceDevManageForAudio autoSwitchSpeaker:" + mAutoSwitchSpeaker);
	}

	public void setListener(VoiceDevResult voiceDevResult) {
		mVoiceDevResult = voiceDevResult;
	}
	
	/**
	 * Logging is dropped when no service was given, and a failed remote call only prints its stack
	 * trace.
	 */
	private void LogUpload(String log){
		if(mService != null){
			try {
				mService.printLog(log);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	} 

	public String getConnectingDevName() {
		LogUpload("VoiceDevManageForAudio connectingDevName:" + mConnectingDevName);
		return mConnectingDevName;
	}

	/**
	 * Joins names with commas and no trailing separator: [耳机] gives "耳机" and [耳机, 耳机] gives
	 * "耳机,耳机". A null or empty list gives an empty string.
	 */
	public String getConnectedDevName() {
		StringBuffer devString = new StringBuffer();
		if(devices != null){
			for(int i = 0; i < devices.size(); i++){
				if(devices.get(i) != null){
					if(i == devices.size() - 1){
						devString.append(devices.get(i));
					}else{
						devString.append(devices.get(i) + ",");
					}
				}
			}
		}
		return devString.toString();
	}

	/**
	 * Counts entries, so a duplicated headset counts twice. Returns 0 before the first plug and
	 * after stop.
	 */
	public int getConnectedSize(){
		if(devices != null){
			return devices.size();
		}
		return 0;
	}

	private void addDevice(String dev){
		if(dev != null){
			if(devices == null){
				devices =  new ArrayList<String>();
			}
			devices.add(dev);
		}
	}

	/**
	 * Removes only the first matching entry, leaving any duplicates in place.
	 */
	private void removeDevice(String dev){
		if(dev != null && devices != null){
			for(int i = 0; i < devices.size(); i++){
				if(devices.get(i) != null){
					if(devices.get(i).equals(dev)){
						devices.remove(i);
						break;
					}
				}
			}
		}
	}

	private boolean isDeviceExist(String dev){
		if(dev != null && devices != null){
			for(int i = 0; i < devices.size(); i++){
				if(devices.get(i) != null){
					if(devices.get(i).equals(dev)){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * With autoSwitchSpeaker 0, an active speakerphone is forced back to the earpiece before
	 * listening for device changes. A start after stop fetches the AudioManager again.
	 */
	public void start() {
		if(mAudioManager == null && mContext != null){
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
		if(mAudioManager != null){
			boolean isSpeakerOn = mAudioManager.isSpeakerphoneOn();
			if(mAutoSwitchSpeaker == 0){
				if(isSpeakerOn){
					switchToEarphone();
				}
			}
		}
		registerAudioReceiver();
		
		LogUpload("VoiceDevManageForAudio start");
	}
	
	public void stop() {
		// Bluetooth SCO is closed first because tryCloseBlutoothHeadset needs mAudioManager, which
		// is nulled below. The receiver is then unregistered before the mode is restored and the
		// manager released.
		tryCloseBlutoothHeadset();
		unregisterAudioReceiver();
		synchronized (mLock) {
			if(mAudioManager != null){
				mAudioManager.setMode(mFormerMode);
				mAudioManager = null;
			}
		}
		// Dropping the list resets getConnectedSize to 0 and getConnectedDevName to an empty
		// string for the next start.
		if(devices != null){
			devices.clear();
			devices = null;
			LogUpload("VoiceDevManageForAudio clear devices");
		}
		mIsHeadsetConnected = false;
		
		LogUpload("VoiceDevManageForAudio stop");
	}
	
	/**
	 * 切换到听筒
	 */
	private int switchToEarphone() {
		synchronized (mLock) {
			if (mAudioManager != null) {
				// MODE_IN_COMMUNICATION needs Honeycomb or later, so older devices fall back to
				// MODE_IN_CALL.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				else
					mAudioManager.setMode(AudioManager.MODE_IN_CALL);

				if (mAudioManager.isBluetoothScoOn()) {
					if (mBluetoothHeadset != null && mBluetoothDevice != null)
						mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice);
					mAudioManager.stopBluetoothSco();
					mAudioManager.setBluetoothScoOn(false);
				}
				mAudioManager.setSpeakerphoneOn(false);
			}
			// Unlike the headset and speaker switches, this records the earpiece name even when
			// there is no AudioManager.
			mConnectingDevName = "听筒";
			
			LogUpload("VoiceDevManageForAudio switchToEarphone");
			return 0;
		}
	}

	/**
	 * 尝试切换到耳机上（耳机需要先接入）
	 */
	private int switchToHeadset() {
		synchronized (mLock) {
			if (mAudioManager != null) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				// An active SCO link would keep audio on Bluetooth, so it is stopped before
				// routing elsewhere; the earpiece and speaker switches do the same.
				if (mAudioManager.isBluetoothScoOn()) {
					if (mBluetoothHeadset != null && mBluetoothDevice != null) {
						mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice);
					}
					mAudioManager.stopBluetoothSco();
					mAudioManager.setBluetoothScoOn(false);
				}
				mAudioManager.setSpeakerphoneOn(false);
				mConnectingDevName = "耳机";
			}
			
			LogUpload("VoiceDevManageForAudio switchToHeadset");
			return 0;
		}
	}

	/**
	 * 尝试切换到扬声器
	 */
	private int switchToSpeaker() {
		synchronized (mLock) {
			if (mAudioManager != null) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				if (mAudioManager.isBluetoothScoOn()) {
					if (mBluetoothHeadset != null && mBluetoothDevice != null)
						mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice);
					mAudioManager.stopBluetoothSco();
					mAudioManager.setBluetoothScoOn(false);
				}
				mAudioManager.setSpeakerphoneOn(true);
				mConnectingDevName = "扬声器";
			}
			
			LogUpload("VoiceDevManageForAudio switchToSpeaker");
			return 0;
		}
	}

	/**
	 * 尝试切换到蓝牙耳机上（蓝牙设备需要先连接）
	 */
	public int trySwitchToBluetoothHeadset() {
		synchronized (mLock) {
			if (mAudioManager != null) {
				mAudioManager.setSpeakerphoneOn(false);
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mConnectingDevName = "蓝牙";
			}
			// SCO is started only when it is not already on, so repeated calls do not restart it;
			// the method returns 0 whether or not the link comes up.
			if (mAudioManager != null && !mAudioManager.isBluetoothScoOn()) {
				mAudioManager.startBluetoothSco();
				mAudioManager.setBluetoothScoOn(true);
				
				LogUpload("VoiceDevManageForAudio trySwitchToBluetoothHeadset.");
			}
			return 0;
		}
	}

	/**
	 * 尝试关闭蓝牙耳机
	 */
	public int tryCloseBlutoothHeadset() {
		synchronized (mLock) {
			if (mAudioManager != null && mAudioManager.isBluetoothScoOn()) {
				mAudioManager.stopBluetoothSco();
				mAudioManager.setBluetoothScoOn(false);
				// Falls back to the wired headset if one is plugged and to the earpiece otherwise.
				// Nothing changes if SCO was already off.
				mConnectingDevName = mIsHeadsetConnected ? "耳机" : "听筒";
				
				LogUpload("VoiceDevManageForAudio tryCloseBlutoothHeadset.");
			}
			return 0;
		}
	}

	/**
	 * 切换到某个设备
	 */
	public int switchDevice(String device) {
		// Null or empty names are rejected with API_RES_PARAM_INVALID; every other name returns 0.
		if(device == null || device.isEmpty()){
			return VoiceTypesDef.API_RES_PARAM_INVALID;
		}
		switch (device) {
		case "听筒":
			// 尝试切换到听筒
			switchToEarphone();
			break;
		case "扬声器":
			// 尝试切换到扬声器
			switchToSpeaker();
			break;
		case "耳机":
			// 尝试切换到有线耳机
			switchToHeadset();
			break;
		// Any other name, 蓝牙 included, switches nothing yet still logs success and returns 0.
		default:
			break;
		}
		
		LogUpload("VoiceDevManageForAudio switchDevice:" + device + " successfully");
		return 0;
	}
	
	private boolean isConnectHeadset() {
		if (mAudioManager == null) {
			return false;
		}
		// Before Android M only isWiredHeadsetOn is available. From M on, the output devices are
		// scanned for a wired headset or wired headphones.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return mAudioManager.isWiredHeadsetOn();
		} else {
			final AudioDeviceInfo[] devices = mAudioManager
					.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
			for (int i = 0; i < devices.length; i++) {
				int type = devices[i].getType();
				if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void registerAudioReceiver(){
		// An existing receiver object is reused. Without a Context nothing is registered, though
		// the log still reports a registration.
		if(mAudioReceiver == null){
			mAudioReceiver = new AudioReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		if(mContext != null){
			mContext.registerReceiver(mAudioReceiver, intentFilter);
		}
		LogUpload("VoiceDevManageForAudio register receiver");
	}
	
	private void unregisterAudioReceiver(){
		if(mAudioReceiver != null && mContext != null){
			// Unregistering a receiver that is not registered throws, so the error is logged
			// instead of propagated. The reference is cleared either way, so the next start builds
			// a new receiver.
			try{
				mContext.unregisterReceiver(mAudioReceiver);
			}catch(Exception e){
				LogUpload(e.toString());
			}finally{
				mAudioReceiver = null;
				LogUpload("VoiceDevManageForAudio unregisterAudioReceiver");
			}
		}
	}
}
