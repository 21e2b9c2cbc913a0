/*
 * Declares the voice message engine's operations. Each returns an int status, except the two
 * volume queries, which return float, and the two polls, which return an HttpTaskResult. Playback
 * calls address a file by its path, while UploadAudio, DownloadAudio and PostFeedback take a rid.
 * PollLoadTask takes no argument, and PollLoadTaskByRid takes a rid of the same kind.
 */
package com.zallarix.audio.speech;

import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.http.VoiceEngineHttpTask;

/**
 * 语音消息引擎接口：录音、播放、格式转换、转写、混音，以及语音文件的上传下载与反馈上报
 */
public interface VoiceEngineExApi {
    int InitEx(VoiceEngineImpl.VoiceEngineExCallback pCallBack, VoiceEngineConfigEx config);

    int ReleaseEx();

    int RecordAudio(int type, int savemode);

    int StopRecordAudio(StringBuilder filePath);

    int PauseRecordAudio(String filePath, boolean pause);

    int IsAudioRecording();

    float RecordAudioVolume(int id);

    int PlayAudio(String filePath, int sampleRate, String fileUser);

    int PlayAudioFromFile(String filePath, int sampleRate);

    int StopPlayAudio(String filePath);

    int PausePlayAudio(String filePath, boolean pause);

    int IsAudioPlaying(String filePath);

    int GetAudioPlayPos(String filePath);

    int SetAudioPlayPos(String filePath, int pos);

    float PlayAudioVolume(String filePath, int type);

    int AudioDuration(String filePath);

    /**
     * ConvertDyaFormat takes its own callback, separate from the one given to InitEx.
     */
    int ConvertDyaFormat(String srcPath, int sampleRate, String destPath, int filetype, int objectType, VoiceEngineImpl.VoiceEngineExCallback callBack);

    int StartTranscribe(String filePath);

    int StopTranscribe();

    int SetAudioMix(int SrcGain, int SrcCount, int DstGain, String strListSrcPair);

    int GetAudioMixState(int param);

    int AdjustAudioPlayVol(float playVol);

    int AdjustAudioRecordVol(float recVol);

    int RecordAndPlay();

    int StopRecordPlay();

    int IsAudioRecordAndPlaying();

    int UploadAudio(int rid, String filePath, int uid, String uploadType, String url);

    int DownloadAudio(int rid, int type, String url);

    VoiceEngineHttpTask.HttpTaskResult PollLoadTask();

    VoiceEngineHttpTask.HttpTaskResult PollLoadTaskByRid(int rid);

    int PostFeedback(int rid, String url, String passkey, String json);
}
