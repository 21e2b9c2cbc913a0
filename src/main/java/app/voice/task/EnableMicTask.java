/*
 * Carries an enable flag and a channel index from enableMic to the worker, which passes them to
 * VoiceEnableMicTask in the same order.
 */
package app.voice.task;

import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 开启/禁用 麦克风录音
 **/
public class EnableMicTask extends VoiceTask {
    private boolean enabled = false;
    private int index = 0;
    public EnableMicTask(boolean enabled,int index){
        this.enabled = enabled;
        this.index = index;
        this.type = VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ENABLE_MIC.value();
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
