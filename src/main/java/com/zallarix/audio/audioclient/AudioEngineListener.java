/*
 * Callbacks for the audio engine: status text and chunks of recorded data.
 */
package com.zallarix.audio.audioclient;

/**
 * 音效引擎的事件：播放状态与录音数据
 */
public interface AudioEngineListener {
    public void AudioStatus(String status);

    public void RecordData(byte[] data, int length);
}
