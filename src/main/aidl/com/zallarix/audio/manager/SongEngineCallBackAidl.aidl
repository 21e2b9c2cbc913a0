package com.zallarix.audio.manager;

// 歌曲引擎事件
interface SongEngineCallBackAidl {
    void SongInfo(String info);
    void VoiceRecordStatus(int status);
}
