/*
 * Callbacks for the song engine: song info text and a numeric record status.
 */
package com.zallarix.audio.audioclient;

/**
 * 歌曲引擎的事件：歌曲信息与录音状态
 */
public interface SongEngineListener {
    public void SongInfo(String info);

    public void VoiceRecordStatus(int status);
}
