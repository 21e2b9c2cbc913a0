/*
 * Receives conversion results from the Ex engine as bytes with a length, and its info messages as
 * text.
 */
package com.zallarix.audio.speech;

/**
 * 语音消息引擎（Ex）的事件：格式转换进度与数据、引擎信息
 */
public interface VoiceEngineExListener {
    public void ConvertDyaCallback(int cid, int status, byte[] data, int length);

    public void VoiceExInfoCallback(String info);
}
