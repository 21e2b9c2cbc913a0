/*
 * Contract for the voice call engine. Bound and Unbound tie it to a context, Init with either
 * config version prepares it, and StartCall with either param version opens a call. Most later
 * calls address that call by callId. It also hands out the audio and song engines and runs an echo
 * test whose result comes back as text.
 */
package com.zallarix.audio.manager;

import android.content.Context;

/**
 * 语音通话引擎接口：绑定服务、初始化、通话控制、参数与回音测试
 */
public interface VoiceEngineApi {
    int RegisterAudioServiceListener(VoiceEngineImpl.DyAudioServiceListener listener);

    void Bound(Context context);

    void Unbound();

    int Init(VoiceEngineImpl.VoiceEngineCallBack callBack, VoiceEngineConfig conf);

    int Init(VoiceEngineImpl.VoiceEngineCallBack callBack, VoiceEngineConfig2 conf);

    int Release();

    int StartCall(VoiceEngineCallParam param);

    int StartCall(VoiceEngineCallParam2 param2);

    int StopCall(int nCallId);

    int Pause();

    int Resume();

    int EnableMic(boolean enable, int callId);

    int EnablePlay(boolean enable, int nPeerId, int callId);

    int AdjustMicVol(float volume, int callId);

    int AdjustPlayerVol(float volume, int nPeerId, int callId);

    String QuerySpeakers(int callId);

    float GetMicVolLevel(int callId);

    int StartRecordCall(int callId, String filePath, int type, int highQuality);

    /**
     * Lower camel case, unlike its siblings; implementations must match this exact name.
     */
    int stopRecordCall(int callId);

    int SetCtrlParam(int key, String param);

    String GetCtrlParam(int key, String param);

    int StartAudioEcho(String filePath);

    int StopAudioEcho();

    String GetEchoResult();

    AudioEngineApi GetAudioEngine();

    SongEngineApi GetSongEngine();
}
