/*
 * Carries a microphone volume and a channel index from adjustMicVolume to the worker, which passes
 * both to VoiceAdjustMicVol.
 */
package app.voice.task;

import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 动态调整 麦克风录音音量
 **/
public class AdjustMicVolumeTask extends VoiceTask{
    private float volume = 0;
    private int index = 0;
    public AdjustMicVolumeTask(float volume,int index){
        this.volume = volume;
        this.index = index;
        // onTask switches on this value to cast the task back to this class.
        this.type = VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ADJUST_MIC_VOL.value();
    }

    public int getIndex() {
        return index;
    }

    public float getVolume() {
        return volume;
    }
}
