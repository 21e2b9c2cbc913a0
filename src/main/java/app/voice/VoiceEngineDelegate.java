/*
 * Declares the engine operations that the voice task manager forwards dequeued tasks to:
 * initialising, starting and stopping calls, the engine lifecycle, microphone and playback
 * switches and volumes, and a log sink. The manager calls every method from the task queue's
 * worker thread.
 */
package app.voice;

import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineCallParam2;
import com.zallarix.audio.manager.VoiceEngineConfig;
import com.zallarix.audio.manager.VoiceEngineConfig2;
import com.zallarix.audio.manager.VoiceEngineImpl;

/**
 * 语音引擎代理方法
 **/
public interface VoiceEngineDelegate {
    public void printLog(String msg);

    public void VoiceStartCallTask(VoiceEngineCallParam param);

    public void VoiceStartCall2Task(VoiceEngineCallParam2 param);

    public void VoiceStopCallTask(int channel);

    public void VoiceInitTask(VoiceEngineImpl.VoiceEngineCallBack callback, VoiceEngineConfig config);

    public void VoiceInit2Task(VoiceEngineImpl.VoiceEngineCallBack callback, VoiceEngineConfig2 config);

    public void VoiceReleaseTask();

    public void VoicePauseTask();

    public void VoiceResumeTask();

    public void VoiceEnableMicTask(boolean enable, int index);

    /**
     * When called from enablePlay, chl receives the caller's chl and index receives the stream ID,
     * after two swaps through EnablePlayTask.
     */
    public void VoiceEnablePlayTask(boolean enable, int chl, int index);

    public void VoiceAdjustMicVol(float vol, int index);

    /**
     * chl receives the caller's chl and index receives the stream ID.
     */
    public void VoiceAdjustPlayVol(float vol, int chl, int index);
}
