package com.zallarix.audio.manager;

// 音效引擎事件
interface AudioEngineCallBackAidl {
    void AudioStatus(String info);
    void RecordData(in byte[] data, int len);
}
