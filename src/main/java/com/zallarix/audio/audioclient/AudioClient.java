/*
 * Wraps a native voice, audio and song engine: Java calls go to native methods, and native code
 * calls back into the private fromJni methods, which forward to whichever listeners are
 * registered. init with a config sets uid and product name, prepares the crash directory, starts
 * the native engine, may start a phone peripheral manager, then writes device properties into the
 * native log; a call is then run with startCall, pauseCall, resumeCall and stopCall, and release
 * tears down the peripheral manager and the native engine. getCtrlParam and setCtrlParam answer or
 * handle some parameters in Java and pass the rest to the native side. mMADM is set only by
 * writeInfos, so stopCall reports a default volume until an init has run.
 */
package com.zallarix.audio.audioclient;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.util.BrandUtils;
import app.util.BuildInfo;
import app.util.FileUtils;
import app.util.Logger2;
import app.util.StatusCodes;

import com.zallarix.audio.manager.VoiceDevManagerForPhone;
import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineCallParam2;
import com.zallarix.audio.manager.VoiceEngineConfig;
import com.zallarix.audio.manager.VoiceEngineConfig2;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.zallarix.audio.speech.VoiceEngineExListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioClient {
	private AudioManager mAudioManager = null;
	/**
	 * Log tag shared by every Log call in this class; native logging goes through printLog
	 * instead.
	 */
	private static String TAG = "ALLTAG";
	/**
	 * Static, so the most recently constructed instance replaces the context used by every
	 * instance.
	 */
	private static Context mContext;
	private MediaAudioDeviceManager.ModeType  former_mt;
	/**
	 * Codes passed as lParam to OnSetCtrlParam to pick what the native side does with the text;
	 * 10002 is the one printLog and writeInfos use for log lines.
	 */
	public int API_PARAM_WRITE_PROPERTY = 10002;
	public int API_PARAM_BIGDATA_LOG_CELL_INFO = 10003;
	public int API_PARAM_STREAM_VOLUME_INFO = 10004;
	public int API_PARAM_AUDIO_DEVICE_INFO = 10005;

	private int myUid = 0;
	private String product_name = null;
	private VoiceEngineListener mVoiceEngineListener = null;
	private VoiceEngineExListener mVoiceEngineExListener = null;
	private AudioEngineListener mAudioEngineListener = null;
	private SongEngineListener mSongEngineListener = null;
	private  MediaAudioDeviceManager mMADM = null;
	private MediaAudioDeviceManager.ModeType target_mt;
	/**
	 * Read by isNeetSpeakerAscensive; starts true and is changed only by a control JSON with tag
	 * 18 in setCtrlParam.
	 */
	private  boolean isNeedSwitchSpeakerAscensive=true;
	/**
	 * Set from the config's auto-switch value (1 means true) before the peripheral manager is
	 * built, which receives it.
	 */
	private  boolean isAutoSwitchSpeaker = false;
	private int mchatmode = 0;
	private VoiceDevManagerForPhone mVoiceDevManagerForPhone = null;
	
	//DyaClient
	//数据发送接收
	public native void ReceiveDataFromRemoteSocket(byte[] data, int size, long fd, int flags, int ip);
	
	public native int onEnableMic(boolean enable, int flags);
	public native String OnGetCtrlParam(int lParam, String desc);
	public native int OnSetCtrlParam(int lParam, String desc);
	private native void setCrashPath(String path, String product, int uid); 
	private native int onPause();
	private native int onRelease();
	private native int onResume();
	private native int onStart(int pktVer, char signalType, char netType, int peerUid, String username, String password, int channelId, int channelsid, int gamesid, String asip, int asport, String dgwParam, int dgwType);
	private native int onStop(int ssrc_id);
	private native int onInit(int myUid, String product, int vad, int fec, int chatmode, int heartbeatLiveTimeout, String fileDir, int audioPLR, int audioPktTimeoutMs, int loginTimeOutMs, int rxPackCbMs);
	//v2
	private native int onInit2(int productId, String product, String androidId, int heartbeatLiveTimeout, int voidPktTimeOutSecond, int connectTimeoutSecond, int updateStatusIntervalTimeSecond);
	private native int onStart2(int pktVer, char signalType, char netType, int chatMode, int vad, int audioPLR, int fec, int peerUid, String username, String password, int channelId, int channelsid, int gamesid, String asip, int asport, String dgwParam, int dgwType);
	
	public int enableMic(boolean enable, int flags)
	{
		return onEnableMic(enable, flags);
	}
	
	/**
	 * Reached from native code; copies the first length bytes into a new array so the listener
	 * gets a buffer exactly length long. A length larger than recordBytes throws on the copy.
	 */
	private void fromJniOnRecordData(byte[] recordBytes, int length) {
		if (mAudioEngineListener != null) {
			byte[] bytes = new byte[length];
			System.arraycopy(recordBytes, 0, bytes, 0, length);
            mAudioEngineListener.RecordData(bytes, length);
		}
    }

	/**
	 * Copies byte by byte into a fresh array of length before handing it to the listener, so the
	 * listener never holds the native buffer.
	 */
	private void fromJniRecordCall(int size, byte[] recordBytes, int length, int format) {
		if (mVoiceEngineListener != null) {
			byte[] bytes = new byte[length];
			for (int i = 0; i < length; i++) {
				bytes[i] =  recordBytes[i];
			}
			mVoiceEngineListener.RecordCall(size, bytes, length, format);
		}
    }

	private void fromJniUserData(int size, int length, byte[] recordBytes, int traffic) {
		if (mVoiceEngineListener != null) {
			byte[] bytes = new byte[traffic];
			for (int i = 0; i < traffic; i++) {
				bytes[i] =  recordBytes[i];
			}
			mVoiceEngineListener.UserData(size, length, bytes, traffic);
		}
    }

	/**
	 * Skips the callback entirely when data is null as well as when no extended listener is set,
	 * so the copy loop never reads a null array.
	 */
	private void fromJniConvertDyaCallback(int cid, int status, byte[] data, int length) {
		if (mVoiceEngineExListener != null && data != null) {
			byte[] bytes = new byte[length];
			for (int i = 0; i < length; i++) {
				bytes[i] =  data[i];
			}
			mVoiceEngineExListener.ConvertDyaCallback(cid, status, bytes, length);
		}
	}

	private void fromJniVoiceRecordStatus(int status) {
		if (mSongEngineListener != null) {
			mSongEngineListener.VoiceRecordStatus(status);
		}
    }

	private void fromJniAudioStatus(String status) {
		if (mAudioEngineListener != null) {
			mAudioEngineListener.AudioStatus(status);
		}
    }

	private void fromJniSongInfo(String info) {
		if (mSongEngineListener != null) {
			mSongEngineListener.SongInfo(info);
		}
    }
	
	private void fromJniOnAuthRes(int status, int errcode) {
		if (mVoiceEngineListener != null) {
			mVoiceEngineListener.AuthResult(status, errcode);
		}
    }
	
	private void fromJniOnHeartbeatRes(int status, int size, int peerUid) {
		if (mVoiceEngineListener != null) {
			mVoiceEngineListener.HeartBeatStatus(status, size, peerUid);
		}
    }
	
	/**
	 * The level and parameter arrays go to the listener as received, without a copy; size is only
	 * passed through and logged.
	 */
	private void fromJniSpeakingLevelStatus(int mylevel,
								   int[] oppositeLevelList,
								   float[] additionalParam,
								   int size){
		if(mVoiceEngineListener != null){			
			mVoiceEngineListener.SpeakingLevelStatus(mylevel, oppositeLevelList, additionalParam, size);
			Log.d(TAG, "audioclient SpeakingLevelStatus " + size);
		}
	}
	
	private void fromJniOppNetMonitor(int peerSize, int index, int uplinkQuality, float downlinkQuality)
	{
		if (mVoiceEngineListener != null) {
			mVoiceEngineListener.OppositeNetMonitor(peerSize, index, uplinkQuality, downlinkQuality);
		}
	}
	
	private void fromJniOnNetworkTrafic(int bytesReceived, int bytesLost, String contents) {
		if (mVoiceEngineListener != null) {
			mVoiceEngineListener.NetworkTrafic(bytesReceived, bytesLost, contents);
		}		
    }

	private void fromJniVoiceInfo(String info) {
		if (mVoiceEngineListener != null) {
			mVoiceEngineListener.VoiceInfo(info);
		}
    }
	
	private void fromJniVoiceExInfo(String info) {
		if (mVoiceEngineExListener != null) {
			mVoiceEngineExListener.VoiceExInfoCallback(info);
		}
    }
	
	/**
	 * The native release notice arrives as DeviceResult with a fixed first argument of 0 and the
	 * native status second.
	 */
	private void fromJniReleaseEngine(int status) {
		if (mVoiceEngineListener != null) {
			mVoiceEngineListener.DeviceResult(0, status);
		}		
    }
	
	private void fromJniRequestStatus(int peer_uid, int peer_cid, int status, String info) {		
		if (mVoiceEngineListener != null) {
			mVoiceEngineListener.RequestStatus(peer_uid, peer_cid, status, info);
		}
	}
	
	private void fromJniOnSocketCatch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger2.debug(TAG, "audioclient SocketCatch");
        }
    }

	/**
	 * The two IP byte arrays are decoded with the platform default charset into the receive and
	 * send address strings; the length arguments are not used.
	 */
	private void fromJniOnPackStatistics(int lossRate, int rxPktNum, int txPktNum, int rtt, byte[] ip1, int len_ip1, byte[] ip2, int len_ip2) {
		if (mVoiceEngineListener != null)
		{
			String recvip = new String(ip1); 
			String sendip = new String(ip2);
			mVoiceEngineListener.CallStatistic(lossRate, rxPktNum, txPktNum, rtt, recvip, sendip);
		}		
    }
	
	private void fromJniOnAudioPacketRxStatus(int peerSize, int isRx) {
		if (mVoiceEngineListener != null) {
			mVoiceEngineListener.AudioPacketRxStatus(peerSize, isRx);
		}
    }
	
	//DYA
	public native int DownloadAudio(int cid, int fid, String url);
	public native int DownloadVoice(int cid, int fid, String url);
	public native int GetAudioMixState(int cid);
	public native int pauseAudio(int cid, boolean playOrPause);
	public native int SetAudioMix(int cid, int fid, int offset, String url);
	public native int UploadAudio(int cid, String token, int fid, String url, String app_key);
	public native int UploadVoice(int cid, String token, int fid, String uri, String app_key);
	public native int playAudio(String url, int role, int flags, int cid, int fid, String param);
	public native int MixVoice(String srcUrl, String mixUrl, int offset, int flags, String dstUrl);
	public native int stopAudio(int cid);
	//播放
	public native int AdjustPlayVoicePos(int pos);
	public native int GetPlayVoicePos();
	public native int PausePlayVoice(int cid);
	public native int PlayVoice(String filepath, String fileurl, int offset, int uid);
	public native int StopPlayVoice();
	public native int adjustPlayerVol(float volume,  int track, int flags);
	public native int enablePlay(boolean enable, int track, int flags);
	//录音
	public native int AdjustRecordVoicePos(int pos);
	public native int GetRecordVoicePos();
	public native int PauseRecordVoice(int cid);
	public native int StartRecordVoice(String username, String token, String filepath, int fid, int uid, boolean autoProcess);
	
	public native int StopRecordVoice();
	public native String StopRecordAudio();
	public native int RecordAudio(int fid, int uid);
	//Audio
	
	public native int ConvertDyaFormat(String src_url, int src_format, String dst_url, int dst_format, int flags);
	public native int ReleaseAudio();
	public native int IsAudioRecording();
	public native int InitAudio();
	public native int PausePlayAudio(String url, boolean playOrPause);
	public native int AudioDuration(String url);
	public native int GetAudioPlayPos(String url);
	public native int IsAudioPlaying(String url);
	public native int PlayAudio(String url, int role, String param);
	public native int PlayAudioFromFile(String url, int role);
	public native float PlayAudioVolume(String url, int role);
	public native int SetAudioPlayPos(String url, int pos);
	public native int StopPlayAudio(String url);
	public native int StopRecordPlay();
	public native int AdjustSoundEffect(int vol);
	public native int AdjustPlayVolume(float lpct, float rpct);
	public native int AdjustAudioRecordVol(float pct);
	public native int AdjustAudioPlayVol(float pct);
	public native int RecordAndPlay();	
	public native int PauseRecordAudio(String url, boolean enable);
	public native float RecordAudioVolume(int role);
	public native int InitSong();
	public native int ReleaseSong();	
	public native int StartTranscribe(String  url);
	
	public native int StopTranscribe();
	public native String GetEchoResult();
	public native int StartAudioEcho(String  url);
	public native int StopAudioEcho();
	public native int IsAudioRecordAndPlaying();
	public native int AdjustRecordVoiceMode(int mode, int bcare);
	public native String querySpeakers(int flags);
	public native float getMicVolLevel(int flags);
	public native int adjustMicVol(float volume, int flags);
	
	public native int InitEx(String dyaClientId, int product_id, String serverUrl, String fileDir, String sdCardDir, String token, int audio_quality, int audio_fec_mode);
	public native int ReleaseEx();
	//Socket
	public native int socketReconnect(String targetUrl);
	public native int startRecordData(float volume);
	public native int stopRecordData();
	public native int startRecordCall(int fid, String eventName, int format, int user_id);
	public native int stopRecordCall(int fid);
	//Native 2 Java
	private int fromJniInitSocket() {
		return 0;
	}    
	private int fromJniStartInnerThread() {
		return 0;
    }
    private int fromJniSendTo(byte[] data, int length, long dest, int port) {
    	return 0;
    }
    private int fromJniConnectSocket(long dest, int port) {
    	return 0;
    }
    private void fromJniNewSocket(int port) {
    }
    private int fromJniCloseSocket() {
    	return 0;
    }
	/**
	 * Only the first listener is kept: a later call while one is set is ignored, and there is no
	 * way to clear it here, so a replacement needs a new AudioClient.
	 */
	public void setVoiceEngineListener(VoiceEngineListener listener) {
		if (mVoiceEngineListener == null)
			mVoiceEngineListener = listener;
	}
	
	public void setVoiceEngineExListener(VoiceEngineExListener listener) {
		if (mVoiceEngineExListener == null)
			mVoiceEngineExListener = listener;
	}
	
	public void setAudioEngineListener(AudioEngineListener listener) {
		if (mAudioEngineListener == null)
			mAudioEngineListener = listener;
	}
	
	public void setSongEngineListener(SongEngineListener listener) {
		if (mSongEngineListener == null)
			mSongEngineListener = listener;
	}

	/**
	 * mMADM is still null at this point because only writeInfos assigns it, so the AudioManager is
	 * always fetched here.
	 */
	public AudioClient(Context ctx) {
		mContext = ctx;
		if (mMADM == null)
		{
			mAudioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		}
	}
	
	/**
	 * Writes the stack of the thread matched by name, or of the main thread when the name is empty
	 * or matches nothing, appending to the file. Each frame becomes a line such as "    #00
	 * com.Foo(run:42)", with the index zero-padded to two digits by DecimalFormat. Write errors
	 * are printed and not thrown.
	 */
	public static void dumpJavaStack(String threadName, String file)
	{
		Log.d(TAG, "dumpJavaStack threadName: "+threadName+", dumpFilePath: "+file);
		StackTraceElement[] stackTraceElements = null;
		Thread thread = null;
		if (!TextUtils.isEmpty(threadName)) {
			thread = getJavaThread(threadName);
		}
		if (thread == null) {
			thread = Looper.getMainLooper().getThread();
		}
		stackTraceElements = thread.getStackTrace();
		
		if (stackTraceElements == null)
			return;

		StringBuilder sb = new StringBuilder();
		sb.append("backtrace: (java)\n");
		DecimalFormat format = new DecimalFormat("00");
		for (int i = 0; i < stackTraceElements.length; i++) {
			sb.append("    #");
			sb.append(format.format(i));
			sb.append(" ");
			sb.append(stackTraceElements[i].getClassName());
			sb.append("(");
			sb.append(stackTraceElements[i].getMethodName());
			sb.append(":");
			sb.append(stackTraceElements[i].getLineNumber());
			sb.append(")\n");
		}

		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(sb.toString());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches a thread whose name equals threadName or starts with it, so "Audio" also finds
	 * "AudioRecordThread". The first match in the iteration order of Thread.getAllStackTraces
	 * wins, which is not a fixed order when several threads share the prefix.
	 */
	private static Thread getJavaThread(String threadName) {
		if (TextUtils.isEmpty(threadName)) {
			return null;
		}
		Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
		Set<Thread> sets = map.keySet();
		Iterator<Thread> iterator = sets.iterator();

		Thread thread = null;
		while (iterator.hasNext()) {
			thread = iterator.next();
			if (TextUtils.equals(thread.getName(), threadName) || (!TextUtils.isEmpty(thread.getName()) && thread.getName().startsWith(threadName))) {
				return thread;
			}
		}
		return null;
	}
	// 生成日志文件
	private int generateLogFile(String root_dir)
	{
		int result = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
		if(root_dir == null)
		{
			result = VoiceTypesDef.VOICE_API_RES.API_RES_LOG_DIR_INVALID.getValue();
		}
		if(result == VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue())
		{
			File root_f = new File(root_dir);
			if(!root_f.exists())
			{
				try {
					root_f.mkdirs();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				// Logged after the mkdirs attempt, so it marks that the directory was missing at
				// entry even if it now exists.
				Log.e(TAG, "root_dir not exist");
			}
			File audiolib_dir = new File(root_f, "audiolib");
			if(!audiolib_dir.exists())
			{
				try {
					audiolib_dir.mkdirs();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				Log.e(TAG, "audiolib_dir not exist");
			}
			File crash_dir = null;
			// One product name puts the crash folder under external storage when it is mounted, or
			// under the data directory otherwise; every other product uses audiolib/crash under
			// root_dir. product_name must be set before this runs, which both init methods do
			// first.
			if(product_name.equals("m2sw")){
				File root;
				String status = Environment.getExternalStorageState();
				if(status.equals(Environment.MEDIA_MOUNTED)){
					root = Environment.getExternalStorageDirectory();
				}else{
					root = Environment.getDataDirectory();
				}
				crash_dir = new File(root,"crash");
			}else{
				crash_dir = new File(audiolib_dir, "crash");
			}
			if(!crash_dir.exists())
			{
				try {
					crash_dir.mkdirs();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
			setCrashPath(crash_dir.getPath(), product_name, myUid);
		}
		return result;
	}
	
	/**
	 * Order matters: uid, product name and auto-switch are stored before generateLogFile and
	 * initVoiceDevManagerForPhone read them, and writeInfos runs last because it needs the native
	 * engine set up by onInit to receive its log lines and it also sets mMADM for stopCall. The
	 * returned value is the onInit result.
	 */
	public int init(VoiceEngineConfig config) {
		myUid = config.getUid();
		product_name = config.getProductName();
		mchatmode = config.getChatMode() ;
		isAutoSwitchSpeaker = config.getAutoSwitchSpeeker()==1;
		generateLogFile(config.getFileDir());
		Log.d(TAG, "vad "+ config.getVad());
		Log.d(TAG, "dir getFileDir"+ config.getFileDir());
		Log.d(TAG, "dir  getLibDir"+ config.getLibDir()  );
		int result =  onInit(myUid, product_name, config.getVad(), config.getUseFec(), config.getChatMode(),
				config.getHeartbeatLiveTimeOut(), config.getFileDir(), config.getUsePLR(), config.getAudioPktTimeOut(),
				config.getLoginTimeout(), config.getCbInterval());

		initVoiceDevManagerForPhone(product_name);
		writeInfos();
		return result;
	}
	
	//控制外部多设备的检测和链接
	private void initVoiceDevManagerForPhone(String product_name){
		boolean ifNeedVoiceDevManagerForPhone = false;
		if(StatusCodes.is407(product_name)) {
			ifNeedVoiceDevManagerForPhone = BrandUtils.isHuaweiOrHonor();
		}
		if (ifNeedVoiceDevManagerForPhone) {
			if (mVoiceDevManagerForPhone == null) {
				mVoiceDevManagerForPhone = new VoiceDevManagerForPhone(mContext, isAutoSwitchSpeaker,  new VoiceDevManagerForPhone.VoiceManagerCallBack() {

					@Override
					public void DeviceResult(VoiceTypesDef.DEVICE_STATUS status, VoiceTypesDef.DEVICE_TYPE type, String devName) {
						if (mVoiceEngineListener != null) {
							mVoiceEngineListener.PeripheralResult(status.getValue(), type.getValue(), devName);
						}
						printLog("DeviceResult status:" + status.getValue() + " type:"+ type.getValue() + " name:" + devName);
					}

					@Override
					public void PrintLog(String tag, String message) {
						printLog(message);
					}
				});
				mVoiceDevManagerForPhone.start();
				printLog("AudioClient initVoiceDevManagerForPhone");
			}
		}
	}
	
	/**
	 * Stops the peripheral manager before the native release, and clears it so a later init can
	 * build a new one.
	 */
	public int release() {
		releaseVoiceDevManagerForPhone();
		return onRelease();
	}
	
	private void releaseVoiceDevManagerForPhone(){
		if (mVoiceDevManagerForPhone != null) {
			mVoiceDevManagerForPhone.stop();
			mVoiceDevManagerForPhone = null;
		}
	}
	
	/**
	 * Three output-device parameters are answered in Java from the peripheral manager, returning
	 * the literal string "null" when no manager exists; every other parameter goes to the native
	 * side with desc unchanged.
	 */
	public String getCtrlParam(int lParam, String desc) {
		if (lParam == VoiceTypesDef.API_PARAM_OUTPUT_DEV_NUM){
			if (mVoiceDevManagerForPhone != null)
				return String.valueOf(mVoiceDevManagerForPhone.getConnectedSize());
			else
				return "null";
		} else if (lParam == VoiceTypesDef.API_PARAM_OUTPUT_DEV_DESC) {
			if (mVoiceDevManagerForPhone!= null)
				return mVoiceDevManagerForPhone.getConnectedDevName();
			else
				return "null";
		} else if(lParam == VoiceTypesDef.API_PARAM_AUDIO_DEVICE) {
			if (mVoiceDevManagerForPhone!= null)
				return mVoiceDevManagerForPhone.getConnectingDevName();
			else
				return "null";
		}
		return OnGetCtrlParam(lParam, desc);
	}
	
	@Deprecated
	private boolean isNeetSpeakerAscensive(){
		String manufacturer=Build.MANUFACTURER;
		String androidVer=Build.VERSION.RELEASE;
		Log.i(TAG, "VoiceDevManager  manufacturer is " + manufacturer);
		String ascensiveList[]= {"OnePlus","vivo","HONOR"};
		if (this.isNeedSwitchSpeakerAscensive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			Log.i(TAG, "VoiceDevManager android 12 ");
			return true;
		}
		if (manufacturer == null){
			return false;
		}
		for(int i=0;i<ascensiveList.length;i++) {
			if (manufacturer.equals(ascensiveList[i])) {
				Log.i(TAG, "VoiceDevManager  manufacturer is " + ascensiveList[i]);
				return true;
			}
		}
		return false;
	}
	@Deprecated
	public int switchSpeaker(boolean SpeakerOn){
		if(mAudioManager != null && isNeetSpeakerAscensive()) {
			mAudioManager.setSpeakerphoneOn(SpeakerOn);
		}
		Log.d(TAG, "VoiceDevManager" + " AudioClient" + " mAudioManager.setSpeakerphoneOn:"+SpeakerOn);
		boolean isLoudspeaker =  mAudioManager.isSpeakerphoneOn();
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "VoiceDevManager" + " AudioClient" + " mAudioManager isloudspeaker: "+isLoudspeaker);
		return 0;
	}

	/**
	 * forceOn passes one forced-use value and false passes another, both for the usage held in
	 * target_mt; reflection errors are printed and the method returns without a result.
	 */
	private void setSpeakerPhoneOnForce(boolean forceOn) {
		try {
			// AudioSystem is hidden from the SDK, so setForceUse is reached by reflection
			Method setForceUse = Class.forName("android.media.AudioSystem").getMethod("setForceUse", int.class, int.class);
			if (forceOn) {
				setForceUse.invoke(null, target_mt.getValue(), 1);
			} else {
				setForceUse.invoke(null, target_mt.getValue(), 3);
			}
			Log.d(TAG, "setSpeakerPhoneOnForce " + (forceOn ? "Yes" : "No"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The audio-device parameter is handled wholly in Java, returns OK and never reaches native
	 * code. For the control parameter, desc must be JSON: tag 18 sets the speaker-switch flag to
	 * true when "isSpeakerEx" is absent, and otherwise to whether "type" equals 1, so
	 * {"tag":18,"isSpeakerEx":0,"type":2} turns it off. Tag 33 does nothing in Java; a missing tag
	 * (taken as -1) or any other tag logs an error. Parse errors are printed only, and every
	 * parameter apart from the audio device then goes to OnSetCtrlParam as well.
	 */
	public int setCtrlParam(int lParam, String desc) {
		if(lParam == VoiceTypesDef.API_PARAM_AUDIO_DEVICE)
		{
			if (mVoiceDevManagerForPhone != null)
				mVoiceDevManagerForPhone.switchDevice(desc);
			return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
		}else if(lParam == VoiceTypesDef.API_PARAM_CONTROL){
			JSONObject json;
			try {
				json = new JSONObject(desc);
				int tag = -1;
				if (json.has("tag")) {
					tag = json.getInt("tag");
				}
				switch (tag) {
					case 18:
						if (json.has("isSpeakerEx")) {
							int type = json.getInt("type");
							isNeedSwitchSpeakerAscensive = type == 1;
						}else{
							isNeedSwitchSpeakerAscensive = true;
						}
						break;
					case 33:
						break;
					default:
						OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "AidioClient setctrlparam error");
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return OnSetCtrlParam(lParam, desc);
	}
		
	/**
	 * Before stopping, logs the play-stream volume; it stays 99 when mMADM is null, that is when
	 * no init has run writeInfos. The value goes out twice, as a log line and as the stream-volume
	 * parameter.
	 */
	public int stopCall(int cid) {
		int volume = 99;
		if(mMADM != null) {
			Log.e(TAG, "stopcall getPlayStreamVolume1");
			volume = mMADM.getPlayStreamVolume();
			Log.e(TAG, "stopcall getPlayStreamVolume2");
		}
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "VOICE_CALL play volume: " + volume); 
		OnSetCtrlParam(API_PARAM_STREAM_VOLUME_INFO, String.valueOf(volume));
        return onStop(cid);
    }
	
	 /**
	  * A missing context is only logged and does not stop the call. The address check fails only
	  * when both the server IP is empty and the port is 0, so an empty IP with port 8000 still
	  * starts; the -3 return is the only failure this Java code produces itself.
	  */
	 public int startCall(VoiceEngineCallParam cmd) {
	    
		 if (null == mContext) {
	    	 Log.e(TAG, "mContext is null");
	    	 OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "Context is NULL");
	     }

		 if (((cmd.getAsip().length() <= 0) && (cmd.getAsport() == 0)))
		 {
			 Log.e(TAG, "set ips error");
			 return -3;
		 }
		 	 
		 // Signal type and network type are narrowed to char for the native signature.
		 return onStart(cmd.getPktVer(), (char)cmd.getSignalType(), (char)cmd.getNetType(), 
				   cmd.getPeerUid(), cmd.getUsername(), cmd.getPassword(), cmd.getChannelId(),
		 		   cmd.getChannelsid(), cmd.getGamesid(), cmd.getAsip(), cmd.getAsport(), cmd.getDgwParam(), cmd.getDgwType());
    }
	
	public int pauseCall() {
        return onPause();
    }
	
	public int resumeCall() {
        return onResume();
    }
	
	/**
	 * The given path is loaded only if it names libdymediaengine.so, the file exists, and apk_type
	 * is "zhanmeng". In every other case, or when load fails (also a link error), the packaged
	 * dymediaengine library is loaded instead. The log then reports "default".
	 */
	public void loadLibraryByDir(String dir, String apk_type) {
		// The first catch takes UnsatisfiedLinkError as well because it is an Error, not an
		// Exception; the fallback catch takes Exception only, so a link error from loadLibrary
		// reaches the caller.
		boolean failedLoad = false;
		boolean isLibraryFile = dir != null && dir.contains("libdymediaengine.so") && FileUtils.fileExists(dir);
		boolean apkTypeMatches = apk_type != null && (apk_type.equals("zhanmeng"));
		if (isLibraryFile && apkTypeMatches) {
			try {
				System.load(dir);
			} catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
				failedLoad = true;
			}
		} else
			failedLoad = true;
		if (failedLoad) {
			try{
				System.loadLibrary("dymediaengine");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		printLog("AudioClient finished loadDyMediaSDK:" + (failedLoad ? "default" : dir));
	}
	
	/**
	 * Routes desc into the native log through the write-property parameter; always returns 0,
	 * whatever the native call returns.
	 */
	public int printLog(String desc) {
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, desc);
		return 0;
	}
	
	/**
	 * Unlike the first init, this does not set myUid, so setCrashPath gets the uid from an earlier
	 * init or 0. The same order holds: product name first, native init, then peripheral manager
	 * and writeInfos.
	 */
	public int init(VoiceEngineConfig2 cfg)
	{
		product_name = cfg.getProductName();
		isAutoSwitchSpeaker = cfg.getAutoSwitchSpeeker()==1;
		generateLogFile(cfg.getLogDir());
		int result = onInit2(cfg.getProductId(), product_name, cfg.getLogDir(), cfg.getLiveTimeOut(),
				cfg.getAudioPktTimeOut(), cfg.getLoginTimeout(), cfg.getCbInterval());
		initVoiceDevManagerForPhone(product_name);
		writeInfos();
		return result;
	}
	
	/**
	 * Same address rule and -3 result as the first startCall, but here the context check runs
	 * after the native start and cannot affect the result.
	 */
	public int startCall(VoiceEngineCallParam2 cfg)
	{
		if (((cfg.getAsip().length() <= 0) && (cfg.getAsport() == 0)))
		{
			 Log.e(TAG, "set ips error");
			 return -3;
		}
		int result = onStart2(cfg.getPktVer(), (char)cfg.getSignalType(), (char)cfg.getNetType(), 
				   cfg.getChatMode(), cfg.getVad(),
				   cfg.getUsePLR(), cfg.getUseFec(), cfg.getPeerUid(),
				   cfg.getUsername(), cfg.getPassword(), cfg.getChannelId(),
			 	   cfg.getChannelsid(), cfg.getGamesid(), cfg.getAsip(), cfg.getAsport(), cfg.getDgwParam(), cfg.getDgwType());
		if (null == mContext) {
	    	 Log.e(TAG, "mContext is null");
	    	 OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "Context is NULL");
		 }
		
		return result;
	}
	
	/**
	 * The native init runs before the sdCardDir folder is created; a failed mkdirs is only logged,
	 * and the native result is returned either way.
	 */
	public int initEx(String dyaClientId, int productId, String serverUrl, String fileDir, String sdCardDir, String token, int audioQuality, int audioFecMode) {
		int result = InitEx(dyaClientId, productId, serverUrl, fileDir, sdCardDir, token, audioQuality, audioFecMode);
		if (sdCardDir != null) {
		    File root_file = new File(sdCardDir);
			if(!root_file.exists()){
				Boolean flag = root_file.mkdirs();
				printLog("initEx create dyaDir file result:"+flag);
			}
		}
		return result;
	}
	
	public int releaseEx() {
		return ReleaseEx();
	}
	
	/**
	 * Must run after a native init since every line goes through OnSetCtrlParam. It also fetches
	 * the MediaAudioDeviceManager singleton into mMADM, which stopCall reads, and calls
	 * getPropoties before any of its fields are read.
	 */
	private void writeInfos()
	{
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, ("JAVA_VERSION:" + BuildInfo.buildTime));
		mMADM = MediaAudioDeviceManager.getInstance(mContext);
		mMADM.getPropoties();
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "MANUFACTURER:" + mMADM.manufacturer);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "MODEL:" + mMADM.model);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "VERSION:" + mMADM.version);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "CPUNAME:" + mMADM.cpuName);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "MEMORY:" + mMADM.totalMem + "G");
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "MAC:" + mMADM.macAddress);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "IP:" + mMADM.ipAddress);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "BOARD:" + mMADM.board);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "DEVICE:" + mMADM.device);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "DISPLAY:" + mMADM.display);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "HARDWARE:" + mMADM.hardware);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "ID:" + mMADM.id);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "PRODUCT:" + mMADM.product);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "RADIO:" + mMADM.radio);
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "MAXCPUFREQ:" + mMADM.cpuMaxFreq + "KHZ");
		OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "MINCPUFREQ:" + mMADM.cpuMinFreq + "KHZ");
		// Each ABI gets a numbered key starting at 1, as CPUABIS1, CPUABIS2.
		for(int i = 0; i < mMADM.cpuAbis.size(); i++)
		{
			OnSetCtrlParam(API_PARAM_WRITE_PROPERTY, "CPUABIS"+(i+1)+":"+mMADM.cpuAbis.get(i));
		}
		
		// Two tab-separated records go to the big-data parameter, prefixed "111|" and "116|"; the
		// IMEI field is always the literal text "null".
		String imeiInfo = "IMEI:" + "null" +"\t"+"MAN:"+mMADM.manufacturer+"\t"+"MODEL:"+mMADM.model+"\t"+"VER:"+mMADM.version+"\t"+"CPU:"+mMADM.cpuName+"\t"+"MEM:"+mMADM.totalMem+"G";
		OnSetCtrlParam(API_PARAM_BIGDATA_LOG_CELL_INFO, "111|"+imeiInfo);
		imeiInfo = "MAC:"+mMADM.macAddress+"\t"+"IP:"+mMADM.ipAddress;
		OnSetCtrlParam(API_PARAM_BIGDATA_LOG_CELL_INFO, "116|"+imeiInfo);
	}
}
