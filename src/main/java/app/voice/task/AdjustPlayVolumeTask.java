package app.voice.task;

import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 动态调整 扬声器播放音量
 **/
public class AdjustPlayVolumeTask extends VoiceTask {
    private int streamId = 0;
    private float volume = 0;
    private int index = 0;
    /**
     * The constructor takes streamId first. The manager passes its chl as index, which the
     * delegate receives as chl.
     */
    public AdjustPlayVolumeTask(int streamId,float volume,int index){
        this.streamId = streamId;
        this.volume = volume;
        this.index = index;
        this.type = VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ADJUST_PLAY_VOL.value();
    }

    public int getIndex() {
        return index;
    }

    public int getStreamId() {
        return streamId;
    }

    public float getVolume() {
        return volume;
    }
}
