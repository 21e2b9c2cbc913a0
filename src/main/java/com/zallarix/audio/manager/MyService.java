/*
 * Exposes one lazily built AudioClient to other processes through the IServiceManager binder that
 * onBind returns, forwarding each remote call to that client and returning its result. Engine
 * events arrive on four listeners set in initClient and fan out to four RemoteCallbackLists of
 * remote callbacks, which clients fill and empty through the same binder; each list has its own
 * lock so that its broadcasts run one at a time. checkAudioClient builds the client on first use,
 * and init, init2 and InitEx record the library directory and product id just before it so that
 * the native libraries load from there. startCall may move the service to the foreground with a
 * notification whose id was set earlier through setCtrlParam, and stopCall and onDestroy take it
 * down again.
 */
package com.zallarix.audio.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import app.util.Logger2;

import com.zallarix.audio.audioclient.AudioClient;
import com.zallarix.audio.audioclient.AudioEngineListener;
import com.zallarix.audio.audioclient.SongEngineListener;
import com.zallarix.audio.audioclient.VoiceEngineListener;
import com.zallarix.audio.speech.VoiceEngineExListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务类
 * 通过 IServiceManager 把 AudioClient 的接口提供给其他进程
 */

public class MyService extends Service {
    /**
     * Log tag shared by every Logger2 call in this service.
     */
    private final String TAG = "ALLTAG";
    /**
     * Remote voice-engine callbacks; the VoiceEngineListener wired in initClient relays each voice
     * event to every entry here, and RemoteCallbackList drops an entry on its own when the process
     * that registered it dies.
     */
    private RemoteCallbackList<VoiceEngineCallBackAidl> mCallbacks = new RemoteCallbackList<>();
    /**
     * Serialises broadcasts over mCallbacks; it is created in initClient and set to null again by
     * release(), which is why every listener method checks it for null before locking and before
     * unlocking.
     */
    private Lock mVoiceCallbackLock = null;
    /**
     * Remote callbacks for the extended voice listener, which carries the format-conversion
     * results and JSON info strings.
     */
    private RemoteCallbackList<VoiceEngineExCallBackAidl> mExCallbacks = new RemoteCallbackList<>();
    /**
     * Serialises broadcasts over mExCallbacks, not over any audio list; it is created in
     * initClient and kept across release().
     */
    private Lock mAudioExCallbackLock = null;

    /**
     * Remote callbacks for AudioEngineListener events: status strings and recorded data buffers.
     */
    private RemoteCallbackList<AudioEngineCallBackAidl> mAudioCallBack = new RemoteCallbackList<>();
    /**
     * Serialises broadcasts over mAudioCallBack; it is created in initClient.
     */
    private Lock mAudioCallbackLock = null;

    /**
     * Remote callbacks for SongEngineListener events: song info strings and voice-record status
     * codes.
     */
    private RemoteCallbackList<SongEngineCallBackAidl> mSongCallBack = new RemoteCallbackList<>();
    /**
     * Serialises broadcasts over mSongCallBack; it is created in initClient.
     */
    private Lock mSongCallbackLock = null;

    /**
     * The one engine wrapper that every binder call uses. It is null until checkAudioClient builds
     * it, and release() and onDestroy set it back to null; after that, the next call that goes
     * through checkAudioClient builds a fresh one.
     */
    private AudioClient audioClient = null;
    /**
     * Directory handed to loadLibraryByDir when the client is built. init, init2 and InitEx set it
     * just before checkAudioClient, so it stays null if some other call builds the client first.
     */
    private String mLibDir = null;
    /**
     * Product id handed to loadLibraryByDir together with mLibDir; it is set at the same points
     * and under the same timing as mLibDir.
     */
    private String mPid = null;
    /**
     * Id of the foreground notification. Any negative value, such as the initial -1, means
     * startCall shows no notification and stopCall removes none; it changes only through
     * setCtrlParam with tag 36.
     */
    private int NotifId  = -1;
    public static boolean isOnBackground = false;
    /**
     * Android creates the service through this no-argument constructor; all real setup waits until
     * the first binder call reaches initClient.
     */
    public MyService() {
    }


    /**
     * Synchronized on the service, so two binder threads that arrive together cannot both see null
     * and each build a client. Nearly every forwarding method in onBind calls this first.
     */
    private synchronized void checkAudioClient(){
        if (audioClient == null) {
            initClient();
        }
    }


    /**
     * Copies an asset folder into destPath recursively and replaces any files already there. An
     * entry whose name holds a dot is copied as a file; any other entry is taken as a subfolder
     * and handled by a recursive call. If listing the folder fails, the method returns before it
     * creates anything. An IOException on one entry is printed, and the loop goes on to the next
     * entry.
     */
    private void copyAssets(String assetsName, String destPath) {
        String[] list = null;
        try {
            // AssetManager.list gives the names of the entries directly under assetsName, and an
            // empty assetsName means the root of the assets.
            list = getResources().getAssets().list(assetsName);
        } catch (IOException e) {
            return;
        }
        File dir = new File(destPath);
        // mkdirs also creates any missing parent folders, so a nested destPath works on the first
        // call.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        for (int i = 0; i < list.length; i++) {
            try {
                String filename = list[i];
                // Files and folders are told apart by name alone. For example, "voice.bin" is
                // opened and copied, while "models" is listed and copied recursively.
                if (filename.contains(".")) {
                    InputStream fis = null;
                    File outFile = new File(dir, filename);
                    Logger2.debug(TAG, "=====copy file: " + outFile.getAbsolutePath());
                    // The old copy is deleted first, so the file afterwards holds only the current
                    // asset bytes.
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    // At the root there is no folder prefix. A root entry "a.txt" opens "a.txt",
                    // while inside assetsName "sub" the same name opens "sub/a.txt".
                    if (assetsName.length() != 0) {
                        fis = getAssets().open(assetsName + "/"+ filename);
                    } else {
                        fis = getAssets().open(filename);
                    }
                    OutputStream out = new FileOutputStream(outFile);
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at the end of the stream, so the copy loop stops there; a
                    // 5000-byte asset is written as four 1024-byte chunks plus one of 904 bytes.
                    while ((len = fis.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    fis.close();
                    out.close();
                } else {
                    // 递归调用每个子文件夹的内容
                    if (assetsName.length() == 0){
                        // The root call expects destPath to end with "/". For example, folder
                        // "models" under destPath "/data/x/" goes to "/data/x/models/", and a
                        // nested "models/en" under destPath "/data/x/models" goes to
                        // "/data/x/models/en".
                        copyAssets(filename,  destPath + filename + "/");
                    }else{
                        copyAssets(assetsName + "/" + filename, destPath + "/" + filename);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Builds the AudioClient, loads its native libraries and sets the four listeners that relay
     * engine events to remote callbacks. It returns at once if a client already exists, and it is
     * reached only through the synchronized checkAudioClient.
     */
    private void initClient(){
        if (audioClient != null) {
            return;
        }

        // register calllback
        if(mVoiceCallbackLock==null){
            // ReentrantLock(false) makes a non-fair lock: a waiting engine thread is not promised
            // to get the lock in arrival order.
            mVoiceCallbackLock = new ReentrantLock(false);
        }
        if(mAudioExCallbackLock==null){
            mAudioExCallbackLock = new ReentrantLock(false);
        }
        if(mAudioCallbackLock==null){
            mAudioCallbackLock = new ReentrantLock(false);
        }
        if(mSongCallbackLock==null){
            mSongCallbackLock = new ReentrantLock(false);
        }

        // The service itself is the Context that the client receives.
        audioClient = new AudioClient(MyService.this);
        // Libraries load before any listener is set, from whatever mLibDir and mPid hold at this
        // moment; they are null if no init call has run yet.
        audioClient.loadLibraryByDir(mLibDir, mPid);

        // Every voice event below follows the same relay: lock, beginBroadcast, call each
        // registered item with the arguments unchanged, then finishBroadcast and unlock in
        // finally.
        audioClient.setVoiceEngineListener(new VoiceEngineListener() {
            @Override
            public void AudioPacketRxStatus(int nStatus, int nElapse) {
                // mCallbacks is a final-style field that is never reassigned, so in practice this
                // check always passes.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        // RemoteCallbackList throws if beginBroadcast is called while a broadcast
                        // on the same list is still open. The lock makes a second engine thread
                        // wait until the first has finished instead.
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        // beginBroadcast takes a snapshot of the live callbacks and returns how
                        // many there are, so a register or unregister during the loop does not
                        // change N.
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).AudioPacketRxStatus(nStatus,nElapse);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            // finishBroadcast runs in finally, so the snapshot is released even
                            // after a failure. Its own exception is caught so that the unlock
                            // below still runs.
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void AuthResult(int callId, int result) {
                // Same relay, passing callId and result through unchanged.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).AuthResult(callId,result);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void CallStatistic(int index, int nStatType, int nStatValue,
                                      int nPacketLost, String localIp, String externalIp) {
                // Same relay with all six statistic values, the two IP strings included, passed as
                // received.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).CallStatistic(index,nStatType,nStatValue,
                                    nPacketLost,localIp,externalIp);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void DeviceResult(int callId, int statusCode) {
                // Same relay, passing callId and statusCode unchanged.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).DeviceResult(callId,statusCode);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void HeartBeatStatus(int status, int nStatus, int nElapse) {
                // Same relay for the three heartbeat values.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).HeartBeatStatus(status, nStatus, nElapse);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void NetworkTrafic(int nTreadId, int nTps, String networkInfo) {
                // Same relay, passing the thread id, rate and network info string unchanged.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).NetworkTrafic(nTreadId,nTps,networkInfo);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void OppositeNetMonitor(int streamType, int timeStamp, int packetLoss, float netJitter) {
                // Same relay, passing the float jitter along with the stream type, timestamp and
                // packet loss.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).OppositeNetMonitor(streamType,timeStamp,packetLoss,netJitter);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void PeripheralResult(int statusCode, int deviceType, String deviceName) {
                // Same relay, passing the peripheral status, type and name unchanged.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).PeripheralResult(statusCode,deviceType,deviceName);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void RecordCall(int streamType, byte[] data, int dataLen, int status) {
                // Same relay. The buffer and its length go to each callback as given, and dataLen
                // is not checked against data.length here.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).RecordCall(streamType,data,dataLen,status);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void RequestStatus(int nStatus, int nCode, int nElapse, String strErrCode) {
                // Same relay, passing the request status, code, elapsed time and error string
                // unchanged.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).RequestStatus(nStatus,nCode,nElapse,strErrCode);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void SocketCatch() {

            }

            @Override
            public void SpeakingLevelStatus(int index, int[] streamIdList, float[] volumeList, int count) {
                // Same relay. The id and volume arrays go out together with count, which the
                // receiver uses to know how many entries are valid.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).SpeakingLevelStatus(index,streamIdList,volumeList,count);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void UserData(int type, int len, byte[] data, int dataType) {
                // Same relay. The user data type, length, buffer and data type pass through
                // unchanged.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).UserData(type,len,data,dataType);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void VoiceInfo(String info) {
                // Same relay for a single info string.
                if(mCallbacks!=null){
                    if(mVoiceCallbackLock!=null) {
                        mVoiceCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mCallbacks.getBroadcastItem(i).VoiceInfo(info);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mVoiceCallbackLock!=null)
                            mVoiceCallbackLock.unlock();
                    }
                }
            }
        });

        // Audio events use the same relay pattern over mAudioCallBack, guarded by
        // mAudioCallbackLock.
        audioClient.setAudioEngineListener(new AudioEngineListener() {
            @Override
            public void AudioStatus(String info) {
                if(mAudioCallBack!=null){
                    if(mAudioCallbackLock!=null) {
                        mAudioCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mAudioCallBack.beginBroadcast();
                        for (i=0; i<N; i++){
                            mAudioCallBack.getBroadcastItem(i).AudioStatus(info);
                            // The log call sits inside the loop, so one status is logged once per
                            // registered callback: zero times with no callbacks and three times
                            // with three.
                            Logger2.debug(TAG, "AudioStatus: " + info);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mAudioCallBack.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mAudioCallbackLock!=null)
                            mAudioCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void RecordData(byte[] data, int len) {
                // Same relay. The recorded buffer and its length go to every audio callback as
                // given.
                if(mAudioCallBack!=null){
                    if(mAudioCallbackLock!=null) {
                        mAudioCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mAudioCallBack.beginBroadcast();
                        for (i=0; i<N; i++){
                            mAudioCallBack.getBroadcastItem(i).RecordData(data,len);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mAudioCallBack.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mAudioCallbackLock!=null)
                            mAudioCallbackLock.unlock();
                    }
                }
            }
        });


        // Song events use the same relay pattern over mSongCallBack, guarded by mSongCallbackLock.
        audioClient.setSongEngineListener(new SongEngineListener() {
            @Override
            public void SongInfo(String info) {
                if(mSongCallBack!=null){
                    if(mSongCallbackLock!=null) {
                        mSongCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mSongCallBack.beginBroadcast();
                        for (i=0; i<N; i++){
                            mSongCallBack.getBroadcastItem(i).SongInfo(info);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mSongCallBack.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mSongCallbackLock!=null)
                            mSongCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void VoiceRecordStatus(int status) {
                // Same relay, passing the voice-record status code unchanged.
                if(mSongCallBack!=null){
                    if(mSongCallbackLock!=null) {
                        mSongCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mSongCallBack.beginBroadcast();
                        for (i=0; i<N; i++){
                            mSongCallBack.getBroadcastItem(i).VoiceRecordStatus(status);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mSongCallBack.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mSongCallbackLock!=null)
                            mSongCallbackLock.unlock();
                    }
                }
            }
        });

        // Extended voice events use the same relay pattern over mExCallbacks, guarded by
        // mAudioExCallbackLock.
        audioClient.setVoiceEngineExListener(new VoiceEngineExListener() {
            @Override
            public void ConvertDyaCallback(int status, int index, byte[] wavData, int dataLen) {
                // Conversion results pass on the status, the index given to ConvertDyaFormat, the
                // wav buffer and its length.
                if(mExCallbacks!=null){
                    if(mAudioExCallbackLock !=null) {
                        mAudioExCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mExCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mExCallbacks.getBroadcastItem(i).ConvertDyaCallback(status,index,wavData,dataLen);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mExCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mAudioExCallbackLock !=null)
                            mAudioExCallbackLock.unlock();
                    }
                }
            }

            @Override
            public void VoiceExInfoCallback(String jstr) {

                // Same relay for the JSON text that the extended engine reports.
                if(mExCallbacks!=null){
                    if(mAudioExCallbackLock!=null) {
                        mAudioExCallbackLock.lock();
                    }
                    try {
                        int i=0;
                        int N = mExCallbacks.beginBroadcast();
                        for (i=0; i<N; i++){
                            mExCallbacks.getBroadcastItem(i).VoiceExInfoCallback(jstr);
                        }
                    }catch(Exception e){
                        Logger2.debug(TAG, e.toString());
                    } finally{
                        try {
                            mExCallbacks.finishBroadcast();
                        }catch (Exception e){
                            Logger2.debug(TAG, e.toString());
                        }
                        if (mAudioExCallbackLock !=null)
                            mAudioExCallbackLock.unlock();
                    }
                }
            }
        });

        // Logged only after every listener is in place, so this line marks a client that is fully
        // wired.
        Logger2.debug(TAG, "Service init audioclient");
    }

    /**
     * stopForeground(true) takes the service out of the foreground and removes its notification;
     * if the service is not in the foreground, nothing happens.
     */
    private void removeNotif() {
        stopForeground(true);
    }

    /**
     * Needs API 26 because it builds a NotificationChannel, and startCall checks the SDK level
     * before calling it. It creates or refreshes the channel, then posts the notification as the
     * foreground notification under notId.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotif(int notId) {
        String channelId = "dymedio_service";
        String channelName;
        Logger2.info(TAG,"启动前台服务！");
        //前台服务通知渠道生成
        NotificationChannel notificationChannel = null;
        channelName = "语音前台服务";
        // High importance, but vibration is off, the pattern is a single zero and the sound is
        // cleared, so posting the notification makes no noise.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(false);
        notificationChannel.setVibrationPattern(new long[]{0});
        notificationChannel.setSound(null, null);
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // createNotificationChannel with an id that already exists does not make a second
            // channel, so calling this for every call is harmless.
            manager.createNotificationChannel(notificationChannel);
        }
        // A tap on the notification opens the app's launcher activity; without one it does nothing.
        Intent pIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android releases.
        // FLAG_UPDATE_CURRENT lets a repeat call with request code 0 reuse the same PendingIntent.
        int Flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent tPendingIntent = pIntent == null ? null : PendingIntent.getActivity(this, 0, pIntent, Flags);
        try {
            // The builder is constructed with one channel id string, and then setChannelId
            // replaces it with channelId, so the notification goes on the channel created above.
            Notification notification = new NotificationCompat.Builder(MyService.this, "dymedia_service")
                    .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                    .setContentTitle("通话中")
                    .setOngoing(true)
                    .setChannelId(channelId)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(tPendingIntent)
                    .setAutoCancel(false).build();
            // Any exception from building or starting the foreground notification is caught and
            // printed, so startCall still goes on to the engine call.
            startForeground(notId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new Stub for every bind, but all of them share this service's fields, so every
     * connected process drives the same AudioClient. Binder calls arrive on binder pool threads,
     * which is why client creation is synchronized.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new IServiceManager.Stub() {
            @Override
            public int AdjustAudioPlayVol(float v) throws RemoteException {
                // Builds the client on demand, as most methods here do. If no init call has run
                // yet, the client is built with a null library directory and pid.
                checkAudioClient();
                return audioClient.AdjustAudioPlayVol(v);
            }

            @Override
            public int AdjustAudioRecordVol(float v) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustAudioRecordVol(v);
            }

            @Override
            public int AdjustPlayVoicePos(int nCurrentPos) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustPlayVoicePos(nCurrentPos);
            }

            @Override
            public int AdjustPlayVolume(float fLeftVolume, float fRightVolume) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustPlayVolume(fLeftVolume,fRightVolume);
            }

            @Override
            public int AdjustRecordVoiceMode(int nVoiceMode, int nFlag) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustRecordVoiceMode(nVoiceMode,nFlag);
            }

            @Override
            public int AdjustRecordVoicePos(int nCurrentPos) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustRecordVoicePos(nCurrentPos);
            }

            @Override
            public int AdjustSoundEffect(int nTypeValue) throws RemoteException {
                checkAudioClient();
                return audioClient.AdjustSoundEffect(nTypeValue);
            }

            @Override
            public int AudioDuration(String wavFileName) throws RemoteException {
                checkAudioClient();
                // Writes a trace line through the engine's log before the real call; the result of
                // printLog is ignored.
                audioClient.printLog("MyService AudioDuration");
                return audioClient.AudioDuration(wavFileName);
            }

            @Override
            public int ConvertDyaFormat(String srcPath, int srcFormat, String destPath, int destFormat, int index) throws RemoteException {
                checkAudioClient();
                // The logged text is fixed and says nothing about the actual result, which comes
                // from the call below.
                Logger2.debug(TAG,"ConvertDyaFormat result:2");
                return audioClient.ConvertDyaFormat(srcPath, srcFormat, destPath, destFormat, index);
            }

            @Override
            public int DownloadAudio(int requestId, int index, String urlStr) throws RemoteException {
                checkAudioClient();
                // Forwards the request id, index and URL string unchanged and returns the engine's
                // code.
                return audioClient.DownloadAudio(requestId, index, urlStr);
            }

            @Override
            public int DownloadVoice(int requestId, int index, String fn) throws RemoteException {
                checkAudioClient();
                return audioClient.DownloadVoice(requestId, index,fn);
            }

            @Override
            public int GetAudioMixState(int index) throws RemoteException {
                checkAudioClient();
                return audioClient.GetAudioMixState(index);
            }

            @Override
            public int GetAudioPlayPos(String wavFileName) throws RemoteException {
                checkAudioClient();
                return audioClient.GetAudioPlayPos(wavFileName);
            }

            @Override
            public String GetEchoResult() throws RemoteException {
                checkAudioClient();
                return audioClient.GetEchoResult();
            }

            @Override
            public int GetPlayVoicePos() throws RemoteException {
                checkAudioClient();
                return audioClient.GetPlayVoicePos();
            }

            @Override
            public int GetRecordVoicePos() throws RemoteException {
                checkAudioClient();
                return audioClient.GetRecordVoicePos();
            }

            @Override
            public int InitAudio() throws RemoteException {
                checkAudioClient();
                return audioClient.InitAudio();
            }

            @Override
            public int InitEx(String businessId, int index, String pid, String libDir, String userId, String serverUrl, String address, int sampleRate, int accompDelay) throws RemoteException {
                // pid and libDir are stored before checkAudioClient, so they take effect only if
                // this call builds the client; a client that already exists keeps the libraries it
                // loaded. libDir itself is not passed to initEx.
                mPid = pid;
                mLibDir = libDir;
                checkAudioClient();
                return audioClient.initEx(businessId,index,pid,userId,serverUrl,address,sampleRate,accompDelay);

            }

            @Override
            public int InitSong() throws RemoteException {
                checkAudioClient();
                return audioClient.InitSong();
            }

            @Override
            public int IsAudioPlaying(String wavFileName) throws RemoteException {
                checkAudioClient();
                return audioClient.IsAudioPlaying(wavFileName);
            }

            @Override
            public int IsAudioRecordAndPlaying() throws RemoteException {
                checkAudioClient();
                return audioClient.IsAudioRecordAndPlaying();
            }

            @Override
            public int IsAudioRecording() throws RemoteException {
                checkAudioClient();
                return audioClient.IsAudioRecording();
            }

            @Override
            public int MixVoice(String srcPath1, String srcPath2, int mode, int volume, String destPath) throws RemoteException {
                checkAudioClient();
                // Both source paths, the mode, the volume and the destination path go to the
                // engine unchanged; this method checks none of them.
                return audioClient.MixVoice(srcPath1,srcPath2,mode,volume,destPath);
            }

            @Override
            public int PausePlayAudio(String wavFileName, boolean flag) throws RemoteException {
                checkAudioClient();
                return audioClient.PausePlayAudio(wavFileName, flag);
            }

            @Override
            public int PausePlayVoice(int nFlag) throws RemoteException {
                checkAudioClient();
                return audioClient.PausePlayVoice(nFlag);
            }

            @Override
            public int PauseRecordAudio(String wavFileName, boolean flag) throws RemoteException {
                checkAudioClient();
                audioClient.printLog("MyService PauseRecordAudio");
                return audioClient.PauseRecordAudio(wavFileName, flag);
            }

            @Override
            public int PauseRecordVoice(int nFlag) throws RemoteException {
                checkAudioClient();
                return audioClient.PauseRecordVoice(nFlag);
            }

            @Override
            public int PlayAudio(String wavFileName, int loops, String wavTitle) throws RemoteException {
                checkAudioClient();
                // Forwards to the engine without the file-existence check that playAudio below
                // performs.
                return audioClient.PlayAudio(wavFileName, loops, wavTitle);
            }

            @Override
            public int PlayAudioFromFile(String fileName, int memberId) throws RemoteException {
                checkAudioClient();
                return audioClient.PlayAudioFromFile(fileName, memberId);
            }

            @Override
            public float PlayAudioVolume(String wavFileName, int index) throws RemoteException {
                checkAudioClient();
                return audioClient.PlayAudioVolume(wavFileName, index);
            }

            @Override
            public int PlayVoice(String wavFilePath, String szWAVName, int nType, int nVoiceDuration) throws RemoteException {
                checkAudioClient();
                return audioClient.PlayVoice(wavFilePath, szWAVName, nType, nVoiceDuration);
            }

            @Override
            public int RecordAndPlay() throws RemoteException {
                checkAudioClient();
                return audioClient.RecordAndPlay();
            }

            @Override
            public int RecordAudio(int flag, int nSecond) throws RemoteException {
                checkAudioClient();
                audioClient.printLog("MyService RecordAudio");
                return audioClient.RecordAudio(flag, nSecond);
            }

            @Override
            public float RecordAudioVolume(int flag) throws RemoteException {
                checkAudioClient();
                return audioClient.RecordAudioVolume(flag);
            }

            @Override
            public int ReleaseAudio() throws RemoteException {
                checkAudioClient();
                // ReleaseAudio, ReleaseEx and ReleaseSong act inside the engine only; unlike
                // release(), they keep audioClient, so the service's client is not rebuilt
                // afterwards.
                return audioClient.ReleaseAudio();
            }

            @Override
            public int ReleaseEx() throws RemoteException {
                checkAudioClient();
                return audioClient.ReleaseEx();
            }

            @Override
            public int ReleaseSong() throws RemoteException {
                checkAudioClient();
                return audioClient.ReleaseSong();
            }

            @Override
            public int SetAudioMix(int micValue, int bgmValue, int pitch, String activityName) throws RemoteException {
                checkAudioClient();
                return audioClient.SetAudioMix(micValue, bgmValue, pitch, activityName);
            }

            @Override
            public int SetAudioPlayPos(String wavFileName, int nCurrentPos) throws RemoteException {
                checkAudioClient();
                return audioClient.SetAudioPlayPos(wavFileName, nCurrentPos);
            }

            @Override
            public int StartAudioEcho(String jstr) throws RemoteException {
                checkAudioClient();
                return audioClient.StartAudioEcho(jstr);
            }

            @Override
            public int StartRecordVoice(String wavFilePath, String szWAVName, String szMp3Name, int nType, int nMp3ChannelFlag, boolean mp3Flag) throws RemoteException {
                checkAudioClient();
                return audioClient.StartRecordVoice(wavFilePath, szWAVName, szMp3Name, nType, nMp3ChannelFlag, mp3Flag);
            }

            @Override
            public int StartTranscribe(String wavFileName) throws RemoteException {
                checkAudioClient();
                return audioClient.StartTranscribe(wavFileName);
            }

            @Override
            public int StopAudioEcho() throws RemoteException {
                checkAudioClient();
                return audioClient.StopAudioEcho();
            }

            @Override
            public int StopPlayAudio(String wavFileName) throws RemoteException {
                checkAudioClient();
                return audioClient.StopPlayAudio(wavFileName);
            }

            @Override
            public int StopPlayVoice() throws RemoteException {
                checkAudioClient();
                return audioClient.StopPlayVoice();
            }

            @Override
            public String StopRecordAudio() throws RemoteException {
                checkAudioClient();
                audioClient.printLog("MyService StopRecordAudio");
                return audioClient.StopRecordAudio();
            }

            @Override
            public int StopRecordPlay() throws RemoteException {
                checkAudioClient();
                return audioClient.StopRecordPlay();
            }

            @Override
            public int StopRecordVoice() throws RemoteException {
                checkAudioClient();
                return audioClient.StopRecordVoice();
            }

            @Override
            public int StopTranscribe() throws RemoteException {
                checkAudioClient();
                return audioClient.StopTranscribe();
            }

            @Override
            public int UploadAudio(int requestId, String wavFileName, int index, String urlStr, String extra) throws RemoteException {
                checkAudioClient();
                return audioClient.UploadAudio(requestId, wavFileName, index, urlStr, extra);
            }

            @Override
            public int UploadVoice(int requestId, String wavFilePath, int index, String fileName, String extra) throws RemoteException {
                checkAudioClient();
                return audioClient.UploadVoice(requestId, wavFilePath, index, fileName, extra);
            }

            @Override
            public int adjustMicVol(float volume, int index) throws RemoteException {
                checkAudioClient();
                return audioClient.adjustMicVol(volume, index);
            }

            @Override
            public int adjustPlayerVol(float volume, int speakFlag, int streamType) throws RemoteException {
                checkAudioClient();
                return audioClient.adjustPlayerVol(volume, speakFlag, streamType);
            }

            @Override
            public int enableMic(boolean enableMic, int index) throws RemoteException {
                checkAudioClient();
                return audioClient.enableMic(enableMic, index);
            }

            @Override
            public int enablePlay(boolean enable, int type, int streamId) throws RemoteException {
                checkAudioClient();
                return audioClient.enablePlay(enable,type,streamId);
            }

            @Override
            public String getCtrlParam(int paramId, String request) throws RemoteException {
                checkAudioClient();
                return audioClient.getCtrlParam(paramId, request);
            }

            @Override
            public float getMicVolLevel(int index) throws RemoteException {
                checkAudioClient();
                return audioClient.getMicVolLevel(index);
            }

            @Override
            public int init(VoiceEngineConfig config) throws RemoteException {
                // Takes the library directory and product name from config before
                // checkAudioClient, under the same timing rule as InitEx: they only matter if this
                // call builds the client.
                mLibDir = config.getLibDir();
                mPid = config.getProductName();
                checkAudioClient();
                return audioClient.init(config);
            }

            @Override
            public int init2(VoiceEngineConfig2 config) throws RemoteException {
                // Same as init, but VoiceEngineConfig2 goes to the matching init overload on the
                // client.
                mLibDir = config.getLibDir();
                mPid = config.getProductName();
                checkAudioClient();
                return audioClient.init(config);
            }

            @Override
            public int pause() throws RemoteException {
                checkAudioClient();
                return audioClient.pauseCall();
            }

            @Override
            public int pauseWav(int streamId, boolean pauseFlag) throws RemoteException {
                checkAudioClient();
                return audioClient.pauseAudio(streamId, pauseFlag);
            }

            @Override
            public int playAudio(String filePath, int loops, int playFlag, int clientId, int type, String fileId) throws RemoteException {
                checkAudioClient();
                // Returns -1 without calling the engine when filePath does not exist; for an
                // existing file it returns the engine's code.
                int retVal = -1;

                File wavFile = new File(filePath);
                if (wavFile.exists()){
                    retVal = audioClient.playAudio(filePath, loops, playFlag, clientId, type, fileId);
                    Logger2.debug(TAG,"play wav in normal directory");
                }

                return retVal;
            }

            @Override
            public int printLog(String logStr) throws RemoteException {
                checkAudioClient();
                return audioClient.printLog(logStr);
            }

            @Override
            public String querySpeakers(int index) throws RemoteException {
                checkAudioClient();
                return audioClient.querySpeakers(index);
            }

            @Override
            public void registerAudioEngineCallback(AudioEngineCallBackAidl callback) throws RemoteException {
                // A null callback is ignored. RemoteCallbackList keys entries by binder, so
                // registering the same callback twice leaves a single entry.
                if(callback != null&&mAudioCallBack!=null){
                    mAudioCallBack.register(callback);
                }
            }

            @Override
            public void registerCallback(VoiceEngineCallBackAidl cb) throws RemoteException {
                // Voice callbacks registered here receive every event the VoiceEngineListener
                // relays, from the next broadcast on.
                if(cb != null&&mCallbacks!=null){
                    mCallbacks.register(cb);
                }
            }

            @Override
            public void registerExCallback(VoiceEngineExCallBackAidl cb) throws RemoteException {
                if(cb != null&&mExCallbacks!=null){
                    mExCallbacks.register(cb);
                }
            }

            @Override
            public void registerSongEngineCallback(SongEngineCallBackAidl callback) throws RemoteException {
                if(callback!=null&&mSongCallBack!=null){
                    mSongCallBack.register(callback);
                }
            }

            @Override
            public int release() throws RemoteException {
                // Acts only on an existing client and returns -1 when there is none, without
                // building one. Afterwards audioClient is null, so the next forwarding call builds
                // a new client through initClient, which recreates the voice lock and sets the
                // listeners again. Registered remote callbacks stay in place.
                int retVal = -1;
                if (audioClient != null) {
                    retVal = audioClient.release();
                    mVoiceCallbackLock = null;
                    audioClient = null;
                    Logger2.debug(TAG, "Service release");
                }
                return retVal;
            }

            @Override
            public int resume() throws RemoteException {
                checkAudioClient();
                return audioClient.resumeCall();
            }

            @Override
            public int setCtrlParam(int paramId, String request) throws RemoteException {
                // Only API_PARAM_CONTROL requests are parsed here. A missing "tag" gives -1, and
                // like any other tag it falls through to the engine. A JSON parse error is
                // printed, and the request still goes to the engine below.
                if(paramId == VoiceTypesDef.API_PARAM_CONTROL){
                    try {
                        JSONObject requestMsg = new JSONObject(request);
                        int tag = -1;
                        if (requestMsg.has("tag")) {
                            tag = requestMsg.getInt("tag");
                        }
                        switch (tag) {
                            // tag 36 只在服务内设置前台通知的 id，不传给引擎
                            case 36:
                                // For example, {"tag":36,"notif_id":5} sets NotifId to 5, while
                                // {"tag":36} sets it to -1 and so turns the notification off; both
                                // return OK without reaching the engine.
                                if (requestMsg.has("notif_id")) {
                                    NotifId = requestMsg.getInt("notif_id");
                                }else{
                                    NotifId = -1;
                                }
                                return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Every request not handled above reaches the engine unchanged, including
                // malformed control JSON.
                checkAudioClient();
                return audioClient.setCtrlParam(paramId, request);
            }

            @Override
            public int startCall(VoiceEngineCallParam callParam) throws RemoteException {
                // The notification is posted before the engine starts the call, and only when an
                // id of at least zero was set and the device runs API 26 or higher.
                if(NotifId>=0){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Logger2.info(TAG,"show notification!");
                        showNotif(NotifId);
                    }else{
                        Logger2.info(TAG,"not show notification lower api26");
                    }
                }
                checkAudioClient();
                return audioClient.startCall(callParam);
            }

            @Override
            public int startCall2(VoiceEngineCallParam2 callParam) throws RemoteException {
                // Unlike startCall, this path never posts the foreground notification, whatever
                // NotifId holds.
                checkAudioClient();
                return audioClient.startCall(callParam);
            }

            @Override
            public int startRecordCall(int streamId, String filePath, int useMp3, int resId) throws RemoteException {
                checkAudioClient();
                return audioClient.startRecordCall(streamId, filePath, useMp3, resId);
            }

            @Override
            public int startRecordData(float timeout) throws RemoteException {
                checkAudioClient();
                return audioClient.startRecordData(timeout);
            }

            @Override
            public int stopCall(int stopType) throws RemoteException {
                // Does not build a client: with none it returns -1. The notification is removed
                // whenever NotifId is at least zero, whether or not a client existed.
                int retVal = -1;
                if (audioClient != null) {
                    retVal = audioClient.stopCall(stopType);
                    Logger2.debug(TAG, "Service stopCall");
                }
                if(NotifId >= 0){
                    removeNotif();
                }
                return retVal;
            }

            @Override
            public int stopRecordCall(int stopType) throws RemoteException {
                checkAudioClient();
                // Forwards stopType unchanged; the recording ends inside the engine, and
                // audioClient is kept.
                return audioClient.stopRecordCall(stopType);
            }

            @Override
            public int stopRecordData() throws RemoteException {
                checkAudioClient();
                return audioClient.stopRecordData();
            }

            @Override
            public int stopWav(int streamId) throws RemoteException {
                checkAudioClient();
                return audioClient.stopAudio(streamId);
            }

            @Override
            public int switchSpeaker(boolean speakerEnable) throws RemoteException {
                // Returns -1 and does nothing when no client exists, instead of building one just
                // to switch the speaker.
                int retVal = -1;
                if (audioClient != null) {
                    retVal = audioClient.switchSpeaker(speakerEnable);
                }
                return retVal;
            }


            @Override
            public void unregisterAudioEngineCallback(AudioEngineCallBackAidl callback) throws RemoteException {
                // A null callback is ignored; unregistering a callback that was never registered
                // leaves the list unchanged.
                if(callback != null&&mAudioCallBack!=null){
                    mAudioCallBack.unregister(callback);
                }
            }

            @Override
            public void unregisterCallback(VoiceEngineCallBackAidl cb) throws RemoteException {
                if(cb != null&&mCallbacks!=null){
                    mCallbacks.unregister(cb);
                }
            }

            @Override
            public void unregisterExCallback(VoiceEngineExCallBackAidl cb) throws RemoteException {
                if(cb != null&&mExCallbacks!=null){
                    mExCallbacks.unregister(cb);
                }
            }

            @Override
            public void unregisterSongEngineCallback(SongEngineCallBackAidl callback) throws RemoteException {
                if(callback!=null&&mSongCallBack!=null){
                    mSongCallBack.unregister(callback);
                }
            }
        };
    }

    /**
     * Does no setup of its own; the client is built lazily by the first binder call that needs it.
     */
    @Override
    public void onCreate() {
        Logger2.error(TAG,"MyService onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // stopForeground(true) removes any call notification before teardown.
        Logger2.error(TAG,"MyService onDestroy");
        stopForeground(true);
        super.onDestroy();
        // Stops a running call with stopType 0 and drops the reference; release() is not called on
        // this path.
        if(audioClient!=null) {
            audioClient.stopCall(0);
            audioClient = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug(TAG,"MyService onStartCommand");
        // START_NOT_STICKY tells the system not to recreate the service after killing it if it was
        // started through startService.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.error(TAG,"MyService onUnbind");
        // super.onUnbind returns false, so onRebind is not called later; the client and the
        // registered callbacks stay until release or onDestroy.
        return super.onUnbind(intent);
    }


}
