/*
 * Holds one of two call parameter forms, with useParam2 telling the worker which one to read.
 * startCall and startCall2 each fill only their own slot.
 */
package app.voice.task;

import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineCallParam2;
import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 开启语音通话
 **/
public class StartCallTask extends VoiceTask {
    private VoiceEngineCallParam param = null;
    private VoiceEngineCallParam2 param2 = null;
    /**
     * The flag, not which slot is non-null, decides which start call is made. A null selected
     * param makes the worker skip the start.
     */
    private boolean useParam2 = false;
    public StartCallTask(VoiceEngineCallParam param,VoiceEngineCallParam2 param2,boolean useParam2){
        super();
        this.param = param;
        this.param2 = param2;
        this.useParam2 = useParam2;
        type = VoiceTypesDef.VOICE_INTERFACE_TYPE.VOICE_START_CALL.value();
    }

    public VoiceEngineCallParam getParam() {
        return param;
    }

    public VoiceEngineCallParam2 getParam2() {
        return param2;
    }

    public boolean isUseParam2() {
        return useParam2;
    }
}
