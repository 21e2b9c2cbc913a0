/*
 * Gathers the constants and enums that the voice engine's callers share: control-parameter keys,
 * upload request ids, result codes, async interface types, load-task results, device status and
 * type, recording status, and the play mode for effect files. Most enums pair each constant with
 * an int. The enums that have compareValue map an incoming int back by a linear scan of values(),
 * falling back to an UNKNOWN constant for any value not listed. DEVICE_TYPE maps ints to short
 * labels instead.
 */
package com.zallarix.audio.manager;

/**
 * 语音引擎的类型定义：返回码、参数键、上报 rid、设备与任务的枚举
 */
public class VoiceTypesDef {

    /**
     * SetCtrlParam / GetCtrlParam 的参数键。10002 到 10005 已被 AudioClient 用作内部键。
     */
    public static final int API_PARAM_CONTROL = 10001;
    /**
     * Numbering skips 10002 to 10005, the range reserved above; a new key must avoid it too.
     */
    public static final int API_PARAM_ENABLE_FEED_BACK = 10006;
    public static final int API_PARAM_BUILD_VERSION = 10007;
    public static final int API_PARAM_AUDIO_DEVICE = 10008;
    public static final int API_PARAM_OUTPUT_DEV_NUM = 10009;
    public static final int API_PARAM_OUTPUT_DEV_DESC = 10010;

    /**
     * 反馈上报请求的 rid，结果按 rid 存入并回调 RequestStatus。
     */
    public static final int API_UPLOAD_RID_AUTH = 1001;
    /**
     * Values run 1001 to 1006; each must stay distinct so results keyed by rid do not collide.
     */
    public static final int API_UPLOAD_RID_ECHO = 1002;
    public static final int API_UPLOAD_RID_EXTRA = 1003;
    public static final int API_UPLOAD_RID_SCORE = 1004;
    public static final int API_UPLOAD_RID_SDKCONTROL = 1005;
    public static final int API_UPLOAD_RID_ABNOR = 1006;

    /**
     * A plain int, so raw return codes can be compared without the enum;
     * VOICE_API_RES.API_RES_PARAM_INVALID takes its value from here, so both are always -2.
     */
    public static final int API_RES_PARAM_INVALID = -2;

    /**
     * 接口返回码，0 为成功。
     */
    public enum VOICE_API_RES {
        /**
         * Success is 0 and each error is a distinct negative value from -1 to -11. This enum has
         * no int-to-constant lookup, so callers compare getValue() themselves.
         */
        API_RES_OK(0),
        API_RES_FUN_INVALID(-1),
        API_RES_PARAM_INVALID(VoiceTypesDef.API_RES_PARAM_INVALID),
        API_RES_CALL_UNSTART(-3),
        API_RES_OTHER_ERR(-4),
        API_RES_LOG_DIR_INVALID(-5),
        API_RES_LOAD_AUDIO_DRIVE(-6),
        API_RES_ENGINE_INIT_ALREADY(-7),
        API_RES_ENGINE_UNINIT(-8),
        API_RES_AUDIO_TASK_EXISTED(-9),
        API_RES_RECORD_DIR_NULL(-10),
        API_RES_DOWNLOAD_DIR_NULL(-11);

        private final int value;

        VOICE_API_RES(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 异步接口类型，值即 tag 6 中的 "type"。
     */
    public enum VOICE_INTERFACE_TYPE {
        VOICE_START_CALL(0),
        VOICE_STOP_CALL(1),
        VOICE_INIT(2),
        VOICE_RELEASE(3),
        VOICE_PAUSE(4),
        VOICE_RESUME(5),
        VOICE_ENABLE_MIC(6),
        VOICE_ENABLE_PLAY(7),
        VOICE_ADJUST_MIC_VOL(8),
        VOICE_ADJUST_PLAY_VOL(9),
        /**
         * compareValue returns VOICE_UNKNOWN both for -1 and for any unlisted value, such as 10.
         */
        VOICE_UNKNOWN(-1);

        private final int value;

        VOICE_INTERFACE_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Scans values() in declaration order and returns the first match; for example 6 gives
         * VOICE_ENABLE_MIC and 42 gives VOICE_UNKNOWN. Each call makes a fresh copy of the values
         * array.
         */
        public static VOICE_INTERFACE_TYPE compareValue(int value) {
            for (VOICE_INTERFACE_TYPE type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return VOICE_UNKNOWN;
        }
    }

    /**
     * 下载/上传任务结果码。
     */
    public enum LOADTASK_ERROR_CODE {
        LOADTASK_OK(0),
        LOADTASK_HTTP_REPLYCODE(1),
        LOADTASK_OTHER(2);

        private final int value;

        LOADTASK_ERROR_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 设备状态：前七个由引擎上报，后三个是 Java 侧的外设事件。
     */
    public enum DEVICE_STATUS {
        DEVICE_OK(0),
        DEVICE_PLAY(1),
        DEVICE_CAPTURE(2),
        DEVICE_PLAY_AND_CAPTURE(3),
        DEVICE_NO_PLAYER(4),
        DEVICE_NO_MIC(5),
        DEVICE_UNPERMISSION(6),
        /**
         * Values 7 to 9 follow the engine's 0 to 6, so one int range covers both sources and
         * compareValue maps either.
         */
        DEVICE_PLUG_IN(7),
        DEVICE_PLUG_OUT(8),
        DEVICE_USE_IN(9),
        DEVICE_UNKNOWN(-1);

        private final int value;

        DEVICE_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DEVICE_STATUS compareValue(int value) {
            for (DEVICE_STATUS status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return DEVICE_UNKNOWN;
        }
    }

    /**
     * 设备类型，0 留给内置设备（StopCall 上报的外设类型）。
     */
    public enum DEVICE_TYPE {
        /**
         * Numbering starts at 1 and no constant has value 0, so compareStringName(0) returns
         * "unknown".
         */
        DEVICE_BUILTIN_RECEIVER(1, "receiver"),
        DEVICE_BUILTIN_SPEAKER(2, "speaker"),
        DEVICE_HEADSET(3, "headset"),
        DEVICE_BLUETOOTH_HFP(4, "bluetooth"),
        DEVICE_BUILTIN_MICROPHONE(5, "microphone");

        private final int value;
        private final String label;

        DEVICE_TYPE(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }

        /**
         * 播放设备的类型名，未知类型为 "unknown"。
         */
        public static String compareStringName(int value) {
            // Linear scan; for example 3 gives "headset" and 9 gives "unknown".
            for (DEVICE_TYPE type : values()) {
                if (type.value == value) {
                    return type.label;
                }
            }
            return "unknown";
        }

        /**
         * 录音设备的类型名：耳机、蓝牙用自身的麦克风，其余为内置麦克风。
         */
        public static String compareStringNameForMic(int value) {
            // Only headset (3) and bluetooth (4) keep their own label. Any other value, including
            // receiver 1, speaker 2 or an unknown 99, gives "microphone".
            if (value == DEVICE_HEADSET.value || value == DEVICE_BLUETOOTH_HFP.value) {
                return compareStringName(value);
            }
            return DEVICE_BUILTIN_MICROPHONE.label;
        }
    }

    /**
     * 歌曲引擎的录音状态。
     */
    public enum VOICE_RECORD_STATUS {
        VOICE_RECORD_START(0),
        VOICE_RECORD_PAUSE(1),
        VOICE_RECORD_STOP(2),
        VOICE_RECORD_UNKNOWN(-1);

        private final int value;

        VOICE_RECORD_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Same scan as the other compareValue methods: 2 gives VOICE_RECORD_STOP, and any unlisted
         * value gives VOICE_RECORD_UNKNOWN.
         */
        public static VOICE_RECORD_STATUS compareValue(int value) {
            for (VOICE_RECORD_STATUS status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return VOICE_RECORD_UNKNOWN;
        }
    }

    /**
     * 音效文件的播放模式：只在本地播放，或混入通话发给对端。
     */
    public enum AUDIO_PLAY_MODE {
        AUDIO_PLAY_LOCAL(0),
        AUDIO_PLAY_MIX(1);

        private final int value;

        AUDIO_PLAY_MODE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * 播放音效文件的参数，由调用方逐项填写。
     */
    public static class AudioFileState {
        /**
         * mode starts as local play; the ints start at 0 and checkCode at null until the caller
         * fills them.
         */
        public AUDIO_PLAY_MODE mode = AUDIO_PLAY_MODE.AUDIO_PLAY_LOCAL;
        public int aid;
        public int loop;
        public int timePos;
        public String checkCode;
    }
}
