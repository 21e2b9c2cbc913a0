/*
 * Carries the channel given to stopCall, stored as callId, for the worker to pass to
 * VoiceStopCallTask.
 */
package app.voice.task;

import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 停止语音通话
 **/
public class StopCallTask extends VoiceTask {
    private int callId = 0;
    public StopCallTask(int callId){
        this.callId = callId;
        this.type = VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_STOP_CALL.value();
    }

    public int getCallId() {
        return callId;
    }
}
