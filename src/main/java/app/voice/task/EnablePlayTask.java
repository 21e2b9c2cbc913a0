/*
 * Carries an enable flag plus two ints for a playback switch. As filled by enablePlay, channel
 * holds the stream ID and index holds the caller's chl.
 */
package app.voice.task;

import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 开启/禁用 播放
 **/
public class EnablePlayTask extends VoiceTask {
    private boolean enabled = false;
    private int channel = 0;
    private int index = 0;
    /**
     * Parameter order is enabled, channel, index, but the worker reads them back as index and then
     * channel.
     */
    public EnablePlayTask(boolean enabled,int channel,int index){
        this.enabled = enabled;
        this.channel = channel;
        this.index = index;
        this.type = VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_ENABLE_PLAY.value();
    }

    public int getIndex() {
        return index;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
