package com.zallarix.audio.manager;

// 语音引擎事件，由 MyService 广播给绑定方
interface VoiceEngineCallBackAidl {
    void AudioPacketRxStatus(int callId, int pktRxStatusCode);
    void AuthResult(int callId, int result);
    void CallStatistic(int callId, int speechTime, int listenTime, int jbufDepth, String jbufStatus, String upData);
    void DeviceResult(int callId, int statusCode);
    void HeartBeatStatus(int callId, int flag, int interval);
    void NetworkTrafic(int callId, int tranficLevel, String info);
    void OppositeNetMonitor(int callId, int jbufDepth, int oppstatus, float maxValue);
    void PeripheralResult(int statusCode, int deviceType, String deviceName);
    void RecordCall(int callId, in byte[] pData, int dataLen, int sampleRate);
    void RequestStatus(int id, int requestId, int result, String str);
    void SpeakingLevelStatus(int callId, in int[] pPeerIds, in float[] levels, int levelCount);
    void UserData(int callId, int fromPeerId, in byte[] data, int dataBytes);
    void VoiceInfo(String info);
}
