/*
 * Declares the callbacks an audio engine client implements to be told about heartbeat and
 * authentication results, user data, device and peripheral status, received audio, recordings,
 * socket and network traffic, the remote side's network quality, call statistics and who is
 * speaking. An implementing class must provide every method, since none has a default.
 */
package com.zallarix.audio.audioclient;

public interface VoiceEngineListener 
{	   	
   public  void HeartBeatStatus(int res, int detetime, int nettype) ;  
   public  void AuthResult(int callId, int result) ; 
   public  void UserData(int type, int subtype, byte[] ptrdata, int uiDataLen);
   public  void PeripheralResult(int statusCode, int deviceType, String deviceName);
   public  void DeviceResult(int callId, int statusCode) ;
   public  void AudioPacketRxStatus(int status, int userid) ;
   public  void  RequestStatus(int chamgetype, int datatpye, int timeval, String teaminfo);  
   public  void  RecordCall(int len, byte[] bytes, int aes, int len2);//录音回调接口
   public  void SocketCatch();
   public  void NetworkTrafic(int readBytes, int writeBytes, String rcvbuf);//上报网络流量
   public void OppositeNetMonitor(int bytes, int packets, int time, float percent);//检测对端网络状况
   public void VoiceInfo(String info); 
   public void CallStatistic(int bytes, int packtes, int time, int rtt, String rcvbuf, String oppbuf);
   public void SpeakingLevelStatus( int count, int[] userids, float[] level, int totallevel);//发言人状态
}
