package com.zallarix.audio.manager;

// 语音消息引擎（Ex）事件
interface VoiceEngineExCallBackAidl {
    void ConvertDyaCallback(int id, int percent, in byte[] data, int dataLen);
    void VoiceExInfoCallback(String info);
}
