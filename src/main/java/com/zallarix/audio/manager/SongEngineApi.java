/*
 * Contract for a song engine covering playback, recording, mixing, sound effects, volume, and
 * upload or download by rid. Init and Release pair on the same callback. The int results and mode
 * codes are defined by the implementation, not here.
 */
package com.zallarix.audio.manager;

/**
 * 歌曲引擎接口：播放、录制、混音、上传下载歌曲
 */
public interface SongEngineApi {
    int Init(VoiceEngineImpl.SongengintCallBack pCallBack);

    int Release(VoiceEngineImpl.SongengintCallBack pCallBack);

    /**
     * bFromNet is an int flag rather than a boolean.
     */
    int PlayVoice(String SrcUri, String DstUri, int bFromNet, int ContentType);

    int StopPlayVoice();

    int PausePlayVoice(int mode);

    int AdjustPlayVoicePos(int filePos);

    int GetPlayVoicePos();

    int StartRecordVoice(String DstUri, String FileName, String FileExt, int dura, int fileType, boolean isHeader);

    int StopRecordVoice();

    int PauseRecordVoice(int mode);

    int AdjustRecordVoicePos(int mode);

    int GetRecordVoicePos();

    int AdjustRecordVoiceMode(int mode, int value);

    int UploadVoice(int rid, String filePath, int type, String sid, String url);

    int DownloadVoice(int rid, int type, String filePath);

    int MixVoice(String voicePath, String instPath, int effect, int format, String outFilePath);

    int AdjustSoundEffect(int effect);

    int AdjustVolume(float playVol, float recordVol);
}
