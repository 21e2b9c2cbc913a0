/*
 * Carries no data; its type alone tells the worker to call VoiceResumeTask.
 */
package app.voice.task;

import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 恢复语音库内部服务
 **/
public class ResumeTask extends VoiceTask{
    public ResumeTask(){
        this.type = VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_RESUME.value();
    }
}
