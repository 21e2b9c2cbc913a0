/*
 * Singleton facade that binds to MyService and forwards voice-call, audio, song, record and
 * Ex-engine requests to the IServiceManager binder, checking init flags before each request and
 * returning result codes. Service events arrive on AIDL stubs that pass them to the caller's
 * callbacks and also feed the inner report classes, which build JSON and post it with an MD5
 * passkey through VoiceEngineHttpTask. Callers must run Bound with a real Context before Init, and
 * Init before call methods. When SetCtrlParam tag 6 turns on async mode, calls are queued on
 * VoiceTaskManager, which runs the same to* methods through mVoiceTaskCallback.
 */
package com.zallarix.audio.manager;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.BrandUtils;
import app.util.BuildInfo;
import app.util.Logger2;
import app.util.Md5Util;
import app.util.StatusCodes;
import app.voice.VoiceEngineDelegate;
import app.voice.VoiceTaskManager;

import com.zallarix.audio.audioclient.MediaAudioDeviceManager;
import com.zallarix.audio.speech.VoiceEngineConfigEx;
import com.zallarix.audio.speech.VoiceEngineExApi;
import com.zallarix.http.VoiceEngineHttpTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceEngineImpl implements VoiceEngineApi, VoiceEngineExApi,AudioEngineApi,SongEngineApi{


    /**
     * Fair lock held only by the synchronous branch of Release while toRelease runs; the queued
     * branch and the VoiceTaskManager path do not take it.
     */
    private final static Lock APIASYNC_LOCK = new ReentrantLock(true);
    private final static Lock APICALLBACK_LOCK = new ReentrantLock(true);

	/**
	 * Created lazily by toInit when openSdkControl is 1, or by toStartCall when it is 2, and then
	 * reused, so its cached server reply and its cooldown survive later inits.
	 */
	private static GetCmdSdkControl sGetCmdSdkControl;

    /**
     * Auth statistics for the current call: created by toStartCall, fed by AuthResult, and set to
     * null by toRelease and by the failed-stop path of toStopCall.
     */
    private static StatisticsAuthData sStatisticsAuthData;
    /**
     * Replaced with a fresh instance on every GetEchoResult while echo upload is on, and set to
     * null on release.
     */
    private static StatisticsEchoData sStatisticsEchoData;
    /**
     * Replaced with a fresh instance on every CallStatistic callback while extra upload is on.
     */
    private static StatisticsExtraData sStatisticsExtraData;
    /**
     * Created by toStartCall, which stamps the start time; toStopCall stamps the end time and
     * SetCtrlParam tag 16 sends the report. Release does not clear it.
     */
    private static StatisticsScoreData sStatisticsScoreData;
    private static StatisticsAbnorData sStatisticsAbnorData;


    /**
     * volatile so the double-checked locking in Instance, GetAudioEngine and GetSongEngine
     * publishes a fully built object.
     */
    private static volatile VoiceEngineImpl instance;

    //log标志
    private final String TAG = "ALLTAG";

    /**
     * Binder proxy set in onServiceConnected and cleared on disconnect or Unbound; while it is
     * null, most methods return their default code, usually API_RES_FUN_INVALID.
     */
    private static IServiceManager mService;
    /**
     * Set only by Bound when it gets a non-null context while the service is not yet connected;
     * the report classes, GetNetworkType and every later Bound(sContext) call read it.
     */
    private static Context sContext;
    /**
     * True only between onServiceConnected and Unbound or a disconnect; Unbound calls
     * unbindService only while it is set.
     */
    private boolean isBound = false;

    /**
     * Voice engine initialised: set by toInit on a zero service result, cleared by toRelease or
     * the failed-stop path of toStopCall. A service disconnect leaves it unchanged.
     */
    private boolean m_bIsInit = false;
    /**
     * Set by Init(AudioEngineCallBack) on success; the record-data and PlayAudio(state) calls need
     * it together with m_bIsInit.
     */
    private boolean m_bIsAudioInit = false;
    /**
     * Set by Init(SongengintCallBack); the voice play, record, mix, upload and download calls need
     * it together with m_bIsInit.
     */
    private boolean m_bIsSongInit = false;
    /**
     * Ex engine initialised by InitEx; the file play, record, transcribe and mix-state calls check
     * only this flag.
     */
    private boolean m_bIsInitEx = false;
    /**
     * Call started: set from the result of the last toStartCall and cleared by a successful stop.
     * Play, volume and query calls need it.
     */
    private boolean m_bIsStart = false;
    /**
     * Ex configuration stored by a successful InitEx; DownloadAudio reads its download directory.
     */
    private VoiceEngineConfigEx m_configEx = null;
    /**
     * Last config passed to toInit; initUfd and GetCtrlParam read the product name from it before
     * looking at m_config2.
     */
    private VoiceEngineConfig m_config = null;
    private VoiceEngineConfig2 m_config2 = null;
    private VoiceEngineCallBack m_callback = null;
    /**
     * Network type of the last started call, -1 until then; initUfd copies it into every report as
     * net.
     */
    private int mNetType = -1;
    private String mIp = null;
    private int mRemotePort = 0;
    private int mMyPeerUid = -1;
    /**
     * User name of the last call, sent as uid and hashed into the passkey of the auth, echo, extra
     * and score reports.
     */
    private String mUsername = "";
    private int mCsId = -1;
    private int mGameId = -1;
    /**
     * Channel id of the last call; reports key their data by it, and Reinit passes it as the call
     * id when it replays EnableMic.
     */
    private int mChannelId = -1;
    private int mChatMode = -1;
    private String mVerifyCode = "";
    /**
     * Only SetParameter writes this; 99 is its starting value.
     */
    private int mExtMode = 99;
    /**
     * Type code of the peripheral in use: a headset or Bluetooth HFP type while one is in use, 0
     * otherwise. toStopCall sends it to the service before it stops the call.
     */
    private int mDevices = 0;
    /**
     * Name of the last device reported by PeripheralResult or the phone device manager; the extra
     * report uses it as both the mic name and the player name.
     */
    private String mPlayDeviceName = "";
    /**
     * Type code of that last reported device; the extra report maps it to the mic and player type
     * strings.
     */
    private int mDevicesType = 0;
    /**
     * Retransmit flag from the last VoiceEngineConfig or VoiceEngineCallParam2, sent as
     * retransmit_enable in the extra report.
     */
    private int mUsePLR = 0;
    /**
     * Last value passed to EnableMic, kept so Reinit can restore the mute state after a
     * re-initialisation.
     */
    private boolean mIsEnableMic;
    /**
     * Created anew by every successful toInit; SetCtrlParam appends forwarded settings to it and a
     * failed stop marks it for replay.
     */
    private Reinit mReinit;

    /**
     * Control key under which toStopCall sends mDevices to the service just before the stop.
     */
    public int API_PARAM_AUDIO_DEVICE_INFO = 10005;

    //系统适配相关配置
    private MediaAudioDeviceManager mMADM = null;
    /**
     * Mode to restore on release; detectModeType always sets it to MODE_NORMAL.
     */
    private MediaAudioDeviceManager.ModeType former_mt;
    /**
     * Mode picked by detectModeType for this device and applied to the device manager.
     */
    private MediaAudioDeviceManager.ModeType target_mt;

    //start echo test 所需json
    private String mPJsonEcho = "";

    //demo标志
    private boolean isDemo = false;
    //停止语音信息
    private int mStopCode = -1;
    /**
     * Stop details from SetCtrlParam tag 7, added to the extra report as stop_details.
     */
    private String mStopDetails = "";
    /**
     * Name passed to the last Ex PlayAudio; CheckFileName falls back to it when a caller gives no
     * name.
     */
    private String mPlayAudioFileName = "";

    /**
     * Local mic volume last accepted by toAdjustMicVol; 10 before any change.
     */
    private float mMyLastVol = 10f;
    /**
     * Peer playback volume last accepted by toAdjustPlayerVol; 10 before any change.
     */
    private float mOtherLastVol = 10f;


    /**
     * Voice stub currently registered with the service; UnregisterVoiceCallback clears it only
     * after a successful unregister.
     */
    private VoiceEngineCallBackAidl mVoiceEngineCallbackAidl = null;
    /**
     * Ex stub registered by InitEx and unregistered by ReleaseEx or by a failed InitEx.
     */
    private VoiceEngineExCallBackAidl mVoiceEngineExCallbackAidl = null;
    /**
     * Audio stub registered by Init(AudioEngineCallBack); Release(AudioEngineCallBack) acts only
     * while it is set.
     */
    private AudioEngineCallBackAidl mAudioEngineCallBackAidl = null;
    private SongEngineCallBackAidl mSongEngineCallBackAidl = null;
    /**
     * Ex callback that the Ex stub reads at event time, so a later InitEx with a new callback
     * redirects the events of the stub already registered.
     */
    private VoiceEngineExCallback mVoiceEngineExCallback = null;
    /**
     * First audio callback ever given; later Init calls keep it, although their stubs forward to
     * their own callback.
     */
    private AudioEngineCallBack mAudioEngineCallBack = null;
    /**
     * First song callback ever given; the song stub forwards every event to this field, not to the
     * callback of the current Init.
     */
    private SongengintCallBack mSongengintCallBack = null;

    //绑定服务监听器
    private DyAudioServiceListener mListener = null;
    /**
     * Ex-mode device manager created by InitEx; toInit stops it while the voice engine is up, and
     * toRelease or a failed voice init starts it again.
     */
    private VoiceDevManageForAudio mVoiceDevManageForAudio = null;

    //反馈数据上报
    private boolean openAuthUpload = true;
    /**
     * Auth report endpoint, replaced by url.auth in SetCtrlParam tag 15. The four upload switches
     * beside these URLs are flipped together by tags 15 and 18 and by server-control replies.
     */
    private String mAuthFeedbackUrl = "https://voice-feedback.example:18061/fkudpauth";//默认URL
    /**
     * Once true, a later auth result 7 sends no report; only the failed-stop path of toStopCall
     * clears it.
     */
    private boolean hasAuthSuccess = false;
    private boolean openEchoUpload = true;
    /**
     * Echo report endpoint, replaced by url.delay in SetCtrlParam tag 15.
     */
    private String mEchoFeedbackUrl = "https://voice-feedback.example:18061/fkdelay";//默认URL
    private boolean openExtraUpload = true;
    /**
     * Call-statistics endpoint, replaced by url.summary in SetCtrlParam tag 15.
     */
    private String mExtraFeedbackUrl = "https://voice-feedback.example:18061/fkclient_census";//默认URL
    private boolean openScoreUpload = true;
    /**
     * Rating endpoint, replaced by url.score in SetCtrlParam tag 15.
     */
    private String mScoreFeedbackUrl = "https://voice-feedback.example:18061/fkuserscore";//默认URL
    //服务器控制
    private int openSdkControl = 1;//默认开启
	/**
	 * True for sdkControlCoolTimeMs after each server-control request; while set, GetCmdSdkControl
	 * reapplies its cached reply instead of posting again.
	 */
	private boolean sdkControlCooling = false;
	/**
	 * Cooldown length in milliseconds, 20 * 1000 = 20000 by default; SetCtrlParam tag 19 replaces
	 * it with cool_time_ms, and only timers scheduled after that use the new length.
	 */
	private int sdkControlCoolTimeMs = 20*1000;
	/**
	 * Server-control endpoint, replaced by url.sdkcontrol in SetCtrlParam tag 15.
	 */
	private String mSdkControlUrl = "https://voice-feedback.example:18061/get_sdkcontrol";
    //SDK异常日志上传
    private int openAbnorUpload = 1;
    private String mAbnorFeedbackUrl = "https://voice-feedback.example:18061/get_sdkcontrol";
    //异步接口初始化成员
    private boolean mIsApiAsync = false;
    /**
     * Which calls go async: a negative value selects Init, StartCall, volume, mic, play, pause,
     * resume and StopCall together, any other value only the matching VOICE_INTERFACE_TYPE.
     * Release tests < -1 instead, so the default -2 queues it too, while -1 keeps it synchronous
     * unless the type equals VOICE_RELEASE.
     */
    private int mApiAsyncType = -2;
    
    /**
     * Phone device manager, created by initVoiceDevManagerForPhone unless StatusCodes.is407 and
     * the BrandUtils check both hold; it then handles device switching and answers the
     * output-device queries of GetCtrlParam.
     */
    private VoiceDevManagerForPhone mVoiceDevManagerForPhone = null;

    /**
     * Common report fields shared by the report classes below. initUfd refills them from the outer
     * singleton just before each report is built, so a report reflects the engine state at send
     * time, not at call start.
     */
    private class UniversalFeedbackData{
        //产品名
        String  m_ufd_proid = "";
        //用户ID
        String  m_ufd_uid = "";
        //平台
        int     m_ufd_platform = 3;
        //版本号
        String  m_ufd_version = "";
        //设备唯一ID
        String  m_ufd_cid = "";
        //游戏ID
        int     m_ufd_gsid = 0;
        //频道ID
        int     m_ufd_channalid = 0;
        //网络类型
        int     m_ufd_net = 0;
        //使用PLR
        int 	m_ufd_usePLR = 0;
        //设备序列号
        String  m_ufd_serial = "unknown";
        //设备名
        String  m_ufd_device = "unknown";
        //设备名
        String  m_ufd_device_name = "unknown";
        //系统名
        String  m_ufd_system = "unknown";
        //系统版本
        String  m_ufd_system_version = "unknown";

        //获取单例类的基础字段
        boolean initUfd(Context context){
            // Product comes from m_config, else from m_config2. The other fields read outer state:
            // mMADM must already exist, which a successful toInit or InitEx ensures, and the
            // version comes from GetCtrlParam with API_PARAM_BUILD_VERSION, which answers from
            // BuildInfo without the service.
            if (m_config != null){
                m_ufd_proid = m_config.getProductName()==null ? "":m_config.getProductName();
            }else if(m_config2 != null){
                m_ufd_proid = m_config2.getProductName()==null ?"":m_config2.getProductName();
            }else {
                // With neither config the fixed fallback product is stored and false returned; the
                // report builders that check the result then give up.
                m_ufd_proid = "407";
                return false;
            }
            //用户ID
            m_ufd_uid = mUsername;
            //平台
            m_ufd_platform = 3;
            //版本号
            m_ufd_version = GetCtrlParam(VoiceTypesDef.API_PARAM_BUILD_VERSION,String.valueOf(200));
            //设备唯一ID
            m_ufd_cid = mMADM.macAddress!=null? mMADM.macAddress : "";
            //游戏ID
            m_ufd_gsid = mGameId;
            //频道ID
            m_ufd_channalid = mChannelId;
            //网络类型,记录上一次的
            m_ufd_net = mNetType;
        	//使用PLR
        	m_ufd_usePLR = mUsePLR;
            //设备序列号
            m_ufd_serial = mMADM.serial!=null? mMADM.serial:"unknown";
            //设备名
            m_ufd_device = mMADM.device;
            //设备名
            m_ufd_device_name = Build.MODEL;
            //系统名
            m_ufd_system = mMADM.manufacturer;
            //系统版本
            m_ufd_system_version = mMADM.version;

            // true means every field was refreshed from the current engine state.
            return true;
        }
    }

	/**
	 * Requests server-side control settings as a type-14 report and applies the reply through
	 * toSetSys. Posting is rate limited: after each post a Timer clears sdkControlCooling after
	 * sdkControlCoolTimeMs, and calls inside that window reuse the last reply instead.
	 */
	class GetCmdSdkControl extends UniversalFeedbackData{

		/**
		 * Report type sent in the type field; the other reports send 10, 11, 12, 13 and 15.
		 */
		private int m_gcsc_type = 14;
		/**
		 * Request time in whole seconds, set by getJsonData and hashed into the passkey, so
		 * getMd5passkey must run after getJsonData.
		 */
		private long m_gcsc_tick = 0;
		/**
		 * Body of the last reply; toFeedBackData reapplies it during cooldown when it is
		 * non-empty.
		 */
		private String resFromService = "";
        //设备唯一标识
        private String m_t_serial = "";
        //设备型号
        private String m_t_device = "";
        //设备系统
        private String m_t_system = "";
        //设备系统版本
        private String m_t_system_ver = "";

		GetCmdSdkControl(){
			super();

		}

		/**
		 * Applies a server reply: sets the four upload switches from sdk_control.feedback, then,
		 * while an engine is initialised, forwards the block to the service and reports the reply
		 * to m_callback. Any JSON error stops the rest of the method.
		 */
		private void toSetSys(String json){
			try {
				JSONObject jSDK = new JSONObject(json);
				// A reply without an integer result throws here, so nothing below, not even the
				// upload switches, is applied.
				int S_result = jSDK.getInt("result");

				// feedback 1 turns all four uploads on; any other value turns them off.
				int feedback = jSDK.getJSONObject("sdk_control").getInt("feedback");
				if(feedback == 1){
					Logger2.debug(TAG,"下发控制,开启反馈上传，feedback：" + feedback);
					openAuthUpload = true;
					openEchoUpload = true;
					openExtraUpload = true;
					openScoreUpload = true;
				}else{
					Logger2.debug(TAG,"下发控制,关闭反馈上传，feedback：" + feedback);
					openAuthUpload = false;
					openEchoUpload = false;
					openExtraUpload = false;
					openScoreUpload = false;
				}

				// Rewraps the server's sdk_control as
				// {"tag":18,"desc":"voice_control","voice_control":{"sdk_control":...}}, the shape
				// SetCtrlParam tag 18 parses.
				JSONObject j_sdk_control = new JSONObject();
				j_sdk_control.put("tag", 18);
				j_sdk_control.put("desc", "voice_control");
				JSONObject j_voice_control = new JSONObject();
				j_voice_control.put("sdk_control", jSDK.getJSONObject("sdk_control"));
				j_sdk_control.put("voice_control", j_voice_control);
                // Forwarding and the RequestStatus callback happen only while a voice or Ex engine
                // is initialised. Bound returns at once when connected; otherwise bindService
                // connects asynchronously, so mService may still be null here and the forward is
                // skipped.
                if (m_bIsInit || m_bIsInitEx){
                    Bound(sContext);
                    if (mService != null){
                        try {
                            int res = mService.setCtrlParam(VoiceTypesDef.API_PARAM_CONTROL,j_sdk_control.toString());
                            Logger2.debug(TAG,"下发控制res:"+res+"，json:" + j_sdk_control.toString());

                            // A negative service result is only logged; the upload switches set
                            // above stay changed.
                            if (res<0){
                                Logger2.error(TAG,"服务器下发Sdk_control设置参数异常。"+res);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reports the server's result and raw reply with API_UPLOAD_RID_SDKCONTROL as
                    // both id and request id.
                    if (m_callback != null){
                    	m_callback.RequestStatus(VoiceTypesDef.API_UPLOAD_RID_SDKCONTROL,VoiceTypesDef.API_UPLOAD_RID_SDKCONTROL,S_result,json);
                    }
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds the request JSON; stLine is ignored. Returns null when initUfd fails, which makes
		 * toFeedBackData give up before posting.
		 */
		private String getJsonData(String stLine){
			m_gcsc_tick = System.currentTimeMillis()/1000;
			//获取单例类的基础字段
			if(!initUfd(VoiceEngineImpl.sContext)){
				Logger2.error(TAG,"getJsonData: UniversalFeedbackData init fail.");
				return null;
			}
            LogUpload("VoiceEngineImpl proid : "+m_ufd_proid);
			JSONObject j_object = new JSONObject();

            // Null or empty device fields become unknown. The serial copy is both the uid field
            // and part of the passkey, so an empty serial sends uid unknown and hashes unknown.
            m_t_serial = (m_ufd_serial==null||m_ufd_serial.equals(""))?"unknown":m_ufd_serial;
            m_t_device = (m_ufd_device==null||m_ufd_device.equals(""))?"unknown":m_ufd_device;
            m_t_system = (m_ufd_system==null||m_ufd_system.equals(""))?"unknown":m_ufd_system;
            m_t_system_ver = (m_ufd_system_version==null||m_ufd_system_version.equals(""))?"unknown":m_ufd_system_version;

			try {
				j_object.put("type",m_gcsc_type);
				j_object.put("proid",m_ufd_proid);
				j_object.put("platform",m_ufd_platform);
				j_object.put("uid",m_t_serial);
				j_object.put("tick",m_gcsc_tick);
				j_object.put("device",m_t_device);
				j_object.put("device_name",m_ufd_device_name);
				j_object.put("system",m_t_system);
				j_object.put("system_version",m_t_system_ver);
				j_object.put("cid",m_ufd_cid);
				j_object.put("version",m_ufd_version);
				// chat_mode is the raw mChatMode, -1 until an init with VoiceEngineConfig or a
				// StartCall2 sets it.
				j_object.put("chat_mode",mChatMode);
				j_object.put("others",new JSONObject());
				j_object.put("test",0);

			} catch (JSONException e) {
				Logger2.error(TAG,"j_object:"+j_object.toString());
				e.printStackTrace();
			}
			// On a JSONException the object built so far is still returned and posted.
			return j_object.toString();
		}

		/**
		 * MD5 of proid, serial copy and tick run together with no separator: proid A, serial B and
		 * tick 42 hash the string AB42.
		 */
		private String getMd5passkey(){

			return Md5Util.md5(String.format(Locale.CHINA,"%s%s%s",m_ufd_proid,m_t_serial,m_gcsc_tick));
		}

		/**
		 * Posts one control request unless cooling down. Returns true only when PostFeedback
		 * accepted the request; inside the cooldown it returns false even though the cached reply
		 * is reapplied.
		 */
		public boolean toFeedBackData(Context context){

			String surllist = mSdkControlUrl;
			String paramJson = getJsonData(null);
			if(paramJson==null){
				Logger2.error(TAG,"send a ask of sdk_controlfail. JsonData fail");
				return false;
			}
			Map<String, String> params = new HashMap<>();
			params.put("paramJson", paramJson);

			Map<String, String> passkeyjson = new HashMap<>();
			String passkey = getMd5passkey();
			passkeyjson.put("passkey", passkey);
			// Starts as API_RES_OTHER_ERR, so the cooldown branch, which posts nothing, ends in
			// the failure return below.
			int ret = VoiceTypesDef.VOICE_API_RES.API_RES_OTHER_ERR.getValue();
			if(sdkControlCooling == false){
				// The reply handler stores the body and applies it; a null body is stored but not
				// applied, and the cooldown branch then skips it as well.
				ret = VoiceEngineHttpTask.Instance().PostFeedback(VoiceTypesDef.API_UPLOAD_RID_SDKCONTROL ,surllist,passkeyjson,params,context,new HttpsResultCallback() {
					@Override
					public int OnResult(VoiceEngineHttpTask.HttpTaskResult res) {
						resFromService = res.getStr();
						Logger2.info(TAG,"服务端发来控制参数 service :"+ resFromService);
                        LogUpload("get sdk control from service :"+ resFromService);

						if(resFromService != null){
							toSetSys(resFromService);
						}
						return 0;
					}
				});

				// The cooldown starts after every attempt, whatever PostFeedback returned, so a
				// rejected post also blocks retries for the whole period.
				sdkControlCooling = true;

				// A new Timer, and with it a new timer thread, per request; cancelling it from
				// inside run lets that thread end right after clearing the flag.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						sdkControlCooling = false;
						timer.cancel();
						Logger2.debug(TAG,"sdk control time out.sdkControlCooling change to false");
					}
				},sdkControlCoolTimeMs);
			}else{
				Logger2.debug(TAG,"sdk control cool time.");
				// During cooldown the last stored reply is applied again, so switches changed
				// locally since then are overwritten by it.
				if(resFromService != null && !resFromService.isEmpty()){
					toSetSys(resFromService);
				}
			}

			// Only the posting result decides the return value; the reply itself is handled later
			// by the handler.
			if(ret == VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()){
				Logger2.debug(TAG, "send a ask of sdk_control:" + surllist + " json:" + paramJson);
			}else{
				Logger2.error(TAG, "send aask of sdk_control fail. return:" + ret);
				return false;
			}

			return  true;
		}
	}

    /**
     * Builds a reduced type-15 report (product, platform, serial as uid, tick, cid, version) and
     * posts it under API_UPLOAD_RID_ABNOR, passing the server's result on to
     * m_callback.RequestStatus.
     */
    class StatisticsAbnorData extends UniversalFeedbackData{

        private int m_sabd_type = 15;
        private long m_sabd_tick = 0;

        StatisticsAbnorData(){
            super();

        }

        /**
         * stLine is ignored; returns null when initUfd fails.
         */
        private String getJsonData(String stLine){
            m_sabd_tick = System.currentTimeMillis()/1000;
            //获取单例类的基础字段
            if(!initUfd(VoiceEngineImpl.sContext)){
                Logger2.error(TAG,"getJsonData: UniversalFeedbackData init fail.");
                return null;
            }

            JSONObject j_object = new JSONObject();
            try {
                j_object.put("type",m_sabd_type);
                j_object.put("proid",m_ufd_proid);
                j_object.put("platform",m_ufd_platform);
                // Uses mMADM.serial directly, without the unknown fallback; a null serial leaves
                // uid out, because JSONObject.put removes a key whose value is null.
                j_object.put("uid",mMADM.serial);
                j_object.put("tick",m_sabd_tick);
                j_object.put("cid",m_ufd_cid);
                j_object.put("version",m_ufd_version);

            } catch (JSONException e) {
                Logger2.error(TAG,"j_object:"+j_object.toString());
                e.printStackTrace();
            }
            return j_object.toString();

        }

        private String getMd5passkey(){

            // Hashes proid, the raw serial and tick; a null serial is formatted by %s as the text
            // null.
            return Md5Util.md5(String.format(Locale.CHINA,"%s%s%s",m_ufd_proid,mMADM.serial,m_sabd_tick));
        }

        public boolean toFeedBackData(Context context){

            String surllist = mSdkControlUrl;
            String paramJson = getJsonData(null);
            if(paramJson==null){
                Logger2.error(TAG,"send a ask of abnor. JsonData fail");
                return false;
            }
            Map<String, String> params = new HashMap<>();
            params.put("paramJson", paramJson);

            Map<String, String> passkeyjson = new HashMap<>();
            String passkey = getMd5passkey();
            passkeyjson.put("passkey", passkey);

            // A reply that is not JSON or has no integer result still reaches RequestStatus, with
            // result 0 and the raw body.
            int ret = VoiceEngineHttpTask.Instance().PostFeedback(VoiceTypesDef.API_UPLOAD_RID_ABNOR ,surllist,passkeyjson,params,context,new HttpsResultCallback() {
                @Override
                public int OnResult(VoiceEngineHttpTask.HttpTaskResult res) {
                    String resStr = res.getStr();
                    int result = 0;
                    try {
                        JSONObject jres = new JSONObject(resStr);
                        result = jres.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(m_callback != null){
                        m_callback.RequestStatus(VoiceTypesDef.API_UPLOAD_RID_ABNOR,VoiceTypesDef.API_UPLOAD_RID_ABNOR,result,resStr);
                    }
                    return 0;
                }
            });


            if(ret==VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()){
                Logger2.debug(TAG, "send a abnor Data:" + surllist + " json:" + paramJson);
            }else{
                Logger2.error(TAG, "send a abnor Data fail. return:" + ret);
                return false;
            }

            return  true;
        }

        public void feekbackControler(boolean mOpenFlag,String extraflags,String flag){

        }


    }

    /**
     * Auth timing for a call: toStartCall stamps the start, each AuthResult adds to the count, and
     * a report of type 10 goes out when a success took 500 ms or more, or when result 7 arrives
     * before any success. Sending or stopping resets the accumulator.
     */
    private class StatisticsAuthData extends UniversalFeedbackData {

        private int m_sad_type = 10;            //类型默认：10
        /**
         * 1 on success, 0 otherwise; taken from the result passed to getJsonData.
         */
        private int m_sad_result = 0;           //用户认证，1成功，0不成功
        /**
         * Wall-clock milliseconds set by startAuthTime; 0 means no measurement, which makes
         * getJsonData skip the report.
         */
        private long m_sad_StartAuthTime = 0;   //StartAuth开始统计时间
        /**
         * AuthResult callbacks counted since the last reset, sent as count.
         */
        private int m_sad_AuthCount;            //结束合并时间段内请求次数
        /**
         * Seconds at the end of the measurement, also hashed into the passkey.
         */
        private long m_sad_tick = 0;            //时间戳
        /**
         * Milliseconds from start to endAuthTime, cast to int.
         */
        private int m_sad_elapse = 0;           //请求时间差

        private StatisticsAuthData(){
            super();
            m_sad_StartAuthTime = 0;   //StartAuth开始统计时间
            m_sad_AuthCount = 0;            //结束合并时间段内请求次数
            m_sad_tick = 0;            //时间戳
            m_sad_elapse = 0;           //请求时间差
        }

        /**
         * 累计验证次数
         */
        public void authCountIncrement(){
            m_sad_AuthCount ++ ;
        }

        /**
         * 记录开始验证时间
         */
        public void startAuthTime(){
            m_sad_StartAuthTime = System.currentTimeMillis();

        }

        /**
         * @return 验证时间差
         */
        public int endAuthTime(){
            // Stamps the end and returns the elapsed milliseconds: a start of 1000 and an end of
            // 1650 give 650, which AuthResult compares with 500.
            long endtime = System.currentTimeMillis();
            m_sad_tick = endtime/1000;
            m_sad_elapse = (int)(endtime-m_sad_StartAuthTime);
            return m_sad_elapse;

        }

        /**
         * 释放所有成员，即进行新一轮累计
         */
        private void releast(){
            // Zeroing the start means a later AuthResult cannot produce a report until toStartCall
            // calls startAuthTime again.
            m_sad_result = 0;
            m_sad_StartAuthTime = 0;
            m_sad_AuthCount = 0;
            m_sad_tick = 0;
            m_sad_elapse = 0;

        }

        /**
         * 根据数据生成json格式
         * @param authResult 验证结果
         * @return json String
         */
        private String getJsonData(int authResult){
            // Skips the report without a recorded start or with zero elapsed time, as after
            // releast or when start and end fall in the same millisecond.
            if(m_sad_StartAuthTime == 0 || m_sad_elapse == 0){
                Logger2.info(TAG,"跳过此次验证。"+m_sad_StartAuthTime+"-"+m_sad_elapse);
                return null;
            }
            //获取单例类的基础字段
            if(!initUfd(VoiceEngineImpl.sContext)){
                Logger2.error(TAG,"getJsonData: UniversalFeedbackData init fail.");
                return null;
            }

            //用户认证，1成功，0不成功
            m_sad_result = (authResult == 1)?1:0;

            // Result 1 stays 1 and every other value, such as 7, is sent as 0.
            JSONObject j_Json = new JSONObject();
            try {
                j_Json.put("type",m_sad_type);
                j_Json.put("result",m_sad_result);
                j_Json.put("proid",m_ufd_proid);
                j_Json.put("uid",m_ufd_uid);
                j_Json.put("cid",m_ufd_cid);
                j_Json.put("platform",m_ufd_platform);
                j_Json.put("tick",m_sad_tick);
                j_Json.put("version",m_ufd_version);
                {
                    JSONObject j_Data = new JSONObject();
                    {
                        JSONObject j_gsid_chanid = new JSONObject();
                        // net is an array holding the single network type of the last call.
                        JSONArray j_netArry = new JSONArray();
                        j_netArry.put(m_ufd_net);
                        j_gsid_chanid.put("net",j_netArry);
                        // srtime is the start in seconds, while elapse stays in milliseconds.
                        j_gsid_chanid.put("srtime",m_sad_StartAuthTime/1000);
                        j_gsid_chanid.put("elapse",m_sad_elapse);
                        j_gsid_chanid.put("count",m_sad_AuthCount);
                        // Data is keyed by game id and channel id joined with an underscore; game
                        // 5 and channel 9 give the key 5_9.
                        j_Data.put(String.format(Locale.CHINA,"%s_%s",m_ufd_gsid,m_ufd_channalid),j_gsid_chanid);

                    }
                    j_Json.put("data",j_Data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return j_Json.toString();
        }

        private String getMd5passkey(){
            // MD5 of proid, user name and end tick with no separator.
            String passkey = String.format(Locale.CHINA,"%s%s%s",m_ufd_proid,m_ufd_uid,m_sad_tick);

            return Md5Util.md5(passkey);
        }

        /**
         * Posts one auth report and resets the accumulator whether or not PostFeedback accepted
         * it; returns false when the JSON could not be built or the post was rejected.
         */
        public boolean toFeedBackData(int result,Context context){

            String surllist = mAuthFeedbackUrl;
            String paramJson = getJsonData(result);
            if(paramJson==null){
                Logger2.error(TAG,"send a group auth data fail. JsonData fail");
                return false;
            }
            Map<String, String> params = new HashMap<>();
            params.put("paramJson", paramJson);

            Map<String, String> passkeyjson = new HashMap<>();
            String passkey = getMd5passkey();
            passkeyjson.put("passkey", passkey);

            int ret = VoiceEngineHttpTask.Instance().PostFeedback(VoiceTypesDef.API_UPLOAD_RID_AUTH ,surllist,passkeyjson,params,context,new HttpsResultCallback() {
                @Override
                public int OnResult(VoiceEngineHttpTask.HttpTaskResult res) {
                    // A reply that is not JSON or lacks result still reaches RequestStatus, with
                    // result 0 and the raw body.
                    String resStr = res.getStr();
                    int result = 0;
                    try {
                        JSONObject jres = new JSONObject(resStr);
                        result = jres.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(m_callback != null){
                        m_callback.RequestStatus(VoiceTypesDef.API_UPLOAD_RID_AUTH,VoiceTypesDef.API_UPLOAD_RID_AUTH,result,resStr);
                    }
                    return 0;
                }
            });
            //请求发出后重置统计，开始新一轮累计。
            releast();

            if(ret==VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()){
                Logger2.debug(TAG, "send a group auth data:" + surllist + " json:" + paramJson);
            }else{
                Logger2.error(TAG, "send a group auth data fail. return:" + ret);
                return false;
            }

            return  true;
        }
    }

    /**
     * Turns the echo-test result read from the service into a type-11 report of delay figures per
     * server and posts it under API_UPLOAD_RID_ECHO.
     */
    private class StatisticsEchoData extends UniversalFeedbackData{

        private int m_sed_type = 11;            //类型默认：11
        private long m_sed_startEchoTime = 0;     //startEcho开始统计时间
        private long m_sed_tick;            //时间戳

        private StatisticsEchoData(){
            super();
            m_sed_startEchoTime = 0;     //startEcho开始统计时间
        }

        /**
         * 记录开始回音测试时间
         */
        public void startEchoTime(){
            m_sed_startEchoTime = System.currentTimeMillis();

        }

        /**
         * 根据数据生成json格式
         * @param echoData 回音测试结果
         * @return json String
         */
        private String getJsonData(String echoData){
            //时间戳
            m_sed_tick = System.currentTimeMillis()/1000;
            //获取单例类的基础字段
            if(!initUfd(VoiceEngineImpl.sContext)){
                Logger2.error(TAG,"getJsonData: UniversalFeedbackData init fail.");
            }
            // Unlike the other builders, a failed initUfd does not stop this one; the report goes
            // out with whatever fields initUfd managed to set.
            JSONObject j_Json = new JSONObject();
            try {
                j_Json.put("type",m_sed_type);
                j_Json.put("proid",m_ufd_proid);
                j_Json.put("gsid",m_ufd_gsid);
                j_Json.put("chanid",m_ufd_channalid);
                j_Json.put("uid",m_ufd_uid);
                j_Json.put("cid",m_ufd_cid);
                j_Json.put("platform",m_ufd_platform);
                j_Json.put("net",m_ufd_net);
                j_Json.put("tick",m_sed_tick);
                j_Json.put("version",m_ufd_version);

                // echoData must be a JSON object with an integer lines and a delay object whose
                // entries are keyed 0 to lines - 1, each with ip, port, count, timeouts, max, min
                // and avg. Any missing piece throws, and the method returns null so nothing is
                // posted.
                JSONObject j_delaydata = new JSONObject(echoData);
                int lines = j_delaydata.getInt("lines");
                JSONObject j_delay = new JSONObject();
                for (int i = 0; i < lines; i++){
                    JSONObject j_oneline =  j_delaydata.getJSONObject("delay").getJSONObject(String.valueOf(i));
                    JSONObject j_score = new JSONObject();
                    j_score.put("count",j_oneline.get("count"));
                    j_score.put("timeouts",j_oneline.get("timeouts"));
                    j_score.put("max",j_oneline.get("max"));
                    j_score.put("min",j_oneline.get("min"));
                    j_score.put("avg",j_oneline.get("avg"));
                    // detail is always sent as an empty array.
                    j_score.put("detail",new JSONArray());


                    // Entries are rekeyed as ip:port, so ip h with port 8000 becomes h:8000; two
                    // lines with the same pair keep only the later one.
                    j_delay.put(String.format(Locale.CHINA,"%s:%s",j_oneline.get("ip"),j_oneline.get("port")),j_score);
                }
                j_Json.put("delay",j_delay);

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return j_Json.toString();
        }

        private String getMd5passkey(){
            String passkey = String.format(Locale.CHINA,"%s%s%s",m_ufd_proid,m_ufd_uid,m_sed_tick);

            return Md5Util.md5(passkey);
        }

        /**
         * Posts one echo report; false when the input could not be turned into a report or the
         * post was rejected.
         */
        public boolean toFeedBackData(String echoData,Context context){

            String surllist = mEchoFeedbackUrl;
            String paramJson = getJsonData(echoData);
            if(paramJson==null){
                Logger2.error(TAG,"send a group echo data fail. JsonData fail");
                return false;
            }
            Map<String, String> params = new HashMap<>();
            params.put("paramJson", paramJson);

            Map<String, String> passkeyjson = new HashMap<>();
            String passkey = getMd5passkey();
            passkeyjson.put("passkey", passkey);

            // A reply that is not JSON or lacks result still reaches RequestStatus, with result 0
            // and the raw body.
            int ret = VoiceEngineHttpTask.Instance().PostFeedback(VoiceTypesDef.API_UPLOAD_RID_ECHO ,surllist,passkeyjson,params,context,new HttpsResultCallback() {
                @Override
                public int OnResult(VoiceEngineHttpTask.HttpTaskResult res) {
                    String resStr = res.getStr();
                    int result = 0;
                    try {
                        JSONObject jres = new JSONObject(resStr);
                        result = jres.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(m_callback != null){
                        m_callback.RequestStatus(VoiceTypesDef.API_UPLOAD_RID_ECHO,VoiceTypesDef.API_UPLOAD_RID_ECHO,result,resStr);
                    }
                    return 0;
                }
            });

            if(ret==VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()){
                Logger2.debug(TAG, "send a group echo data:" + surllist + " json:" + paramJson);
            }else{
                Logger2.error(TAG, "send a group echo data fail. return:" + ret);
                return false;
            }

            return  true;
        }
    }

    /**
     * Turns the upData line of a CallStatistic callback into a type-12 report with device, stop
     * and per-channel buffer figures, posted under API_UPLOAD_RID_EXTRA.
     */
    private class StatisticsExtraData extends UniversalFeedbackData{

        private int m_sexd_type = 12;            //类型默认：12
        private long m_sexd_tick = 0;            //时间戳

        private StatisticsExtraData(){
            super();

        }

        private String getJsonData(String stLine){

            // stLine is the space-separated upData: field 21 must be an integer count and field 22
            // the channel buffer status. These reads are outside the try, so a line with fewer
            // than 23 fields or a non-integer field 21 throws to the caller.
            String[] chanel_level = stLine.split(" ");
            int unKnowTimes = Integer.valueOf(chanel_level[21]);
            String jBufStatus = chanel_level[22];
            //时间戳
            m_sexd_tick = System.currentTimeMillis()/1000;

            //获取单例类的基础字段
            if(!initUfd(VoiceEngineImpl.sContext)){
                Logger2.error(TAG,"getJsonData: UniversalFeedbackData init fail.");
                return null;
            }

            JSONObject j_object = new JSONObject();
            try {
                j_object.put("type",m_sexd_type);
                j_object.put("proid",m_ufd_proid);
                j_object.put("gsid",m_ufd_gsid);
                j_object.put("chanid",m_ufd_channalid);
                j_object.put("uid",m_ufd_uid);
                j_object.put("cid",m_ufd_cid);
                j_object.put("retransmit_enable",m_ufd_usePLR);
                JSONObject j_mic = new JSONObject();
                j_mic.put("name",mPlayDeviceName);
                j_mic.put("type", VoiceTypesDef.DEVICE_TYPE.compareStringNameForMic(mDevicesType));
                j_object.put("mic",j_mic);
                JSONObject j_player = new JSONObject();
                j_player.put("name",mPlayDeviceName);
                j_player.put("type",VoiceTypesDef.DEVICE_TYPE.compareStringName(mDevicesType));
                j_object.put("player",j_player);
                j_object.put("platform",m_ufd_platform);
                j_object.put("net",m_ufd_net);
                j_object.put("unknown",unKnowTimes);
                j_object.put("tick",m_sexd_tick);
                j_object.put("version",m_ufd_version);
                // stop_code is -1 until SetCtrlParam tag 7 sets it.
                j_object.put("stop_code",mStopCode);
                if(mStopDetails != ""){
                    j_object.put("stop_details",mStopDetails);
                }
                // test is 1 after SetCtrlParam tag 19 set a non-zero test value, else 0.
                int nDemo = isDemo?1:0;
                j_object.put("test", nDemo);
                JSONObject j_Data = new JSONObject();
                // Buffer status 0 means no channels and sends an empty data object. Otherwise it
                // is a comma-separated list of channels with ten slash-separated fields each: key,
                // sound, silent, discard, retransmit_success, retransmit_delay, max_jbuf,
                // overbuf_time, max_serial_loss and middle_serial_loss.
                String[] chanels = jBufStatus.split(",");
                if(!jBufStatus.equals("0")){
                    for (String chanel : chanels) {
                        String[] data = chanel.split("/");
                        // Channels with any other field count are dropped. For example
                        // c1/5/2/0/1/30/4/0/2/1 becomes data.c1 with sound 5, silent 2 and so on,
                        // every value kept as a string.
                        if (data.length == 10) {
                            String chanel_key = data[0];

                            JSONObject j_chanel_key = new JSONObject();
                            j_chanel_key.put("sound", data[1]);
                            j_chanel_key.put("silent", data[2]);
                            j_chanel_key.put("discard", data[3]);
                            j_chanel_key.put("retransmit_success", data[4]);
                            j_chanel_key.put("retransmit_delay", data[5]);
                            j_chanel_key.put("max_jbuf", data[6]);
                            j_chanel_key.put("overbuf_time", data[7]);
                            j_chanel_key.put("max_serial_loss", data[8]);
                            j_chanel_key.put("middle_serial_loss", data[9]);

                            j_Data.put(chanel_key,j_chanel_key);
                        }
                    }

                    j_object.put("data",j_Data);
                }else{
                    j_object.put("data",new JSONObject());
                }

            } catch (JSONException e) {
                // On a JSONException the object built so far is still returned and posted.
                Logger2.error(TAG,"j_jbufStatus:"+jBufStatus);
                e.printStackTrace();
            }
            return j_object.toString();
        }

        private String getMd5passkey(){
            String passkey = String.format(Locale.CHINA,"%s%s%s",m_ufd_proid,m_ufd_uid,m_sexd_tick);

            return Md5Util.md5(passkey);
        }

        /**
         * Posts one call-statistics report; false when initUfd failed or the post was rejected.
         */
        public boolean toFeedBackData(String statData,Context context){

            String surllist = mExtraFeedbackUrl;
            String paramJson = getJsonData(statData);
            if(paramJson==null){
                Logger2.error(TAG,"send a group Extra data fail. JsonData fail");
                return false;
            }
            Map<String, String> params = new HashMap<>();
            params.put("paramJson", paramJson);

            Map<String, String> passkeyjson = new HashMap<>();
            String passkey = getMd5passkey();
            passkeyjson.put("passkey", passkey);

            // A reply that is not JSON or lacks result still reaches RequestStatus, with result 0
            // and the raw body.
            int ret = VoiceEngineHttpTask.Instance().PostFeedback(VoiceTypesDef.API_UPLOAD_RID_EXTRA ,surllist,passkeyjson,params,context,new HttpsResultCallback() {
                @Override
                public int OnResult(VoiceEngineHttpTask.HttpTaskResult res) {
                    String resStr = res.getStr();
                    int result = 0;
                    try {
                        JSONObject jres = new JSONObject(resStr);
                        result = jres.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(m_callback != null){
                        m_callback.RequestStatus(VoiceTypesDef.API_UPLOAD_RID_EXTRA,VoiceTypesDef.API_UPLOAD_RID_EXTRA,result,resStr);
                    }
                    return 0;
                }
            });



            if(ret==VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()){
                Logger2.debug(TAG, "send a group Extra data:" + surllist + " json:" + paramJson);
            }else{
                Logger2.error(TAG, "send a group Extra data fail. return:" + ret);
                return false;
            }

            return  true;
        }
    }

    /**
     * Turns a user rating sent through SetCtrlParam tag 16 into a type-13 report with the call's
     * start time and length, posted under API_UPLOAD_RID_SCORE.
     */
    private class StatisticsScoreData extends UniversalFeedbackData{

        private int m_sscd_type = 13;            //类型默认：13
        private long m_sscd_tick = 0;            //时间戳
        /**
         * Call start in seconds, set by toStartCall; 0 means no call was started, which blocks the
         * report.
         */
        private long m_sscd_stareCallTime = 0;
        /**
         * Call end in seconds, set by toStopCall. Neither time is reset after a report, so a
         * second rating for the same call reuses them.
         */
        private long m_sscd_endCallTime = 0;

        private StatisticsScoreData(){
            super();

        }

        public void startCallTime(){
            m_sscd_stareCallTime = System.currentTimeMillis()/1000;
        }

        public void endCallTime(){
            m_sscd_endCallTime = System.currentTimeMillis()/1000;
        }

        /**
         * details is the whole tag-16 control JSON: it must hold a string details, an integer
         * grade and an array type.
         */
        private String getJsonData(String details){
            //时间戳
            m_sscd_tick = System.currentTimeMillis()/1000;

            //获取单例类的基础字段
            if(!initUfd(VoiceEngineImpl.sContext)){
                Logger2.error(TAG,"getJsonData: UniversalFeedbackData init fail.");
                return null;
            }
            if(m_sscd_stareCallTime == 0){
                Logger2.error(TAG,"getJsonData: Call not started!");
                return null;
            }
            // The report needs a finished call whose end is not before its start.
            if(m_sscd_endCallTime == 0 || m_sscd_endCallTime < m_sscd_stareCallTime){
                Logger2.error(TAG,"getJsonData: Call not end or endtime error!");
                return null;
            }

            JSONObject j_object = new JSONObject();
            JSONObject j_Detail;
            // Chat length in seconds: a start of 100 and an end of 160 give 60.
            long chatTime = m_sscd_endCallTime - m_sscd_stareCallTime;
            try {
                // details is read before anything is added, so if it is missing the JSONException
                // leaves the object empty and {} is returned and posted.
                j_Detail = new JSONObject(details);
                j_Detail.getString("details");
                j_object.put("type",m_sscd_type);
                j_object.put("proid",m_ufd_proid);
                j_object.put("gsid",m_ufd_gsid);
                j_object.put("chanid",m_ufd_channalid);
                j_object.put("uid",m_ufd_uid);
                j_object.put("cid",m_ufd_cid);
                j_object.put("platform",m_ufd_platform);
                j_object.put("net",m_ufd_net);
                j_object.put("tick",m_sscd_tick);
                j_object.put("version",m_ufd_version);
                j_object.put("start_time",m_sscd_stareCallTime);
                j_object.put("chat_time",chatTime);
                // The rating fields are renamed: grade becomes fk_score, type fk_quality and
                // details fk_detail.
                j_object.put("fk_score",j_Detail.getInt("grade"));
                j_object.put("fk_quality",j_Detail.getJSONArray("type"));
                j_object.put("fk_detail",j_Detail.getString("details"));
                j_object.put("chat_time",chatTime);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return j_object.toString();
        }

        private String getMd5passkey(){
            String passkey = String.format(Locale.CHINA,"%s%s%s",m_ufd_proid,m_ufd_uid,m_sscd_tick);

            return Md5Util.md5(passkey);
        }



        /**
         * Posts one rating report; false when there is no finished call, initUfd failed or the
         * post was rejected.
         */
        public boolean toFeedBackData(int rid,String details,Context context){

            String surllist = mScoreFeedbackUrl;
            String paramJson = getJsonData(details);
            if(paramJson==null){
                Logger2.error(TAG,"send a group score data fail. JsonData fail");
                return false;
            }
            Map<String, String> params = new HashMap<>();
            params.put("paramJson", paramJson);

            Map<String, String> passkeyjson = new HashMap<>();
            String passkey = getMd5passkey();
            passkeyjson.put("passkey", passkey);

            int ret = VoiceEngineHttpTask.Instance().PostFeedback(VoiceTypesDef.API_UPLOAD_RID_SCORE ,surllist,passkeyjson,params,context,new HttpsResultCallback() {
                @Override
                public int OnResult(VoiceEngineHttpTask.HttpTaskResult res) {
                    // A reply that is not JSON or lacks result still reaches RequestStatus, with
                    // result 0 and the raw body.
                    String resStr = res.getStr();
                    int result = 0;
                    try {
                        JSONObject jres = new JSONObject(resStr);
                        result = jres.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(m_callback != null){
                        m_callback.RequestStatus(VoiceTypesDef.API_UPLOAD_RID_SCORE,VoiceTypesDef.API_UPLOAD_RID_SCORE,result,resStr);
                    }
                    return 0;
                }
            });



            if(ret==VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()){
                Logger2.debug(TAG, "send a group score data:" + surllist + " json:" + paramJson);
            }else{
                Logger2.error(TAG, "send a group score data fail. return:" + ret);
                return false;
            }

            return  true;
        }

    }

    //私有构造方法
    private VoiceEngineImpl() {
    }
    //单例模式
    public static VoiceEngineImpl Instance() {
        // Double-checked creation: the unsynchronised test skips the lock once the volatile
        // instance exists.
        if (instance == null) {
            synchronized (VoiceEngineImpl.class) {
                if (instance == null) {
                    instance = new VoiceEngineImpl();
                    Logger2.info("ALLTAG", "instance == null");
                }
            }
        }
        return instance;
    }

    //定义一个变量接收内部服务
    private ServiceConnection mConnection = new ServiceConnection() {
        //与服务连接成功时回调
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On connection the binder becomes the shared mService, isBound is set and the
            // listener from RegisterAudioServiceListener is told.
            Logger2.info(TAG, "onServiceConnected");
            //通过IServiceManager获取服务传来的Binder对象
            mService = IServiceManager.Stub.asInterface(service);
            isBound = true;
            if (mListener != null) {
                mListener.OnAudioServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect calls fall back to their no-service result until something calls
            // Bound again; the init flags are left as they were.
            Logger2.error(TAG, "onServiceDisconnected");
            isBound = false;
            mService = null;
            if (mListener != null) {
                mListener.OnAudioServiceDisconnected();
            }
        }
    };

    @Override
    public int RegisterAudioServiceListener(DyAudioServiceListener listener) {
        // A null listener is refused with -1 and the previous one kept; toRelease clears the
        // stored listener.
        if (listener != null) {
            mListener = listener;
            return 0;
        } else {
            return -1;
        }
    }

    //绑定服务，成功后会执行onServiceConnected()回调。
    @Override
    public void Bound(Context context) {
        //判断当前绑定服务是否为空，不为空直接返回即可
        if (mService != null) {
            // Already connected: the context argument is ignored and nothing is rebound.
            return;
        }
        // With no context given, nothing is bound; every Bound(sContext) before the first real
        // context ends here.
        if (context == null) {
            Logger2.error(TAG, "context is null");
            return;
        }
        else {
            // The given context replaces the stored one only while the service is not connected.
            sContext = context;
        }
        Logger2.info(TAG, "try bind service");
        //构造服务Intent
        Intent i = new Intent(sContext, MyService.class);
        //执行绑定方法，实现mConnection接口
        if (sContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE) == false) {
            // bindService only starts the connection; mService stays null until
            // onServiceConnected, so a call made right after Bound may still see no service.
            Logger2.error(TAG, "bind service failed!");
        }

        // Each Bound call made while unconnected also registers mVoiceTaskCallback as the task
        // engine and starts the queue again.
        VoiceTaskManager.getInstance().setEngine(mVoiceTaskCallback);
        VoiceTaskManager.getInstance().startQueue();
    }

    //解绑服务。
    @Override
    public synchronized void Unbound() {
        // isBound becomes true only in onServiceConnected, so an Unbound before the connection
        // completes unbinds nothing, while the task queue is released either way.
        if (isBound) {
            Logger2.debug(TAG, "try unbind service");
            sContext.unbindService(mConnection);
            isBound = false;
            mService = null;
        }

        VoiceTaskManager.getInstance().releaseQueue();
    }


    /**
     * 初始化引擎的回调
     */
    private VoiceEngineCallBackAidl initCallback(final VoiceEngineCallBack callBack) {
        // Wraps the caller's callback in the AIDL stub the service calls. Most methods forward
        // only when the callback is non-null; DeviceResult maps status codes to a default device,
        // PeripheralResult and AuthResult update engine state first, and CallStatistic also posts
        // the extra report.
        return new VoiceEngineCallBackAidl.Stub() {
            @Override
            public void NetworkTrafic(int callId, int tranficLevel, String info) throws RemoteException {
                if (callBack != null) {
                    callBack.NetworkTrafic(callId, tranficLevel, info);
                }
            }

            @Override
            public void UserData(int callId, int fromPeerId, byte[] data, int dataBytes) throws RemoteException {
                if (callBack != null) {
                    callBack.UserData(callId, fromPeerId, data, dataBytes);
                }
            }

            @Override
            public void RecordCall(int callId, byte[] pData, int dataLen, int sampleRate) throws RemoteException {
                if (callBack != null) {
                    callBack.RecordCall(callId, pData, dataLen, sampleRate);
                }
            }

            @Override
            public void RequestStatus(int id, int requestId, int result, String str) throws RemoteException {
                if (callBack != null) {
                    callBack.RequestStatus(id, requestId, result, str);
                }
            }

            @Override
            public void AudioPacketRxStatus(int callId, int PktRxStatusCode) throws RemoteException {
                if (callBack != null) {
                    callBack.AudioPacketRxStatus(callId, PktRxStatusCode);
                }
            }

            @Override
            public void SpeakingLevelStatus(int callId, int[] pPeerIds, float[] levels, int levelCount) throws RemoteException {
                if (callBack != null) {
                    callBack.SpeakingLevelStatus(callId, pPeerIds, levels, levelCount);
                }
            }

            @Override
            public void DeviceResult(int callId,int statusCode)throws RemoteException{
                if (callBack != null){
                    // Status codes outside the seven cases below produce no callback. DEVICE_PLAY
                    // and DEVICE_NO_PLAYER report the built-in receiver, the other five the
                    // built-in microphone, each with a fixed Chinese device name.
                    VoiceTypesDef.DEVICE_STATUS status = VoiceTypesDef.DEVICE_STATUS.compareValue(statusCode);
                    switch (status){
                        case DEVICE_OK:
                            callBack.DeviceResult(callId,statusCode,VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(),"麦克风");
                            break;
                        case  DEVICE_PLAY://默认设备为听筒
                            callBack.DeviceResult(callId,statusCode,VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER.getValue(),"听筒");
                            break;
                        case  DEVICE_CAPTURE://默认设备为MIC
                            callBack.DeviceResult(callId,statusCode,VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(),"麦克风");
                            break;
                        case  DEVICE_PLAY_AND_CAPTURE:
                            callBack.DeviceResult(callId,statusCode,VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(),"麦克风");
                            break;
                        case  DEVICE_NO_PLAYER://无可用播放设备
                            callBack.DeviceResult(callId,statusCode,VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER.getValue(),"听筒");
                            break;
                        case  DEVICE_NO_MIC: //无可用音频输入设备
                            callBack.DeviceResult(callId,statusCode,VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(),"麦克风");
                            break;
                        case  DEVICE_UNPERMISSION: //缺失麦克风权限
                            callBack.DeviceResult(callId,statusCode,VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(),"麦克风");
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void PeripheralResult(int statusCode,int deviceType,String deviceName)throws  RemoteException{

                // Device name and type are recorded for every event, even without a callback, and
                // later fill the extra report. mDevices changes only on DEVICE_USE_IN: a headset
                // or Bluetooth HFP stores its type, any other device stores 0.
                mPlayDeviceName = deviceName;
                mDevicesType = deviceType;
                if (statusCode == VoiceTypesDef.DEVICE_STATUS.DEVICE_USE_IN.getValue()){
                if (deviceType == VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET.getValue() || deviceType == VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP.getValue()){
                    mDevices = deviceType;//外设事件
                }else{
                    mDevices = 0;//外设事件
                    }
                }

            	// The caller sees peripheral events with call id 0.
            	if(callBack != null){
            		callBack.DeviceResult(0,statusCode,deviceType,deviceName);
            	}
            }

            // Every result is counted. A success stops the timer and is reported only when it took
            // 500 ms or more; result 7 before any success in this session is reported with result
            // 0. All results then go to the service log and the caller.
            @Override
            public void AuthResult(int callId, int result) throws RemoteException {
                //验证结果统计。
                if(sStatisticsAuthData != null && openAuthUpload){
                    sStatisticsAuthData.authCountIncrement();
                    // A success taking, say, 300 ms sends nothing and the count keeps growing
                    // until a later report or the stop resets it.
                    if (result == 1) {
                        //验证耗时达到500ms时上报
                        if(sStatisticsAuthData.endAuthTime()>=500){
                            Logger2.info(TAG,"auth timeout for 500ms. send a group auth data .");
                            // Posts with result 1; the post resets the accumulator, so later
                            // results in the same call are skipped until the next start.
                            sStatisticsAuthData.toFeedBackData(1,sContext);
                        }
                        // Once set, later result-7 events send nothing; only the failed-stop path
                        // in toStopCall clears it.
                        hasAuthSuccess = true;
                    }else if(result == 7 && !hasAuthSuccess){
                        Logger2.info(TAG,"auth timeout. send a group auth data .");
                        sStatisticsAuthData.endAuthTime();
                        // This report carries result 0, since getJsonData turns every result other
                        // than 1 into 0.
                        sStatisticsAuthData.toFeedBackData(result,sContext);
                    }
                }

                LogUpload("callback of AuthResult res:" + result);

                if (callBack != null) {
                    callBack.AuthResult(callId, result);
                }
            }

            @Override
            public void HeartBeatStatus(int callId, int Flag, int Interval) throws RemoteException {
                if (callBack != null) {
                    callBack.HeartBeatStatus(callId, Flag, Interval);
                }
            }

            @Override
            public void OppositeNetMonitor(int callId, int JbufDepth, int oppstatus, float MaxValue) throws RemoteException {
                if (callBack != null) {
                    callBack.OppositeNetMonitor(callId, JbufDepth, oppstatus, MaxValue);
                }
            }

            @Override
            public void CallStatistic(int callId, int SpeechTime, int ListenTime, int JbufDepth, String JbufStatus,String upData) throws RemoteException {
                //通话统计结果上传。
                if (openExtraUpload){
                    // A new builder per callback; upData must be the space-separated line the
                    // extra report parses.
                    sStatisticsExtraData = new StatisticsExtraData();
                    sStatisticsExtraData.toFeedBackData(upData,sContext);
                }

                if (callBack != null) {
                    callBack.CallStatistic(callId, SpeechTime, ListenTime, JbufDepth, JbufStatus,upData);
                }
            }

            @Override
            public void VoiceInfo(String info) throws RemoteException {
                if (callBack != null) {
                    callBack.VoiceInfo(info);
                }
            }
        };

    }


    /**
     * Asks for RECORD_AUDIO when it is not granted, but only on API 23 or later and only when the
     * context is an Activity; the outcome of the request arrives later through that Activity.
     */
    private void RequestEnginePermission(Context context) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(context instanceof Activity) {
                // checkSelfPermission returns PERMISSION_DENIED, which is -1, when not granted, so
                // ret < 0 means denied.
                int ret = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
                if(ret<0) {
                    String[] per = new String[1];
                    per[0] = Manifest.permission.RECORD_AUDIO;
                    ActivityCompat.requestPermissions((Activity)context, per, 0);
                    Logger2.debug(TAG,"request unget permission");
                }
            }
        }
    }

    /**
     * Returns -1 only when the context is an Activity on API 23 or later and RECORD_AUDIO is
     * denied; a null or non-Activity context, or an older platform, gives 0 without any check.
     */
    private int GetEnginePermission(Context context) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(context instanceof Activity) {
                int ret = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
                if(ret<0) {
                    return -1;
                }
            }
        }

        return 0;
    }


    /**
     * Same check as GetEnginePermission, but a denial also starts a permission request; -1 is
     * returned at once, before the user answers.
     */
    private int CheckEnginePermission(Context context) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(context instanceof Activity) {
                int ret = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
                if(ret<0) {
                    String[] per = new String[1];
                    per[0] = Manifest.permission.RECORD_AUDIO;
                    ActivityCompat.requestPermissions((Activity)context, per, 0);
                    Logger2.debug(TAG,"request unget permission");
                    return -1;
                }
            }
        }

        return 0;
    }

    /**
     * api接口回调信息的统一方法
     * @param apiTag API TAG类型
     * @param apiName API名称字符串
     * @param apiResId API的resid，具体含义由TAG决定
     * @param apsResult API返回值
     * @param apiSuccess 0失败；1成功
     * @param apiResType 具体API的结果类型（枚举）
     * @return API回调信息的json字符串
     */
    private String GetAsyncApiInfo(int apiTag,String apiName,int apiResId,int apsResult,int apiSuccess,int apiResType){
        // For a queued init that returned 0 the result is
        // {"tag":6,"desc":"audio_api_async","id":0,"result":0,"success":1,"type":<VOICE_INIT
        // value>}.
        JSONObject j_res = new JSONObject();
        try {
            j_res.put("tag",apiTag);
            j_res.put("desc", apiName);
            j_res.put("id",apiResId);
            j_res.put("result",apsResult);
            j_res.put("success",apiSuccess);
            j_res.put("type", apiResType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j_res.toString();
    }

    /**
     * Engine handed to VoiceTaskManager by Bound. Each task runs the same to* method as the
     * synchronous path and reports its code through m_callback.VoiceInfo as tag 6 with the
     * interface type, success being 1 only for result 0. m_callback must be set, which Init does
     * before queuing.
     */
    private VoiceEngineDelegate mVoiceTaskCallback = new VoiceEngineDelegate() {

        @Override
        public void VoiceInitTask(VoiceEngineCallBack callBack, VoiceEngineConfig conf) {
            int res = toInit(callBack, conf);
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_INIT.value()

                    ));
        }

        @Override
        public void VoiceInit2Task(VoiceEngineCallBack callBack, VoiceEngineConfig2 conf) {
            int res = toInit(callBack, conf);
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_INIT.value()

                    ));
        }

        @Override
        public void VoicePauseTask() {
            int res = toPause();
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_PAUSE.value()

                    ));
        }

        @Override
        public void VoiceReleaseTask() {
            Logger2.error("VoiceEngineImpl","VoiceReleaseTask toRelease go");
            int res = toRelease();
            Logger2.error("VoiceEngineImpl","VoiceReleaseTask toRelease end ");
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_RELEASE.value()

                    ));
        }

        @Override
        public void VoiceResumeTask() {
            int res = toResume();
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_RESUME.value()

                    ));
        }

        @Override
        public void VoiceStartCallTask(VoiceEngineCallParam param) {
            int res = toStartCall(param);
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_START_CALL.value()

                    ));
        }

        @Override
        public void VoiceStartCall2Task(VoiceEngineCallParam2 param2) {
            int res = toStartCall(param2);
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_START_CALL.value()

                    ));
        }

        @Override
        public void VoiceStopCallTask(int callid) {
            Logger2.error("VoiceEngineImpl","VoiceReleaseTask toStopCall go");
            int res = toStopCall(callid);
            Logger2.error("VoiceEngineImpl","VoiceReleaseTask toStopCall end");
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_STOP_CALL.value()

                    ));
        }

        @Override
        public void VoiceEnablePlayTask(boolean enable,int callid,int nPeerId) {
            // The task gets call id before peer id, matching VoiceTaskManager.enablePlay in
            // EnablePlay, while toEnablePlay takes peer id first, hence the reordering.
            int res = toEnablePlay(enable,nPeerId,callid);
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ENABLE_PLAY.value()

                    ));
        }

        @Override
        public void VoiceEnableMicTask(boolean enable,int callid) {
            int res = toEnableMic(enable,callid);
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ENABLE_MIC.value()

                    ));
        }

        @Override
        public void VoiceAdjustPlayVol(float vol,int callid,int nPeerId) {
            // Same reordering as for play: toAdjustPlayerVol takes peer id before call id.
            int res = toAdjustPlayerVol(vol,nPeerId,callid);
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ADJUST_PLAY_VOL.value()

                    ));
        }

        @Override
        public void VoiceAdjustMicVol(float vol,int callid) {
            int res = toAdjustMicVol(vol,callid);
            m_callback.VoiceInfo(
                    GetAsyncApiInfo(6,"audio_api_async",0,res,res==0?1:0, VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ADJUST_MIC_VOL.value()

                    ));
        }

        @Override
        public void printLog(String string) {
            // Task-manager log lines go to the service log and are dropped while it is not
            // connected.
            LogUpload(string);
        }
    };

    /**
     * Initialises the voice engine once: registers the wrapped callback, pauses the Ex device
     * manager, runs the service init, then sets up audio mode, device management, the
     * server-control request and a fresh Reinit. Returns API_RES_LOAD_AUDIO_DRIVE without a
     * service.
     */
    private int toInit(VoiceEngineCallBack callBack,VoiceEngineConfig config){
        // These are stored before the service check, so even a refused or failed init replaces
        // m_config, mUsePLR and mChatMode.
        mUsePLR = config.getUsePLR();
        m_config = config;
        mChatMode = m_config.getChatMode();
        VoiceEngineCallBackAidl aidl = initCallback(callBack);
        int ret = -1;
        if (mService != null) {
            try {
                // A second init while initialised returns API_RES_ENGINE_INIT_ALREADY and leaves
                // the engine alone.
                if (!m_bIsInit) {
                    ret = 0;

                    // The stub is registered before the service init; a failed init unregisters it
                    // again.
                    RegisterAudioCallback(aidl);

                    // The Ex device manager is paused for the voice session; the failure branch
                    // below and toRelease start it again.
                    if (m_bIsInitEx && mVoiceDevManageForAudio != null){
                        mVoiceDevManageForAudio.stop();
                    }
                    ret = mService.init(config);
                    // A failed service init leaves the engine uninitialised, as it was before.
                    if (ret != 0) {
                        if (m_bIsInitEx && mVoiceDevManageForAudio != null){
                            mVoiceDevManageForAudio.start();
                        }
                        UnregisterVoiceCallback();
                        return ret;
                    }

                    // The device manager is created once; getPropoties fills the serial, device,
                    // manufacturer and version fields initUfd reads. The auto-switch speaker
                    // profiles are applied only at that first creation, so they are skipped when
                    // an earlier InitEx created it.
                    if (mMADM == null) {
                        mMADM = MediaAudioDeviceManager.getInstance(sContext);
                        mMADM.getPropoties();

                        if (m_config.getAutoSwitchSpeeker() == 1){
                            mMADM.useOuterSpeakerProfile();

                            mMADM.useSpeakerMicProfile();

                        }
                    }
                    //适配系统类型,更改Mode
                    detectModeType();

                    //手机线
                    initVoiceDevManagerForPhone();

                    // Set before the server-control request because during cooldown toSetSys runs
                    // inside toFeedBackData and forwards settings only while an engine is marked
                    // initialised.
                    m_bIsInit = true;

					if(openSdkControl == 1){
						if (sGetCmdSdkControl == null){
							sGetCmdSdkControl = new GetCmdSdkControl();
						}
						sGetCmdSdkControl.toFeedBackData(sContext);
					}

                    // Each successful init starts an empty settings cache with no pending reinit.
                    mReinit = new Reinit();

                } else {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue();
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }else{
            ret = VoiceTypesDef.VOICE_API_RES.API_RES_LOAD_AUDIO_DRIVE.getValue();
        }
        return ret;
    }

    /**
     * Same sequence as the VoiceEngineConfig version, except that mUsePLR and mChatMode come later
     * from StartCall2's param, and the phone device manager reads m_config's product name first
     * and only then m_config2's product id.
     */
    private int toInit(VoiceEngineCallBack callBack,VoiceEngineConfig2 config){
        m_config2 = config;
        VoiceEngineCallBackAidl aidl = initCallback(callBack);
        int ret = -1;
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    ret = 0;

                    RegisterAudioCallback(aidl);

                    if (m_bIsInitEx && mVoiceDevManageForAudio != null){
                        mVoiceDevManageForAudio.stop();
                    }

                    ret = mService.init2(config);
                    if (ret != 0) {
                        if (m_bIsInitEx && mVoiceDevManageForAudio != null){
                            mVoiceDevManageForAudio.start();
                        }
                        UnregisterVoiceCallback();
                        return ret;
                    }
                    // Set before the device-manager setup here, unlike the other toInit; the
                    // server-control request below still sees it.
                    m_bIsInit = true;

                    if (mMADM == null) {
                        mMADM = MediaAudioDeviceManager.getInstance(sContext);
                        mMADM.getPropoties();
                        if (m_config2.getAutoSwitchSpeeker() == 1){
                            mMADM.useOuterSpeakerProfile();
                            mMADM.useSpeakerMicProfile();
                        }
                    }
                    //适配系统类型,更改Mode
                    detectModeType();

                    //手机线
                    initVoiceDevManagerForPhone();

					if(openSdkControl == 1){
						if (sGetCmdSdkControl == null){
							sGetCmdSdkControl = new GetCmdSdkControl();
						}
						sGetCmdSdkControl.toFeedBackData(sContext);
					}

                    mReinit = new Reinit();

                } else {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue();
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }else{
            ret = VoiceTypesDef.VOICE_API_RES.API_RES_LOAD_AUDIO_DRIVE.getValue();
        }
        return ret;
    }

    /**
     * Pause and the other simple forwards return API_RES_FUN_INVALID with no service or on a
     * RemoteException, API_RES_ENGINE_UNINIT before init, and otherwise the service's code.
     */
    private int toPause(){
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
                    ret = mService.pause();
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }else{
            Logger2.error(TAG,"pauseCall service not bound yet");
        }
        return ret;
    }

    /**
     * Tears down in order: phone device manager, audio mode back to former_mt, Ex device manager
     * restarted, service release, voice stub unregistered, then local state. With no service it
     * returns API_RES_FUN_INVALID and changes nothing.
     */
    private int toRelease(){
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {

            if (!m_bIsInit) {
                ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
            } else {

                releaseVoiceDevManagerForPhone();

                if(mMADM != null){
                    mMADM.setDefaultModeType(former_mt);//恢复为初始状态
                }


                if (m_bIsInitEx && mVoiceDevManageForAudio != null){
                    mVoiceDevManageForAudio.start();
                }

                try {
                   ret =  mService.release();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                UnregisterVoiceCallback();

                // The connection listener is dropped too, so connect and disconnect notices stop
                // until RegisterAudioServiceListener runs again.
                mListener = null;
                m_bIsInit = false;

                // Auth, echo and extra statistics are dropped; the score statistics and the
                // server-control helper are kept.
                sStatisticsAuthData = null;
                sStatisticsEchoData = null;
                sStatisticsExtraData = null;
            }
        }

        return ret;
    }

    private int toResume(){

        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
                    ret = mService.resume();
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A net type of -1 in the param is replaced by GetNetworkType, which changes the caller's
     * object. The call fields are recorded before the init check, so they change even when the
     * call is refused.
     */
    private int toStartCall(VoiceEngineCallParam param){

        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {

            if (param.getNetType() == -1){
                param.setNetType(GetNetworkType());
            }

            mNetType = param.getNetType();
            mUsername = param.getUsername();
            mVerifyCode = param.getPassword();
            mCsId = param.getChannelsid();
            mGameId = param.getGamesid();
            mChannelId = param.getChannelId();
            mMyPeerUid = param.getPeerUid();
            mIp = param.getAsip();
            mRemotePort = param.getAsport();
            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
					// Auth timing and call start time are stamped before the service call, so they
					// are set even if startCall then fails.
					if(openAuthUpload){
                        if(sStatisticsAuthData == null){
                            sStatisticsAuthData = new StatisticsAuthData();
                        }
                        sStatisticsAuthData.startAuthTime();
                    }
					if(openScoreUpload){
                        if(sStatisticsScoreData == null){
                            sStatisticsScoreData = new StatisticsScoreData();
                        }
						sStatisticsScoreData.startCallTime();
                    }

                    // Mode 2 asks the server for control settings at each call start instead of at
                    // init, still limited by the cooldown.
                    if(openSdkControl == 2){
                        if (sGetCmdSdkControl == null){
                            sGetCmdSdkControl = new GetCmdSdkControl();
                        }
                        sGetCmdSdkControl.toFeedBackData(sContext);
                    }

                    ret = mService.startCall(param);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }else{
            Logger2.error(TAG,"startCall service not bound yet");
        }

        // The started flag follows this result, so a refused start also clears it.
        if(ret == VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()){
            m_bIsStart = true;
        }else{
            m_bIsStart = false;
        }

        return ret;
    }

    /**
     * Same as the VoiceEngineCallParam version, except that the fields are recorded after the
     * service call inside the try, so a RemoteException keeps the previous values; this version
     * also records mUsePLR and mChatMode.
     */
    private  int toStartCall(VoiceEngineCallParam2 param){

        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {

            if (param.getNetType() == -1){
                param.setNetType(GetNetworkType());
            }

            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {

                    if(openAuthUpload){
                        if(sStatisticsAuthData == null){
                            sStatisticsAuthData = new StatisticsAuthData();
                        }
                        sStatisticsAuthData.startAuthTime();
                    }
                    if(openScoreUpload){
                        if(sStatisticsScoreData == null){
                            sStatisticsScoreData = new StatisticsScoreData();
                        }
                        sStatisticsScoreData.startCallTime();
                    }

                    if(openSdkControl == 2){
                        if (sGetCmdSdkControl == null){
                            sGetCmdSdkControl = new GetCmdSdkControl();
                        }
                        sGetCmdSdkControl.toFeedBackData(sContext);
                    }

                    ret = mService.startCall2(param);
                }

                mNetType = param.getNetType();
                mUsername = param.getUsername();
                mVerifyCode = param.getPassword();
                mCsId = param.getChannelsid();
                mGameId = param.getGamesid();
                mChannelId = param.getChannelId();
                mMyPeerUid = param.getPeerUid();
                mIp = param.getAsip();
                mRemotePort = param.getAsport();
                mUsePLR = param.getUsePLR();
                mChatMode = param.getChatMode();

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }else{
            Logger2.error(TAG,"startCall service not bound yet");
        }

        if(ret == VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()){
            m_bIsStart = true;
        }else{
            m_bIsStart = false;
        }

        return ret;
    }

    /**
     * Stops a call: tells the service the current peripheral, stops, and updates the statistics.
     * If the result is API_RES_FUN_INVALID, the engine is treated as lost and marked for
     * re-initialisation at the next StartCall.
     */
    private int toStopCall(int callid){
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {

            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
                    // The current peripheral type goes to the service before the stop, under
                    // API_PARAM_AUDIO_DEVICE_INFO.
                    mService.setCtrlParam(API_PARAM_AUDIO_DEVICE_INFO,String.valueOf(mDevices));
                    ret = mService.stopCall(callid);
					// Auth statistics restart for the next call, and the score end time is stamped
					// for a later rating.
					if(sStatisticsAuthData != null && openAuthUpload){
                        sStatisticsAuthData.releast();
                    }
					if(sStatisticsScoreData != null && openScoreUpload){
						sStatisticsScoreData.endCallTime();
                    }
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        // API_RES_FUN_INVALID, from no service, a RemoteException or the service itself, leads to
        // a rebind, cleared init state and statistics, and a Reinit flag so the next StartCall
        // initialises again and replays cached settings.
        if (ret == VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()){
            m_bIsStart = false;
        }else if (ret == VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue()){
            //异常时主动释放引擎
            Logger2.info(TAG,"挂断失败,释放引擎。");
            // Starts a rebind; the connection arrives asynchronously through mConnection.
            Bound(sContext);
            
            //手机线
            releaseVoiceDevManagerForPhone();
            
            mListener = null;
            m_bIsInit = false;

            sStatisticsAuthData = null;
            sStatisticsEchoData = null;
            sStatisticsExtraData = null;
            hasAuthSuccess = false;

            //标记需要重新初始化并还原参数。
            if (mReinit != null){
                // Reinit exists only after a successful toInit, so an engine never initialised is
                // not marked.
                mReinit.setrNeedInit();
            }

        }

        return ret;
    }

    /**
     * Needs an initialised engine and a started call; the two checks give different codes.
     */
    private int toEnablePlay(boolean enable,int nPeerId,int callId){
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else if(!m_bIsStart){
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_CALL_UNSTART.getValue();
                } else {
                    ret = mService.enablePlay(enable,nPeerId,callId);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    /**
     * Unlike play and volume, the mic switch needs only an initialised engine, not a started call.
     */
    private int toEnableMic(boolean enable,int callId){
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
                    ret = mService.enableMic(enable,callId);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    private int toAdjustPlayerVol(float volume,int nPeerId,int callId){
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else if(!m_bIsStart){
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_CALL_UNSTART.getValue();
                } else {
                    ret = mService.adjustPlayerVol(volume,nPeerId,callId);
                    // Recorded whenever the request reached the service, whatever code it
                    // returned.
                    mOtherLastVol = volume;
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    private int toAdjustMicVol(float volume,int callId){
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else if(!m_bIsStart){
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_CALL_UNSTART.getValue();
                } else {
                    ret = mService.adjustMicVol(volume,callId);
                    mMyLastVol = volume;
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Stores the callback first so a queued init can report through it. Bound(sContext) works only
     * once an earlier Bound(context) stored a context; if the service is not yet connected, the
     * synchronous path returns API_RES_LOAD_AUDIO_DRIVE. In async mode API_RES_OK only means the
     * init was queued.
     */
    @Override
    public int Init(VoiceEngineCallBack callBack, VoiceEngineConfig conf) {
        m_callback = callBack;
        Logger2.debug(TAG,"JAVA_BUILD_TIME:"+ BuildInfo.buildTime);
        Bound(sContext);
        if(mIsApiAsync && (mApiAsyncType<0 || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_INIT.value())){
            VoiceTaskManager.getInstance().initEngine(callBack,conf);
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return toInit(callBack,conf);
        }

    }

    /**
     * Same as the VoiceEngineConfig overload, with Bound running before the callback is stored.
     */
    @Override
    public int Init(VoiceEngineCallBack callBack, VoiceEngineConfig2 conf) {
        Logger2.debug(TAG,"JAVA_BUILD_TIME:"+ BuildInfo.buildTime);
        Bound(sContext);
        m_callback = callBack;
        if(mIsApiAsync && (mApiAsyncType<0 || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_INIT.value())){
            VoiceTaskManager.getInstance().initEngine2(callBack,conf);
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return toInit(callBack,conf);
        }
    }

    /**
     * A pending reinit from a failed stop runs first, with the stored callback and m_config,
     * before the call is started or queued.
     */
    @Override
    public int StartCall(VoiceEngineCallParam param) {
        Bound(sContext);

        if (mReinit != null){
            mReinit.toReinit(m_callback,m_config);
        }

        if(mIsApiAsync && (mApiAsyncType<0 || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_START_CALL.value())){
            VoiceTaskManager.getInstance().startCall(param);
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return toStartCall(param);
        }

    }

    @Override
    public int StartCall(VoiceEngineCallParam2 param2) {
        Bound(sContext);

        // Reinit here uses m_config2 and the VoiceEngineConfig2 path.
        if (mReinit != null){
            mReinit.toReinit(m_callback,m_config2);
        }

        if(mIsApiAsync && (mApiAsyncType<0 || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_START_CALL.value())){
            VoiceTaskManager.getInstance().startCall2(param2);
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return toStartCall(param2);
        }
    }


    /**
     * Passes call id before peer id to the task manager, and peer id first to toAdjustPlayerVol.
     */
    @Override
    public int AdjustPlayerVol(float volume,int nPeerId,int callId){
        Bound(sContext);
        if(mIsApiAsync && (mApiAsyncType<0 || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ADJUST_PLAY_VOL.value())){
            VoiceTaskManager.getInstance().adjustPlayVolume(volume,callId,nPeerId);
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return  toAdjustPlayerVol(volume,nPeerId,callId);
        }
    }

    @Override
    public int AdjustMicVol(float volume,int callId){
        Bound(sContext);
        if(mIsApiAsync && (mApiAsyncType<0 || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ADJUST_MIC_VOL.value())){
            VoiceTaskManager.getInstance().adjustMicVolume(volume,callId);
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return  toAdjustMicVol(volume,callId);
        }
    }


    @Override
    public int EnableMic(boolean enable,int callId) {
        Bound(sContext);
        // Recorded before dispatch, so Reinit later restores the requested state even if this
        // request fails.
        mIsEnableMic = enable;
        if(mIsApiAsync && (mApiAsyncType<0  || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ENABLE_MIC.value())){
            VoiceTaskManager.getInstance().enableMic(enable,callId);
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return  toEnableMic(enable,callId);
        }
    }

    @Override
    public int EnablePlay(boolean enable,int nPeerId,int callId) {
        Bound(sContext);

        if(mIsApiAsync && (mApiAsyncType<0 || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ENABLE_PLAY.value())){
            VoiceTaskManager.getInstance().enablePlay(enable,callId,nPeerId);
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return  toEnablePlay(enable,nPeerId,callId);
        }
    }

    @Override
    public int Pause() {
        Bound(sContext);
        if(mIsApiAsync && (mApiAsyncType<0  || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_PAUSE.value())){
            VoiceTaskManager.getInstance().pauseEngine();
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return  toPause();
        }

    }

    @Override
    public int Resume() {
        Bound(sContext);
        if(mIsApiAsync && (mApiAsyncType<0  || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_RESUME.value())){
            VoiceTaskManager.getInstance().resumeEngine();
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return  toResume();
        }
    }

    @Override
    public int StopCall(int nCallId) {
        Bound(sContext);
        if(mIsApiAsync  && (mApiAsyncType<0 ||mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_STOP_CALL.value())){
            VoiceTaskManager.getInstance().stopCall(nCallId);
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            return  toStopCall(nCallId);
        }
    }

    /**
     * Returns null before init, before a call starts, without a service, or after a
     * RemoteException.
     */
    @Override
    public String QuerySpeakers(int callId) {
        Bound(sContext);

        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    return null;
                } else if(!m_bIsStart){
                    return null;
                } else {
                    return mService.querySpeakers(callId);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int Release() {
        Bound(sContext);
        int res = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        // With the < -1 test, mApiAsyncType -1 queues release only when the type equals
        // VOICE_RELEASE. The synchronous path holds APIASYNC_LOCK, so two direct releases run one
        // after the other.
        if(mIsApiAsync && (mApiAsyncType<-1 || mApiAsyncType == VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_RELEASE.value())){
            VoiceTaskManager.getInstance().releaseEngine();
            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        }else{
            APIASYNC_LOCK.lock();
            res = toRelease();
            APIASYNC_LOCK.unlock();
        }
        return res;
    }

    /**
     * Returns 0 before init or before a call, and API_RES_FUN_INVALID as a float without a service
     * or after a RemoteException.
     */
    @Override
    public float GetMicVolLevel(int callId) {

        Bound(sContext);

        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    return 0.0f;
                } else if(!m_bIsStart){

                    return 0.0f;
                } else {
                    return mService.getMicVolLevel(callId);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
    }

    @Override
    public int stopRecordCall(int callId) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.stopRecordCall(callId);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int StartRecordCall(int callId, String filePath,int type,int highQuality) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.startRecordCall(callId, filePath, type,highQuality);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    /**
     * Needs both the voice engine and the audio engine; the float callId is passed on unchanged.
     */
    @Override
    public int StartRecordData(float callId) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsAudioInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.startRecordData(callId);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int StopRecordData() {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsAudioInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.stopRecordData();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    /**
     * A null path is refused before the service is asked; otherwise only the Ex engine is needed.
     */
    @Override
    public int AudioDuration(String filePath) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (filePath==null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        if (mService != null) {
            try {
                if (m_bIsInitEx) {
					Logger2.info(TAG,"AudioDuration file name "+filePath);
                    ret = mService.AudioDuration(filePath);
					Logger2.info(TAG,"AudioDuration file name "+filePath);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int AdjustAudioPos(int filePos, int callId) {
        return VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
    }

    @Override
    public int GetAudioPos(int audioId) {
        return VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
    }

    @Override
    public int GetAudioDuration(int audioId) {
        return VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
    }

    @Override
    public float GetAudioVolume(int audioId) {
        return VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
    }

    @Override
    public int AdjustAudioVolume(int PlayVol, float RecVol, int audioId) {
        return VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
    }

    /**
     * Unpacks the AudioFileState into mode value, audio id, loop, time position and check code for
     * the service; needs the voice and audio engines.
     */
    @Override
    public int PlayAudio(String filePath, VoiceTypesDef.AudioFileState state) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsAudioInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else{
                    ret = mService.playAudio(filePath,state.mode.value(),state.aid,state.loop,state.timePos,state.checkCode);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int PlayAudioFromNet(String fileUri, String otherUri, int len, VoiceTypesDef.AudioFileState mode) {
        return 0;
    }

    /**
     * Maps to the service's pauseWav; needs the voice and audio engines.
     */
    @Override
    public int PauseAudio(int audioId, boolean pause) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsAudioInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else{
                    ret = mService.pauseWav(audioId,pause);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    /**
     * Maps to the service's stopWav; needs the voice and audio engines.
     */
    @Override
    public int StopAudio(int audioId) {

        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsAudioInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.stopWav(audioId);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    /**
     * The song calls from here to DownloadVoice each need both m_bIsInit and m_bIsSongInit and
     * return API_RES_ENGINE_UNINIT otherwise.
     */
    @Override
    public int PlayVoice(String SrcUri, String DstUri, int bFromNet, int ContentType) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.PlayVoice(SrcUri,DstUri,bFromNet,ContentType);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int StopPlayVoice() {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.StopPlayVoice();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int PausePlayVoice(int mode) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.PausePlayVoice(mode);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int AdjustRecordVoicePos(int mode) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.AdjustRecordVoicePos(mode);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int AdjustRecordVoiceMode(int mode, int value) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.AdjustRecordVoiceMode(mode,value);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int AdjustPlayVoicePos(int filePos) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.AdjustPlayVoicePos(filePos);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int StartRecordVoice(String DstUri, String FileName, String FileExt, int dura, int fileType, boolean isHeader) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.StartRecordVoice(DstUri,FileName,FileExt,dura,fileType,isHeader);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int StopRecordVoice() {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.StopRecordVoice();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int PauseRecordVoice(int mode) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.PauseRecordVoice(mode);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int GetPlayVoicePos() {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else{
                    ret = mService.GetPlayVoicePos();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int GetRecordVoicePos() {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else{
                    ret = mService.GetRecordVoicePos();
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    /**
     * Uploads through the service, unlike UploadAudio, which posts through VoiceEngineHttpTask
     * without any init check.
     */
    @Override
    public int UploadVoice(int rid, String filePath, int type, String sid, String url) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else{
                    ret = mService.UploadVoice(rid,filePath,type,sid,url);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int DownloadVoice(int rid, int type, String filePath) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit|| !m_bIsSongInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else{
                    ret = mService.DownloadVoice(rid,type,filePath);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    /**
     * Needs only the Ex engine, not the voice engine.
     */
    @Override
    public int GetAudioMixState(int param) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    ret = mService.GetAudioMixState(param);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    /**
     * Mixes through the service on a worker thread and waits for its result; needs the voice and
     * song engines.
     */
    @Override
    public int MixVoice(String voicePath, String instPath, int effect, int format, String outFilePath) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            if (!m_bIsInit || !m_bIsSongInit) {
                ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
            } else {

                // A one-element array lets the runnable write back its result, since a local
                // captured by an inner class must be effectively final; it starts at
                // API_RES_FUN_INVALID, which a null service or RemoteException leaves in place.
                final int[] api_result = {ret};


                // A new pool per call, sized from the processor count, runs the single remote
                // call.
                int corePoolSize = Runtime.getRuntime().availableProcessors();
                //表示线程池维护线程的最大数量
                int maximumPoolSize = corePoolSize*2;
                //表示线程池维护线程所允许的空闲时间
                long keepAliveTime = 1;
                TimeUnit unit = TimeUnit.SECONDS;
                ThreadPoolExecutor excutor = new ThreadPoolExecutor(corePoolSize,maximumPoolSize,keepAliveTime,unit,
                        new LinkedBlockingQueue<Runnable>());

                Runnable myRunnable = new Runnable() { @Override public void run() {

                    try {
                        if(mService != null) {
                            api_result[0] = mService.MixVoice(voicePath, instPath, effect, format, outFilePath);
                        }
                    }catch (RemoteException ex){
                        ex.printStackTrace();
                    }
                }};

                // The caller gets the engine's result, so it waits for the task; the pool is then
                // let go.
                try {
                    excutor.submit(myRunnable).get();
                } catch (InterruptedException | ExecutionException ex) {
                    ex.printStackTrace();
                }
                excutor.shutdown();
                // After an interruption or a task failure the array still holds its starting code.
                ret = api_result[0];
            }
        }
        return  ret;
    }

    /**
     * A null pair list is refused first; otherwise only the Ex engine flag is checked.
     */
    @Override
    public int SetAudioMix(int SrcGain, int SrcCount, int DstGain, String strListSrcPair) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (strListSrcPair==null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    ret = mService.SetAudioMix(SrcGain,SrcCount,DstGain,strListSrcPair);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;

    }

    /**
     * Two passes: the first routes by engine state and key, the second, for API_PARAM_CONTROL
     * only, parses the JSON tag and acts locally. Settings sent to the service by the general
     * paths are also cached in mReinit.
     */
    @Override
    public int SetCtrlParam(int key, String param) {
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

        // Not initialised gives API_RES_ENGINE_UNINIT here, but a control-key JSON is still
        // handled by the second pass, so tags 6, 7, 15 and 29 work before init.
        if (!m_bIsInit && !m_bIsInitEx) {
            ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
        }
        else if(m_bIsInit && key == VoiceTypesDef.API_PARAM_AUDIO_DEVICE){
        	
        	// With a phone device manager the switch is local and reports API_RES_OK; without one
        	// the request goes to the service.
        	if(mVoiceDevManagerForPhone != null){
        		mVoiceDevManagerForPhone.switchDevice(param);
        		ret = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        	}else{
        		Bound(sContext);
                if (mService != null) {
                    try {
                        ret = mService.setCtrlParam(key,param);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
        	}
        }else if(m_bIsInitEx && key == VoiceTypesDef.API_PARAM_AUDIO_DEVICE){
            // In Ex mode the Ex device manager's switchDevice result is returned; with no manager
            // the code stays API_RES_FUN_INVALID.
            if (mVoiceDevManageForAudio != null){
                ret = mVoiceDevManageForAudio.switchDevice(param);
            }
        }else if(key == VoiceTypesDef.API_PARAM_CONTROL){
            //将服务端控制项先处理后，再判断初始化状态。
        }else{

            //判断时间戳格式合法性，否则返回参数错误
            if(key == VoiceTypesDef.API_PARAM_ENABLE_FEED_BACK){
                // Feedback values must be an optional sign followed by digits: -123 and 45 pass,
                // 12a fails, and an empty string also passes because the digits are optional.
                Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                if(!pattern.matcher(param).matches()){
                    return VoiceTypesDef.API_RES_PARAM_INVALID;
                }
            }

            // Every other key goes to the service and is cached for replay after a reinit.
            Bound(sContext);
            if (mService != null) {
                try {
                    ret = mService.setCtrlParam(key, param);
                    //缓存信息至重新初始化类
                    if (mReinit != null){
                        mReinit.addOneSet(key,param);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Second pass for API_PARAM_CONTROL: the JSON tag picks a local action. Tags 6, 29, 32 and
        // 33 return from their branch; the others continue to the forwarding step at the end,
        // whose service result replaces the code the branch set.
        if(key == VoiceTypesDef.API_PARAM_CONTROL){
                try {
                JSONObject jcontorlToIC = new JSONObject(param);
                int tag = jcontorlToIC.getInt("tag");

                // Tag 15 is the master upload switch: enable 1 turns on all four uploads and sets
                // openSdkControl to 1, any other value turns them off and sets it to 0. All five
                // URLs must be under url; a missing one throws after the switches changed,
                // replacing only the URLs read before it.
                if(tag == 15){
                    //反馈上传的总开关，控制是否上传验证、echo、score、通话统计

                    int enable = jcontorlToIC.getInt("enable");
                    if(enable!= 1){
                        openAuthUpload = false;
                        openEchoUpload = false;
                        openExtraUpload = false;
                        openScoreUpload = false;
                        openSdkControl = 0;
                    }else{
                        openAuthUpload = true;
                        openEchoUpload = true;
                        openExtraUpload = true;
                        openScoreUpload = true;
						openSdkControl = 1;
                    }

                    JSONObject jURL = jcontorlToIC.getJSONObject("url");
                    mAuthFeedbackUrl = jURL.getString("auth");
                    mEchoFeedbackUrl = jURL.getString("delay");
                    mExtraFeedbackUrl = jURL.getString("summary");
                    mScoreFeedbackUrl = jURL.getString("score");
					mSdkControlUrl = jURL.getString("sdkcontrol");

                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
                }else if(tag == 7){
                    //停止语音的码（stop_code）及详情（stop_details）
                    if(jcontorlToIC.has("stop_code")){
                        // Tag 7 stores stop_code and stop_details when present, for the extra
                        // report.
                        mStopCode = jcontorlToIC.getInt("stop_code");
                    }
                    if(jcontorlToIC.has("stop_details")){
                        mStopDetails = jcontorlToIC.getString("stop_details");
                    }

                }else if(tag == 6){
                    //设置是否使用异步接口
                    if(jcontorlToIC.has("enable")){
                        // Tag 6 configures async dispatch and returns API_RES_OK without reaching
                        // the service.
                        mIsApiAsync = jcontorlToIC.getInt("enable") == 1;
                    }
                    if(jcontorlToIC.has("type")){
                        mApiAsyncType = jcontorlToIC.getInt("type");
                    }
                    return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
                }else if(tag == 18){
                    //服务器下发的控制参数

                    JSONObject jVoice_control = jcontorlToIC.getJSONObject("voice_control");
                    // Tag 18, the shape toSetSys builds, switches the four uploads: feedback 0
                    // turns them off, any other value on. openSdkControl is not touched.
                    JSONObject jSDK = jVoice_control.getJSONObject("sdk_control");
                    int isFeedback = jSDK.getInt("feedback");
                    if(isFeedback == 0){
                        openAuthUpload = false;
                        openEchoUpload = false;
                        openExtraUpload = false;
                        openScoreUpload = false;
                    }else{
                        openAuthUpload = true;
                        openEchoUpload = true;
                        openExtraUpload = true;
                        openScoreUpload = true;
                    }
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();

                }else if(tag == 16){
                    //用户评分上报
                    int r_rid = jcontorlToIC.getInt("rid");
                    // Tag 16 posts a user rating with the whole JSON as details; it answers
                    // API_RES_OTHER_ERR when no call has ever been started or score upload is off.
                    if(sStatisticsScoreData != null && openScoreUpload){
                        sStatisticsScoreData.toFeedBackData(r_rid,param,sContext);
                        ret = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
                    }else{
                        ret = VoiceTypesDef.VOICE_API_RES.API_RES_OTHER_ERR.getValue();
                    }
                }else if(tag == 19){
					// Tag 19 needs integer enable and cool_time_ms; enable becomes openSdkControl
					// directly, so 2 moves the server request to call start. A missing
					// cool_time_ms throws after openSdkControl changed, and nothing is forwarded.
					openSdkControl = jcontorlToIC.getInt("enable");
					sdkControlCoolTimeMs = jcontorlToIC.getInt("cool_time_ms");
                    if(jcontorlToIC.has("test")){
                        isDemo = jcontorlToIC.getInt("test")==0?false:true;
                    }
                    if (mService != null)
                    {
                        ret = mService.setCtrlParam(key,param);

                        ///缓存信息至重新初始化类
                        if (mReinit != null){
                            mReinit.addOneSet(key,param);
                        }
                    }

                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
                }else if(tag == 29){
                    //检查麦克风权限
                    int iRet = CheckEnginePermission(sContext);
                    // Tag 29 checks the mic permission, requesting it if missing, and sends the
                    // same JSON back through VoiceInfo with microphpone_permission set to granted
                    // or denied. It returns API_RES_OK either way, so the answer is only in the
                    // callback.
                    if(null != m_callback)
                    {
                    	if(iRet==0)
                    	{
                    		jcontorlToIC.put("microphpone_permission", "granted");
                    	}
                    	else
                    	{
                    		 jcontorlToIC.put("microphpone_permission", "denied");
                    	}
                    	m_callback.VoiceInfo(jcontorlToIC.toString());
                    }
                    Logger2.info(TAG,"CheckEnginePermission denied: "+iRet);
                    return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
                }
                else if (tag  == 32 || tag == 33){
                    // Tags 32 and 33 go to the service without being cached for reinit, and report
                    // API_RES_OK whatever the service returned.
                    if (mService != null){
                        ret = mService.setCtrlParam(key,param);
                    }
                    return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
                }

                //如果是其他项，顺序执行。
                if(m_bIsInit || m_bIsInitEx){
                    //判断时间戳格式合法性，否则返回参数错误
                    if(key == VoiceTypesDef.API_PARAM_ENABLE_FEED_BACK){
                        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                        if(!pattern.matcher(param).matches()){
                            return VoiceTypesDef.API_RES_PARAM_INVALID;
                        }
                    }

                    // Tags that reach here are forwarded and cached only while an engine is
                    // initialised; before init they take effect locally only.
                    if (mService != null)
                    {
                        ret = mService.setCtrlParam(key,param);

                        ///缓存信息至重新初始化类
                        if (mReinit != null){
                            mReinit.addOneSet(key,param);
                        }
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON or a missing required key ends here with the code from the first
                // pass, usually API_RES_FUN_INVALID or API_RES_ENGINE_UNINIT.
                Logger2.error(TAG,"setCtrlParam json error"+param);
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Answers some keys locally and sends the rest to the service. Control tag 26 goes to the
     * service without an init check, control tag 29 reports mic permission without requesting it,
     * the build version comes from BuildInfo, and the output-device keys come from the phone
     * device manager unless isSupport407 is 0.
     */
    @Override
    public String GetCtrlParam(int key, String param) {
    	int isSupport407 = 0;
    	String prodName = "";
    	if(null != m_config){
    		prodName = m_config.getProductName();
    	}
    	
    	// The condition reduces to StatusCodes.is407(prodName) with the BrandUtils check also
    	// true, so isSupport407 is 0 only when both hold. The product name comes from m_config
    	// alone, so it is empty when only a VoiceEngineConfig2 init ran.
    	if(StatusCodes.is407(prodName) && (!StatusCodes.is407(prodName)||BrandUtils.isHuaweiOrHonor())){
    		isSupport407 = 0;
    	}else{
    		isSupport407 = 1;
    	}
    	
        // Only non-empty control JSON with a tag is inspected here; other tags, and JSON that
        // fails to parse, fall through to the generic path.
        if (key == VoiceTypesDef.API_PARAM_CONTROL && param != null && !param.equals(""))
        {

            try {
                JSONObject jcontorlToIC = new JSONObject(param);
                if(jcontorlToIC.has("tag")) {
                    int tag = jcontorlToIC.getInt("tag");

                    if (tag == 26) {

                        return mService != null ? mService.getCtrlParam(key, param) : null;

                    } else if (tag == 29) {
                        int iRet = GetEnginePermission(sContext);
                        if (iRet == 0) {
                            jcontorlToIC.put("microphpone_permission", "granted");
                            Logger2.info(TAG, "GetEnginePermission granted: " + iRet);
                        } else {
                            jcontorlToIC.put("microphpone_permission", "denied");
                            Logger2.info(TAG, "GetEnginePermission denied: " + iRet);
                        }

                        return jcontorlToIC.toString();
                    }

                }
            } catch (JSONException e) {
                Logger2.error(TAG, "setCtrlParam json error" + param);
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        if(key == VoiceTypesDef.API_PARAM_BUILD_VERSION)
        {
            // Last space-separated token of the revision string: a revision of r 1234 yields 1234.
            String[] buildNo = BuildInfo.revision.split(" ");
        	if (buildNo != null)
        	{
        		return buildNo[buildNo.length - 1];
        	}
        	
        	return "-1";
        }
        
        // Output-device count, name and the device in use return the text null, not a Java null,
        // when no phone device manager exists.
        if(isSupport407!=0 && key == VoiceTypesDef.API_PARAM_OUTPUT_DEV_NUM)
        {
        	if(null != mVoiceDevManagerForPhone)
        	{
        		return String.valueOf(mVoiceDevManagerForPhone.getConnectedSize());
        	}
        	
        	return "null";
        }
        
        if(isSupport407!=0 && key == VoiceTypesDef.API_PARAM_OUTPUT_DEV_DESC)
        {
        	 if(null != mVoiceDevManagerForPhone)
        	 {
        		 return mVoiceDevManagerForPhone.getConnectedDevName();
        	 }
        	 
        	 return "null";
        }
        
        if(isSupport407!=0 && key == VoiceTypesDef.API_PARAM_AUDIO_DEVICE)
        {
        	 if(null != mVoiceDevManagerForPhone)
        	 {
        		 return mVoiceDevManagerForPhone.getConnectingDevName();
        	 }
        	 
        	 return "null";
        }
        
        // Other keys need a connected service and an initialised voice or Ex engine; before init
        // they return the text -1, and without a service a Java null.
        Bound(sContext);
        if (mService != null) {
            try {
                if (!m_bIsInit && !m_bIsInitEx) {
                    return "-1";
                } else {
                    return mService.getCtrlParam(key, param);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * start echo test
     * @param filePath
     * @return
     */
    @Override
    public int StartAudioEcho(String filePath) {
        // Needs the voice engine; the echo input is stored before any check so a reinit can repeat
        // the test.
        Bound(sContext);

        this.mPJsonEcho = filePath;

        int res = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    res = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();

                } else {
                    res = mService.StartAudioEcho(filePath);
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }




    @Override
    public int StopAudioEcho() {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
                    ret = mService.StopAudioEcho();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * While echo upload is on, each result is posted as an echo report by a fresh builder before
     * being returned; a result the builder cannot parse is still returned, just not posted.
     */
    @Override
    public String GetEchoResult() {
        Bound(sContext);
        if (mService != null) {
            try {
                if (!m_bIsInit) {
                    return null;
                } else {
                    String res = mService.GetEchoResult();

                    if (openEchoUpload){
                        sStatisticsEchoData = new StatisticsEchoData();
                        sStatisticsEchoData.toFeedBackData(res,sContext);
                    }

                    return res;
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return null;

    }

    @Override
    public int UploadAudio(int rid, String filePath, int uid, String uploadType, String url) {
        if(filePath == null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        if (url == null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        File file = new File(filePath);

        if (!file.exists()){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }else{
            String surllist;

            if(url.contains("http")){
                surllist = url+"/gv/ulGV.jsp?type=" + uploadType + "&uid=" + uid;
            }else{
                surllist = "http://"+url+"/gv/ulGV.jsp?type=" + uploadType + "&uid=" + uid;
            }

            Map<String, File> fileList = new HashMap<>();
            fileList.put("files", file);

            Logger2.info(TAG, "Upload file url " + surllist);
            return VoiceEngineHttpTask.Instance().UploadFiles(rid,surllist, null, null, fileList);
        }
    }

    /**
     * Saves into m_configEx's download directory under download plus the text after the last
     * slash, so .../a.dya becomes downloada.dya. m_configEx is set only by a successful InitEx, so
     * this needs the Ex engine.
     */
    @Override
    public int DownloadAudio(int rid, int type, String url) {
        if (url!=null) {
            String str = url.substring(url.lastIndexOf("/") + 1, url.length());
            Logger2.info(TAG, "download dir " + m_configEx.getDownloadDir() + "  filename:" + str);
            return 	VoiceEngineHttpTask.Instance().DownloadAudio(rid, type, url, m_configEx.getDownloadDir(), "download"+str);

        }
        else
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
    }

    /**
     * A null source path is refused; otherwise needs the Ex engine. Progress data arrives through
     * the Ex stub InitEx registered.
     */
    @Override
    public int ConvertDyaFormat(String srcPath, int sampleRate, String destPath, int filetype, int objectType,VoiceEngineExCallback callBack) {

        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (srcPath==null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    ret = mService.ConvertDyaFormat(srcPath,sampleRate,destPath,filetype,objectType);
                    Logger2.debug(TAG,"ConvertDyaFormat result 1:"+ret);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }




    /**
     * Returns the same singleton as Instance, seen through AudioEngineApi.
     */
    @Override
    public AudioEngineApi GetAudioEngine() {
        if (instance==null) {
            synchronized (VoiceEngineImpl.class) {
                if (instance==null) {
                    instance = new VoiceEngineImpl();
                }
            }
        }
        return instance;

    }

    /**
     * Returns the same singleton as Instance, seen through SongEngineApi.
     */
    @Override
    public SongEngineApi GetSongEngine() {
        if (instance==null) {
            synchronized (VoiceEngineImpl.class) {
                if (instance==null) {
                    instance = new VoiceEngineImpl();
                }
            }
        }
        return instance;
    }

    /**
     * A null path is refused; otherwise only the Ex engine is needed.
     */
    @Override
    public int  PlayAudioFromFile(String filePath,int sampleRate){

        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (filePath==null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    ret = mService.PlayAudioFromFile(filePath,sampleRate);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    /**
     * Remembers the name before calling the service, so later calls without a name act on this
     * file even if this play fails.
     */
    @Override
    public int PlayAudio(String filePath,int sampleRate,String fileUser){

        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (filePath==null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    mPlayAudioFileName = filePath;
                    ret = mService.PlayAudio(filePath,sampleRate,fileUser);
                    Logger2.info(TAG,"PlayAudio file name "+filePath);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    /**
     * Fallback for a null or empty name: the last played name when there is one. With nothing
     * played yet the input comes back unchanged, so an empty name passes the callers' null check
     * and reaches the service.
     */
    private String CheckFileName(String fileName){
        if (fileName == null || fileName.equals("")){
            if (!mPlayAudioFileName.equals("")){
                return mPlayAudioFileName;
            }
        }

        return fileName;
    }
    /**
     * Returns the service result directly; API_RES_ENGINE_UNINIT without the Ex engine.
     */
    @Override
    public int StopPlayAudio(String filePath){

        Bound(sContext);
        int res = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        String name = CheckFileName(filePath);
        if (name==null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        Logger2.info(TAG,"StopPlayAudio file name "+name);
        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    return mService.StopPlayAudio(name);
                } else{
                    res = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  res;
    }


    @Override
    public int PausePlayAudio(String filePath,boolean pause){

        Bound(sContext);
        int res = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

        String name = CheckFileName(filePath);
        if (name==null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }

        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    return mService.PausePlayAudio(name,pause);
                } else{
                    res = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  res;
    }

    /**
     * Takes the path as given, without the CheckFileName fallback.
     */
    @Override
    public int PauseRecordAudio(String filePath,boolean pause){

        Bound(sContext);
        int res = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    res = mService.PauseRecordAudio(filePath,pause);
                } else{
                    res = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  res;
    }

    @Override
    public int IsAudioPlaying(String filePath){

        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

        String name = CheckFileName(filePath);
        if (name==null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }

        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    ret = mService.IsAudioPlaying(name);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int IsAudioRecordAndPlaying(){

        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    ret = mService.IsAudioRecordAndPlaying();
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int IsAudioRecording(){

        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    ret = mService.IsAudioRecording();
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int GetAudioPlayPos(String filePath){

        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

        String name = CheckFileName(filePath);
        if (name==null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }

        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    ret = mService.GetAudioPlayPos(name);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int SetAudioPlayPos(String filePath,int pos){

        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();

        String name = CheckFileName(filePath);
        if (name==null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }

        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    ret = mService.SetAudioPlayPos(name,pos);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }


    /**
     * Returns 0 for a missing name; otherwise the service level, or an error code converted to
     * float.
     */
    @Override
    public float PlayAudioVolume(String filePath,int type){

        Bound(sContext);
        String name = CheckFileName(filePath);
        if (name==null){
            return 0f;
        }
        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    return mService.PlayAudioVolume(name,type);
                } else{
                    return VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
                return VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
            }
        }
        return  VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
    }

    /**
     * The voice engine must be initialised first; otherwise API_RES_ENGINE_INIT_ALREADY is
     * returned. A null callback gives API_RES_PARAM_INVALID.
     */
    @Override
    public int Init(AudioEngineCallBack pCallBack) {

        if(!m_bIsInit){
            return VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue();
        }
        if (pCallBack==null) {
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        // InitAudio's result (-1 without a service) is returned, and only 0 sets m_bIsAudioInit.
        // The stub forwards to this call's pCallBack, while mAudioEngineCallBack keeps the first
        // callback ever given.
        if (!m_bIsAudioInit) {
            if (mAudioEngineCallBack == null){
                mAudioEngineCallBack = pCallBack;
            }
            AudioEngineCallBackAidl aidl = new AudioEngineCallBackAidl.Stub() {

                @Override
                public void AudioStatus(String info) throws RemoteException {
                    if (pCallBack != null) {
                        pCallBack.AudioStatue(info);
                    }
                }

                @Override
                public void RecordData(byte[] pData,int nLen) throws RemoteException{
                    if (pCallBack != null){
                          pCallBack.RecordData(pData,nLen);
                    }
                }

            };
            mAudioEngineCallBackAidl = aidl;

            int ret = -1;
            if (mService != null) {
                try {
                    mService.registerAudioEngineCallback(aidl);
                    ret = mService.InitAudio();
                    if (ret != 0) {
                        mService.unregisterAudioEngineCallback(aidl);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
            if (ret==0) {
                m_bIsAudioInit = true;

            }

            return ret;

        } else {
            return VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue();
        }

    }

    /**
     * Acts only when the audio engine is initialised, the service is connected and its stub is
     * known; it returns API_RES_OK in every case, including when nothing was released.
     */
    @Override
    public int Release(AudioEngineCallBack pCallBack) {
        if (m_bIsAudioInit) {
            if (mService != null) {
                if (mAudioEngineCallBackAidl != null) {
                    try {
                        mService.unregisterAudioEngineCallback(mAudioEngineCallBackAidl);
                        mService.ReleaseAudio();
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                    mAudioEngineCallBackAidl = null;
                    m_bIsAudioInit = false;
                }
            }
        }
        return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
    }

    /**
     * Same guards as the audio Init. The stub forwards to mSongengintCallBack, the first callback
     * ever given, and the flag is set even without a service or after a RemoteException.
     */
    @Override
    public int Init(SongengintCallBack pCallBack) {

        if(!m_bIsInit){
            return VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue();
        }
        if (pCallBack==null) {
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        if (!m_bIsSongInit) {
            if (mSongengintCallBack == null){
                mSongengintCallBack = pCallBack;
            }
            SongEngineCallBackAidl aidl = new SongEngineCallBackAidl.Stub() {

                @Override
                public void SongInfo(String info) throws RemoteException {
                    if (mSongengintCallBack != null) {
                        mSongengintCallBack.SongInfo(info);
                    }
                }

                @Override
                public void VoiceRecordStatus(int State) throws RemoteException{
                    if (mSongengintCallBack != null){
                        // The int state is mapped to VOICE_RECORD_STATUS before the callback sees
                        // it.
                        mSongengintCallBack.VoiceRecordStatus(VoiceTypesDef.VOICE_RECORD_STATUS.compareValue(State));
                    }
                }

            };
            mSongEngineCallBackAidl = aidl;

            if (mService != null) {
                try {
                    mService.registerSongEngineCallback(aidl);
                    int ret = mService.InitSong();
                    // A failed service init leaves the song engine uninitialised.
                    if (ret != 0) {
                        mService.unregisterSongEngineCallback(aidl);
                        return ret;
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            m_bIsSongInit = true;

            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();

        } else {
            return VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue();
        }

    }

    /**
     * Runs whenever the service is connected, with no init check, and always returns API_RES_OK.
     */
    @Override
    public int Release(SongengintCallBack pCallBack) {
        if (mService != null) {
            try {
                mService.unregisterSongEngineCallback(mSongEngineCallBackAidl);
                mService.ReleaseSong();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
            mSongEngineCallBackAidl = null;
            m_bIsSongInit = false;
        }
        return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
    }

    /**
     * Validates the config in order (product name, log dir, dya dir, download dir), each failure
     * with its own code, before touching the service. A null callback keeps the previous one. On
     * success the config is stored, the Ex device manager started and audio switched to the outer
     * speaker.
     */
    @Override
    public int InitEx(VoiceEngineExCallback pCallBack, VoiceEngineConfigEx config) {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (config.getProductName()==null) {
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }

        if (config.getLogDir()==null) {
            return VoiceTypesDef.VOICE_API_RES.API_RES_LOG_DIR_INVALID.getValue();

        }
        if (config.getDyaDir() == null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_RECORD_DIR_NULL.getValue();
        }
        if (config.getDownloadDir() == null){
            return VoiceTypesDef.VOICE_API_RES.API_RES_DOWNLOAD_DIR_NULL.getValue();
        }
        if (pCallBack != null){
            mVoiceEngineExCallback = pCallBack;
        }


        if (mService != null) {
            try {
                if (!m_bIsInitEx) {
                    mVoiceEngineExCallbackAidl = new VoiceEngineExCallBackAidl.Stub() {
                        @Override
                        public void ConvertDyaCallback(int id, int percent, byte[] data, int dataLen) throws RemoteException {
                            if (mVoiceEngineExCallback != null){
                                mVoiceEngineExCallback.ConvertDyaCallback(id,percent,data,dataLen);
                            }
                        }

                        @Override
                        public void VoiceExInfoCallback(String info) throws RemoteException {
                            if(mVoiceEngineExCallback != null){
                                mVoiceEngineExCallback.VoiceExInfoCallback(info);
                            }
                        }
                    };

                    //注册ex回调
                    mService.registerExCallback(mVoiceEngineExCallbackAidl);

                    // All config fields go to the service in one call.
                    ret = mService.InitEx(config.getUsername(),config.getProductId(),config.getProductName(),config.getLibDir(),config.getLogDir(),config.getDyaDir(),config.getDownloadDir(),config.getDyaLong(),config.getbOtherAudioApiFirst());
                    // A failed service init leaves the Ex engine uninitialised.
                    if (ret != 0) {
                        mService.unregisterExCallback(mVoiceEngineExCallbackAidl);
                        return ret;
                    }
                    m_configEx = config;
                    m_bIsInitEx = true;

                    // The manager is created once, with mode 1 and the current service, and
                    // started on every successful InitEx.
                    if (mVoiceDevManageForAudio == null){
                        mVoiceDevManageForAudio = new VoiceDevManageForAudio(sContext,1 ,mService);
                    }

                    mVoiceDevManageForAudio.start();

                    if (mMADM == null) {
                        mMADM = MediaAudioDeviceManager.getInstance(sContext);
                        mMADM.getPropoties();
                    }
                    if (mMADM != null) {
                        mMADM.switchToOuterSpeaker();//先切换到外放
                        LogUpload("InitEx auto switch to outerspeaker.");
                    }


                } else {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue();
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * The device manager is stopped and dropped and the mode restored before the init check, so
     * this happens even when the Ex engine was never initialised.
     */
    @Override
    public int ReleaseEx() {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mVoiceDevManageForAudio != null){
            mVoiceDevManageForAudio.stop();
            mVoiceDevManageForAudio = null;
        }
        if (mMADM != null){
            mMADM.setDefaultModeType(former_mt);//恢复为初始状态
        }
        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    ret = mService.ReleaseEx();
                    if (mVoiceEngineExCallbackAidl != null){
                        mService.unregisterExCallback(mVoiceEngineExCallbackAidl);
                        mVoiceEngineExCallbackAidl = null;
                    }
                    m_bIsInitEx = false;
                    m_configEx = null;
                } else {
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public VoiceEngineHttpTask.HttpTaskResult PollLoadTask()
    {
        return VoiceEngineHttpTask.Instance().PollLoadTask();
    }

    @Override
    public VoiceEngineHttpTask.HttpTaskResult PollLoadTaskByRid(int rid)
    {
        return VoiceEngineHttpTask.Instance().PollLoadTaskByRid(rid);
    }

    /**
     * The JSON must be an object; passkey is sent as given and no callback receives the reply.
     */
    @Override
    public int PostFeedback(int rid, String url, String passkey, String json) {
        if (json==null || url == null || isJsonObject(json)==false) {
            return VoiceTypesDef.VOICE_API_RES.API_RES_PARAM_INVALID.getValue();
        }
        Map<String,String> params = new HashMap<>();
        params.put("paramJson", json);


        Map<String,String> passkeyjson = new HashMap<>();
        passkeyjson.put("passkey", passkey);

        Logger2.info(TAG,"postfeecback url "+url);
        return VoiceEngineHttpTask.Instance().PostFeedback(rid,url,passkeyjson,params,sContext,null);
    }

    @Override
    public int RecordAndPlay() {
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {

                if (m_bIsInitEx) {
                    ret = mService.RecordAndPlay();
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }


        return  ret;
    }



    /**
     * Checks the mic permission first and returns -2, after requesting it, when denied; then tries
     * to switch to a Bluetooth headset mic before recording.
     */
    @Override
    public int RecordAudio(int type,int savemode){
        Bound(sContext);
        //增加权限处理
        int iRet = CheckEnginePermission(sContext);
        if(iRet!=0)
        	return -2;
        
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {

                if (m_bIsInitEx) {
                    if (mVoiceDevManageForAudio!=null){

                        //录音时尝试切换到蓝牙耳机麦克风
                        mVoiceDevManageForAudio.trySwitchToBluetoothHeadset();

                    }

                    ret = mService.RecordAudio(type,savemode);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return  ret;
    }

    @Override
    public int StopRecordPlay(){
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {

                if (m_bIsInitEx) {
                    ret = mService.StopRecordPlay();
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret;
    }

    @Override
    public int StartTranscribe(String filePath) {
        Bound(sContext);

        int res = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {

                if (m_bIsInitEx) {
                    res = mService.StartTranscribe(filePath);
                } else{
                    res = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return res;

    }

    @Override
    public int StopTranscribe() {
        Bound(sContext);

        int res = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {

                if (m_bIsInitEx) {
                    res = mService.StopTranscribe();
                } else{
                    res = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return res;

    }

    @Override
    public int PlayAudioFromBuffer(String fileUri, String otherUri, int len, VoiceTypesDef.AudioFileState mode) {
        return 0;
    }

    /**
     * Appends the path returned by the service to the caller's builder and closes the Bluetooth
     * headset mic; a RemoteException leaves API_RES_FUN_INVALID and nothing appended.
     */
    @Override
    public int StopRecordAudio(StringBuilder filePath){
        Bound(sContext);

        VoiceTypesDef.VOICE_API_RES ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID;
        if (mService != null) {
            try {

                if (m_bIsInitEx) {
                    filePath.append(mService.StopRecordAudio());
                    
                    //关闭录音后关闭蓝牙耳机接话筒
                    if (mVoiceDevManageForAudio!=null) {

                        mVoiceDevManageForAudio.tryCloseBlutoothHeadset();

                    }
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_OK;
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT;
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return  ret.getValue();
    }



    /**
     * Must parse as a JSONObject and start with {: " {}" parses but fails the prefix test, and []
     * fails to parse.
     */
    private static boolean isJsonObject(Object json) {
        String jsonString = json.toString();
        try {
            new JSONObject(jsonString);
            return jsonString.startsWith("{");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }



    /**
     * Stores the stub even when it cannot register it. Returns 0 when registered, -1 with a null
     * stub or no service, -2 when the call throws.
     */
    private  int RegisterAudioCallback(VoiceEngineCallBackAidl callBack) {
        mVoiceEngineCallbackAidl = callBack;
        try {
            if(callBack!=null && mService!=null) {
                mService.registerCallback(callBack);
                Logger2.debug(TAG,"registerCallback");
                return 0;
            }
            else {
                Logger2.error(TAG,"registerCallback but null");
                return -1;
            }
        } catch (Exception e) {
            Logger2.debug(TAG,e.toString());
        }
        return -2;
    }

    /**
     * Clears the stored stub only after a successful unregister; -1 when nothing is stored or
     * there is no service, -2 on an exception.
     */
    private  int UnregisterVoiceCallback() {
        try {
            if(mVoiceEngineCallbackAidl!=null && mService!=null) {
                mService.unregisterCallback(mVoiceEngineCallbackAidl);
                mVoiceEngineCallbackAidl = null;
                Logger2.debug(TAG,"unregisterCallback");
                return 0;
            }
            else {
                Logger2.error(TAG,"unregisterCallback but null");
                return -1;
            }
        } catch (Exception e) {
            Logger2.debug(TAG,e.toString());
        }

        return -2;
    }

    /**
     * Picks the audio mode for this device and applies it: MODE_IN_COMMUNICATION by default,
     * overridden by the model lists and then by manufacturer. former_mt is fixed at MODE_NORMAL
     * for release to restore.
     */
    private void detectModeType() {
        mMADM = MediaAudioDeviceManager.getInstance(sContext);

        String dev_model = android.os.Build.MODEL;
        former_mt = MediaAudioDeviceManager.ModeType.MODE_NORMAL;
        target_mt = MediaAudioDeviceManager.ModeType.MODE_IN_COMMUNICATION;
        Log.d(TAG, "Device name: " + dev_model + ", first mode: " + former_mt.toString() + "!");

        // Model lists are checked in order, so a model in the MODE_IN_CALL list wins; with no
        // match the manufacturer decides, provided the device manager has gathered its info.
        if (Arrays.asList(MediaAudioDeviceManager.NEED_USE_MODE_IN_CALL).contains(dev_model)) {
            target_mt = MediaAudioDeviceManager.ModeType.MODE_IN_CALL;
        } else if (Arrays.asList(MediaAudioDeviceManager.NEED_USE_MODE_IN_COMMUNICATION).contains(dev_model)) {
            target_mt = MediaAudioDeviceManager.ModeType.MODE_IN_COMMUNICATION;
        } else if (Arrays.asList(MediaAudioDeviceManager.NEED_USE_MODE_NORMAL).contains(dev_model)) {
            target_mt = MediaAudioDeviceManager.ModeType.MODE_NORMAL;
        } else
        {
            // check by manufacturer, begin
            if(mMADM.has_gotten_infos)
            {
                // Three manufacturer names give MODE_IN_COMMUNICATION, the same as the default;
                // two others keep the default; two further literal strings select MODE_IN_CALL.
                if(mMADM.manufacturer.compareTo("Xiaomi") == 0 || mMADM.manufacturer.compareTo("Meizu") == 0 ||mMADM.manufacturer.compareTo("vivo") == 0) {
                    target_mt = MediaAudioDeviceManager.ModeType.MODE_IN_COMMUNICATION;
                }
                else
                {
                    if(mMADM.manufacturer.compareTo("HUAWEI") == 0 ||  mMADM.manufacturer.compareTo("OPPO") == 0)
                    {;}
                    else
                    {
                        if(mMADM.manufacturer.compareTo("456000") == 0 || mMADM.manufacturer.compareTo("123000") == 0)
                            target_mt = MediaAudioDeviceManager.ModeType.MODE_IN_CALL;
                    }
                }
            }
            // check by manufacturer, end
        }
        // The chosen mode is applied now; toRelease and ReleaseEx restore former_mt.
        mMADM.setModeType(target_mt);
        if(mMADM.has_gotten_infos)
            LogUpload("Manufacturer:" + mMADM.manufacturer + ", Device name:" + dev_model + ", former_mt:" + former_mt.toString() + ", target_mt:" + target_mt.toString() + "!");
    }

    /**
     * Writes the call fields that reports and reinit read, without talking to the service; netType
     * arrives as a char and is stored as its numeric value.
     */
    public void SetParameter(char netType,int reserved,String username,String verifyCode,int csId,int gameId,int channelId,int peerUid,int extra,String ip,int remotePort,int extMode){
        mNetType = netType;
        mUsername = username;
        mVerifyCode = verifyCode;
        mCsId = csId;
        mGameId = gameId;
        mChannelId = channelId;
        mMyPeerUid = peerUid;
        mIp = ip;
        mRemotePort = remotePort;
        mExtMode = extMode;
    }

	
	/**
	 * Needs sContext. Wi-Fi gives 1, 2G subtypes 2, 3G subtypes 3, LTE 4; an unlisted mobile
	 * subtype gives 3 when its name is TD-SCDMA, WCDMA or CDMA2000 and 1 otherwise, and no
	 * connection or another transport also gives 1.
	 */
	public static char GetNetworkType() {
        int netType = 1;
        ConnectivityManager connMgr =
                (ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if ((info!=null) && info.isConnected()) {
            if (info.getType()==ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (info.getType()==ConnectivityManager.TYPE_MOBILE) {
                int type = info.getSubtype();
                String subType = info.getSubtypeName();
                switch (type){
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = 4;
                        break;
                    default:
                        if (subType.equalsIgnoreCase("TD-SCDMA") || subType.equalsIgnoreCase("WCDMA") || subType.equalsIgnoreCase("CDMA2000")) {
                            netType = 3;
                        }
                        else
                        {
                            netType = 1;
                        }
                        break;
                }
            }
        } else {
            netType = 1;
        }

        // Returned as a char holding the code, so LTE gives (char) 4, which widens back to 4 in
        // int fields.
        return (char) netType;
    }

    /**
     * Sends a line to the service log; it is silently dropped while not connected.
     */
    private void LogUpload(String strLog)
    {
        if(null != mService)
        {
            try {
                mService.printLog(strLog);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

	//初始化本地设备相应的状态上报等处理
	private void initVoiceDevManagerForPhone() {
		// Product is m_config's name, else m_config2's product id as text; the manager is created
		// only once and not when StatusCodes.is407(product) and the BrandUtils check both hold.
		String deviceProduct=null;
		if (m_config!=null){
			deviceProduct = m_config.getProductName();
		}
		if (deviceProduct==null && m_config2!=null){
			deviceProduct = String.valueOf(m_config2.getProductId());
		}
		boolean isHuaWeiPhone = StatusCodes.is407(deviceProduct);
		
		//407产品仅在非华为/荣耀设备上创建该类
		if((isHuaWeiPhone ? !BrandUtils.isHuaweiOrHonor() : true) && mVoiceDevManagerForPhone == null) 
		{
			// Auto switching follows m_config only, so it is false when only a VoiceEngineConfig2
			// init ran.
			boolean autoSwitchSpeeker = m_config != null && m_config.getAutoSwitchSpeeker() == 1;
			mVoiceDevManagerForPhone = new VoiceDevManagerForPhone(sContext, autoSwitchSpeeker, new VoiceDevManagerForPhone.VoiceManagerCallBack() {
				
				@Override
				public void PrintLog(String tag,final String msg) {
					LogUpload(msg);
				}
				
				@Override
				public void DeviceResult(VoiceTypesDef.DEVICE_STATUS status, VoiceTypesDef.DEVICE_TYPE dev,
						String devName) {

					// Events reach the caller with call id 0 and update the same device fields as
					// PeripheralResult, including mDevices on DEVICE_USE_IN.
					if (VoiceEngineImpl.this.m_callback!=null)
						VoiceEngineImpl.this.m_callback.DeviceResult(0,status.getValue(),dev.getValue(),devName);
					
					mPlayDeviceName = devName;
					mDevicesType = dev.getValue();
					if (status == VoiceTypesDef.DEVICE_STATUS.DEVICE_USE_IN){
							if (dev == VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET || dev == VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP){
								mDevices = dev.getValue();//外设事件
							}else{
								mDevices = 0;//外设事件
							}

						}
					LogUpload("DeviceResult status:"+status.getValue()+" type:"+ dev.getValue()+" name:"+ devName);
				}
			});
			
			// Started right away; releaseVoiceDevManagerForPhone stops it on release or a failed
			// stop.
			mVoiceDevManagerForPhone.start();
			
			LogUpload("VoiceEngineImpl initVoiceDevManagerForPhone");
		}
	}
	
	//释放本地设备管理
	private void releaseVoiceDevManagerForPhone() {
		// Stops and drops the manager so the next init creates a new one.
		if (mVoiceDevManagerForPhone != null) {
			mVoiceDevManagerForPhone.stop();
			mVoiceDevManagerForPhone = null;
		}
	}
	
	//引擎崩溃后重新初始化并还原设置
	private class Reinit{

        /**
         * Set by the failed-stop path of toStopCall; the next StartCall then re-runs Init, replays
         * every cached setting and repeats the echo test and mic state.
         */
        private boolean rNeedInit = false;
		/**
		 * Every forwarded setting is appended, duplicates included; replay follows insertion
		 * order, so the last value sent for a key is also sent last again.
		 */
		private ArrayList<ParamHandle> rParamHandleList;

		Reinit(){

			if (rParamHandleList == null){
				rParamHandleList = new ArrayList<>();
			}
		}

        private void setrNeedInit(){
            rNeedInit = true;
        }

		/**
		 * Called by SetCtrlParam only after the setting went to the service.
		 */
		private void addOneSet(int key,String param){
			ParamHandle cHandle = new ParamHandle();
			cHandle.tag = key;
			cHandle.param = param;
			rParamHandleList.add(cHandle);
		}

		private class ParamHandle{
			int tag;
			String param;
		}

		/**
		 * Each cached pair is sent again directly to the service; entries are skipped while it is
		 * not connected.
		 */
		private void restoreSetParam(){
			for (ParamHandle cHandle:rParamHandleList){
				if (mService != null) {
					try {
						mService.setCtrlParam(cHandle.tag,cHandle.param);
						Logger2.info(TAG,"崩溃还原设置"+cHandle.tag+"-"+cHandle.param);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Clears the flag before calling Init, so one failed stop triggers a single reinit. Init
		 * creates a new Reinit with an empty cache, but this call still replays the list of the
		 * instance it runs on; those replayed settings are not added to the new cache. EnableMic
		 * is replayed with mChannelId as its call id.
		 */
		private void toReinit(VoiceEngineCallBack callBack,VoiceEngineConfig config){
			if (rNeedInit){
                Logger2.info(TAG,"上次引擎崩溃，重新初始化。");
				rNeedInit = false;

				Init(callBack,config);

				restoreSetParam();

				//重设回音测试
				StartAudioEcho(mPJsonEcho);

				//重设静音
				EnableMic(mIsEnableMic,mChannelId);

			}

		}


        /**
         * Same steps for the VoiceEngineConfig2 path.
         */
        private void toReinit(VoiceEngineCallBack callBack,VoiceEngineConfig2 config){
            if (rNeedInit){
                Logger2.info(TAG,"上次引擎崩溃，重新初始化。");
                rNeedInit = false;

                Init(callBack,config);

                restoreSetParam();

                //重设回音测试
                StartAudioEcho(mPJsonEcho);

                //重设静音
                EnableMic(mIsEnableMic,mChannelId);

            }

        }
	}
    //客户端控制接口
    @Override
    public int AdjustAudioPlayVol(float playVol){
        // Ex-engine volume control: needs only m_bIsInitEx, not the voice engine.
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {

                if (m_bIsInitEx) {
                    ret = mService.AdjustAudioPlayVol(playVol);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int AdjustAudioRecordVol(float recVol){
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {

                if (m_bIsInitEx) {
                    ret = mService.AdjustAudioRecordVol(recVol);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Sound effect, like AdjustVolume, needs the voice and song engines instead of the Ex engine.
     */
    @Override
    public int AdjustSoundEffect(int effect){
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (m_bIsInit && m_bIsSongInit) {
                    ret = mService.AdjustSoundEffect(effect);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns the level as a float, or an error code converted to float.
     */
    @Override
    public float RecordAudioVolume(int id){
        Bound(sContext);
        if (mService != null) {
            try {
                if (m_bIsInitEx) {
                    return mService.RecordAudioVolume(id);
                } else{
                    return VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
                return VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
            }
        }
        return VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
    }

    /**
     * Maps to the service's AdjustPlayVolume with both levels.
     */
    @Override
    public int AdjustVolume(float playVol,float recordVol){
        Bound(sContext);
        int ret = VoiceTypesDef.VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (mService != null) {
            try {
                if (m_bIsInit && m_bIsSongInit) {
                    ret = mService.AdjustPlayVolume(playVol,recordVol);
                } else{
                    ret = VoiceTypesDef.VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                }

            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Receives the reply of a posted report; the handlers in the report classes always return 0.
     */
    public interface HttpsResultCallback {
        int OnResult(VoiceEngineHttpTask.HttpTaskResult result);
    }

    /**
     * Events of the Ex engine, reached through the stub registered in InitEx.
     */
    public interface VoiceEngineExCallback {
        void ConvertDyaCallback(int id, int percent, byte[] data, int dataLen);

        void VoiceExInfoCallback(String info);
    }

    /**
     * Song events; the song stub converts the record state to VOICE_RECORD_STATUS first.
     */
    public interface SongengintCallBack {
        void SongInfo(String info);

        void VoiceRecordStatus(VoiceTypesDef.VOICE_RECORD_STATUS status);
    }

    /**
     * Audio events; RecordData carries the captured bytes and their length.
     */
    public interface AudioEngineCallBack {
        void AudioStatue(String info);

        void RecordData(byte[] data, int len);
    }

    /**
     * Voice engine events forwarded by the stub from initCallback; DeviceResult also comes from
     * the phone device manager with call id 0, and RequestStatus also carries report replies.
     */
    public interface VoiceEngineCallBack {
        void AudioPacketRxStatus(int callId, int pktRxStatusCode);

        void AuthResult(int callId, int result);

        void CallStatistic(int callId, int speechTime, int listenTime, int jbufDepth, String jbufStatus, String upData);

        void DeviceResult(int callId, int status, int type, String name);

        void HeartBeatStatus(int callId, int flag, int interval);

        void NetworkTrafic(int callId, int trafficLevel, String info);

        void OppositeNetMonitor(int callId, int jbufDepth, int oppStatus, float maxValue);

        void RecordCall(int callId, byte[] data, int dataLen, int sampleRate);

        void RequestStatus(int id, int requestId, int result, String str);

        void SpeakingLevelStatus(int callId, int[] peerIds, float[] levels, int levelCount);

        void UserData(int callId, int fromPeerId, byte[] data, int dataBytes);

        void VoiceInfo(String info);
    }

    /**
     * Told by mConnection when the service connects or disconnects; register it before calling
     * Bound to see the first connection.
     */
    public interface DyAudioServiceListener {
        void OnAudioServiceConnected();

        void OnAudioServiceDisconnected();
    }


}
