/*
 * Carries no data; its type alone tells the worker to call VoiceReleaseTask.
 */
package app.voice.task;

import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 释放语音库资源
 **/
public class ReleaseTask extends VoiceTask {
    public ReleaseTask(){
        this.type = VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_RELEASE.value();
    }
}
