/*
 * Carries no data; its type alone tells the worker to call VoicePauseTask.
 */
package app.voice.task;

import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 暂停语音库内部服务
 **/
public class PauseTask extends VoiceTask {
    public PauseTask(){
        this.type = VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_PAUSE.value();
    }
}
