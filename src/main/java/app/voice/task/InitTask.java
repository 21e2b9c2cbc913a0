/*
 * Holds one of two engine configuration forms together with the engine callback. useConfig2 tells
 * the worker which form to read, and both initEngine methods leave the other slot null.
 */
package app.voice.task;

import com.zallarix.audio.manager.VoiceEngineConfig;
import com.zallarix.audio.manager.VoiceEngineConfig2;
import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 初始化语音库任务
 **/
public class InitTask extends VoiceTask {
    private VoiceEngineConfig config = null;
    private VoiceEngineConfig2 config2 = null;
    private VoiceEngineImpl.VoiceEngineCallBack callback = null;
    /**
     * When true, only config2 is used and config is ignored even if it is set. A null selected
     * config makes the worker skip the init.
     */
    private boolean useConfig2 = false;
    public InitTask(VoiceEngineConfig config, VoiceEngineConfig2 config2, VoiceEngineImpl.VoiceEngineCallBack callback,boolean useConfig2){
        super();
        this.config = config;
        this.config2 = config2;
        this.callback = callback;
        this.useConfig2 = useConfig2;
        // Set after super(), so it replaces the base class default of 0.
        type = VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_INIT.value();
    }

    public VoiceEngineImpl.VoiceEngineCallBack getCallback() {
        return callback;
    }

    public VoiceEngineConfig getConfig() {
        return config;
    }

    public boolean isUseConfig2() {
        return useConfig2;
    }

    public VoiceEngineConfig2 getConfig2() {
        return config2;
    }
}
