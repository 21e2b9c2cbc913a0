/*
 * Contract for an audio effect player. Init and Release register and drop a callback. Playback
 * starts from a file path, a network uri or a buffer, and later calls address one sound by its id.
 * The meaning of each returned number is left to the implementation.
 */
package com.zallarix.audio.manager;

/**
 * 音效引擎接口：播放音效文件、录音数据回调
 */
public interface AudioEngineApi {
    int Init(VoiceEngineImpl.AudioEngineCallBack pCallBack);

    int Release(VoiceEngineImpl.AudioEngineCallBack pCallBack);

    int PlayAudio(String filePath, VoiceTypesDef.AudioFileState state);

    int PlayAudioFromNet(String fileUri, String otherUri, int len, VoiceTypesDef.AudioFileState mode);

    int PlayAudioFromBuffer(String fileUri, String otherUri, int len, VoiceTypesDef.AudioFileState mode);

    int PauseAudio(int audioId, boolean pause);

    int StopAudio(int audioId);

    int AdjustAudioPos(int filePos, int callId);

    int GetAudioPos(int audioId);

    int GetAudioDuration(int audioId);

    float GetAudioVolume(int audioId);

    int AdjustAudioVolume(int PlayVol, float RecVol, int audioId);

    int StartRecordData(float callId);

    int StopRecordData();
}
