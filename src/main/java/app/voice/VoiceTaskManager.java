/*
 * Gives the app one shared entry point for voice-engine requests. Each public request becomes a
 * task object queued on a TaskQueue. Later, on the queue's worker thread, onTask unpacks the task
 * and calls the matching VoiceEngineDelegate method, so requests reach the engine in the order
 * they were queued. setEngine must be called and startQueue run before queued tasks can reach the
 * engine.
 */
package app.voice;

import app.util.Logger2;
import app.voice.task.AdjustMicVolumeTask;
import app.voice.task.AdjustPlayVolumeTask;
import app.voice.task.EnableMicTask;
import app.voice.task.EnablePlayTask;
import app.voice.task.InitTask;
import app.voice.task.PauseTask;
import app.voice.task.ReleaseTask;
import app.voice.task.ResumeTask;
import app.voice.task.StartCallTask;
import app.voice.task.StopCallTask;
import app.voice.task.VoiceTask;

import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineCallParam2;
import com.zallarix.audio.manager.VoiceEngineConfig;
import com.zallarix.audio.manager.VoiceEngineConfig2;
import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;

/**
 * 语音任务
 **/
public class VoiceTaskManager {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile VoiceTaskManager instance;
    private TaskQueue taskQueue = null;
    /**
     * Target of every dispatched task. It stays null until setEngine is called, and any task
     * handled while it is null is dropped.
     */
    private VoiceEngineDelegate engine = null;

    private VoiceTaskManager() {
        taskQueue = new TaskQueue();
        // queueCallback is a field initializer, which Java runs before the constructor body, so it
        // is already non-null here.
        taskQueue.setListener(queueCallback);
    }

    public static VoiceTaskManager getInstance() {
        if (instance == null) {
            // The lock object is VoiceEngineImpl.class. The second null check inside it stops two
            // threads that both saw null from creating two instances.
            synchronized (VoiceEngineImpl.class) {
                if (instance == null) {
                    instance = new VoiceTaskManager();
                }
            }
        }
        return instance;
    }

    private TaskQueue.TaskQueueListener queueCallback = new TaskQueue.TaskQueueListener() {
        @Override
        public void onTask(VoiceTask task) {
            // The task has already been polled from the queue, so after this log it is lost, not
            // requeued.
            if (engine == null || task == null) {
                Logger2.error("VoiceTaskManager", "voiceTaskCallback error");
                return;
            }
            // Turns the stored int type back into the enum. Each task class sets a distinct type
            // in its constructor, which is what makes the casts below match.
            VoiceTypesDef.VOICE_INTERFACE_TYPE taskType =
                    VoiceTypesDef.VOICE_INTERFACE_TYPE.compareValue(
                            task.getType()
                    );
            switch (taskType) {
                case VOICE_INIT: {
                    InitTask initTask = (InitTask) task;
                    // Only the config that matches useConfig2 is forwarded. If that config is
                    // null, the init does nothing and nothing is logged.
                    if (initTask.isUseConfig2()) {
                        if (initTask.getConfig2() != null) {
                            engine.VoiceInit2Task(initTask.getCallback(), initTask.getConfig2());
                        }
                    } else {

                        if (initTask.getConfig() != null) {
                            engine.VoiceInitTask(initTask.getCallback(), initTask.getConfig());
                        }
                    }
                    break;
                }
                case VOICE_START_CALL: {
                    StartCallTask startTask = (StartCallTask) task;
                    // As with init, the flag chooses the param form, and a null param of that form
                    // skips the call silently.
                    if (startTask.isUseParam2()) {
                        if (startTask.getParam2() != null) {
                            engine.VoiceStartCall2Task(startTask.getParam2());
                        }
                    } else if (startTask.getParam() != null) {
                        engine.VoiceStartCallTask(startTask.getParam());
                    }
                    break;
                }
                case VOICE_STOP_CALL: {
                    // Stop and release are logged at error level, so they appear at every logLevel
                    // up to 5.
                    Logger2.error("VoiceTaskManager", "VoiceStopCallTask");
                    StopCallTask stopTask = (StopCallTask) task;
                    // callId holds the channel that was passed to stopCall.
                    engine.VoiceStopCallTask(stopTask.getCallId());
                    break;
                }
                case VOICE_RELEASE: {
                    Logger2.error("VoiceTaskManager", "VoiceReleaseTask");
                    engine.VoiceReleaseTask();
                    break;
                }
                case VOICE_PAUSE: {
                    engine.VoicePauseTask();
                    break;
                }
                case VOICE_RESUME: {
                    engine.VoiceResumeTask();
                    break;
                }
                case VOICE_ENABLE_MIC: {
                    EnableMicTask enableMicTask = (EnableMicTask) task;
                    engine.VoiceEnableMicTask(enableMicTask.isEnabled(),enableMicTask.getIndex());
                    break;
                }
                case VOICE_ENABLE_PLAY: {
                    EnablePlayTask enablePlayTask = (EnablePlayTask) task;
                    // The argument order matters. The task's index holds the caller's chl and its
                    // channel holds the stream ID, because enablePlay builds the task with the two
                    // swapped; this call swaps them back into the delegate's chl and index.
                    engine.VoiceEnablePlayTask(enablePlayTask.isEnabled(), enablePlayTask.getIndex(), enablePlayTask.getChannel());
                    break;
                }
                case VOICE_ADJUST_MIC_VOL: {
                    AdjustMicVolumeTask micTask = (AdjustMicVolumeTask) task;
                    engine.VoiceAdjustMicVol(micTask.getVolume(), micTask.getIndex());
                    break;
                }
                case VOICE_ADJUST_PLAY_VOL: {
                    AdjustPlayVolumeTask adjustPlayVolumeTask = (AdjustPlayVolumeTask) task;
                    // getIndex is the caller's chl and getStreamId is the stream, matching the
                    // delegate's chl and index.
                    engine.VoiceAdjustPlayVol(adjustPlayVolumeTask.getVolume(), adjustPlayVolumeTask.getIndex(), adjustPlayVolumeTask.getStreamId());
                    break;
                }
                default: {
                    // Reached for a type that has no case above; the task is logged and dropped.
                    Logger2.error("VoiceTaskManager", "Voice interface error");
                    break;
                }
            }
        }

        @Override
        public void printLog(String msg) {
            // Queue log messages are passed on to the engine's printLog and are lost while no
            // engine is set.
            dispatchLog(msg);
        }
    };

    private void dispatchLog(String msg) {
        if (null != engine && null != msg) {
            engine.printLog(msg);
        }
    }

    /**
     * 动态调整 麦克风录音音量
     *
     * @param volume 音量
     * @param chl    通道
     */
    public void adjustMicVolume(float volume, int chl) {
        // Each public request only enqueues. It returns before the engine acts, and no result is
        // reported back to the caller.
        AdjustMicVolumeTask task = new AdjustMicVolumeTask(volume,chl);
        taskQueue.addTask(task);
    }

    /**
     * 动态调整 某流ID 播放音量
     *
     * @param streamId 流ID
     * @param volume   音量
     * @param chl      通道
     */
    public void adjustPlayVolume(float volume,int chl, int streamId) {
        // The task constructor takes streamId first, unlike this method's parameter order.
        AdjustPlayVolumeTask task = new AdjustPlayVolumeTask(streamId,volume,chl);
        taskQueue.addTask(task);
    }

    /**
     * 开启/禁用 麦克风录音
     *
     * @param enable true-开启 false-禁用
     * @param chl    通道
     */
    public void enableMic(boolean enable, int chl) {
        EnableMicTask task = new EnableMicTask(enable,chl);
        taskQueue.addTask(task);
    }

    /**
     * 开启/禁用 某个流ID播放
     *
     * @param enable   true-开启 false-禁用
     * @param streamId 流ID
     */
    public void enablePlay(boolean enable,int chl, int streamId) {
        // Example: enablePlay(true, 1, 7) stores channel 7 and index 1, and the delegate then
        // receives chl 1 and index 7.
        EnablePlayTask task = new EnablePlayTask(enable,streamId,chl);
        taskQueue.addTask(task);
    }

    /**
     * 初始化语音库
     *
     * @param callback 语音库回调
     * @param config   语音库初始化所需参数
     */
    public void initEngine2(VoiceEngineImpl.VoiceEngineCallBack callback, VoiceEngineConfig2 config) {
        // With useConfig2 true and the first slot null, onTask sends this task to VoiceInit2Task.
        InitTask task = new InitTask(null,config,callback,true);
        taskQueue.addTask(task);
    }

    /**
     * 初始化语音库
     *
     * @param callback 语音库回调
     * @param config   语音库初始化所需参数
     */
    public void initEngine(VoiceEngineImpl.VoiceEngineCallBack callback, VoiceEngineConfig config) {
        // With the flag false, onTask reads config and ignores the empty config2 slot.
        InitTask task = new InitTask(config,null,callback,false);
        taskQueue.addTask(task);
    }

    /**
     * 暂停语音库内部服务
     */
    public void pauseEngine() {
        PauseTask task = new PauseTask();
        taskQueue.addTask(task);
    }

    /**
     * 释放语音库资源
     */
    public void releaseEngine() {
        ReleaseTask task = new ReleaseTask();
        // This only queues the engine release. The worker thread keeps running until releaseQueue
        // is called.
        taskQueue.addTask(task);
    }

    /**
     * 恢复语音库内部服务
     */
    public void resumeEngine() {
        ResumeTask task = new ResumeTask();
        taskQueue.addTask(task);
    }

    /**
     * 开启语音通话
     *
     * @param param 开启语音需要的参数
     */
    public void startCall2(VoiceEngineCallParam2 param) {
        // startCall2 and startCall differ only in which param slot they fill and in the flag that
        // tells onTask which slot to read.
        StartCallTask task = new StartCallTask(null,param,true);
        taskQueue.addTask(task);
    }

    /**
     * 开启语音通话
     *
     * @param param 开启语音需要的参数
     */
    public void startCall(VoiceEngineCallParam param) {
        StartCallTask task = new StartCallTask(param,null,false);
        taskQueue.addTask(task);
    }

    /**
     * 停止语音通话
     *
     * @param channel 此语音的通道
     */
    public void stopCall(int channel) {
        // The channel is stored as the task's callId and reaches VoiceStopCallTask unchanged.
        StopCallTask task = new StopCallTask(channel);
        taskQueue.addTask(task);
    }

    public void startQueue(){
        // Starts the worker thread. Calling it again while that worker is live only logs an error.
        taskQueue.start();
    }

    public void releaseQueue(){
        // Stops the worker after its current task. Tasks still queued are kept, and a later
        // startQueue, once the old thread has exited, processes them.
        taskQueue.release();
    }

    public void setEngine(VoiceEngineDelegate engine) {
        // The worker reads this field for each task it dispatches, so a new engine is used for
        // tasks dispatched after the change.
        this.engine = engine;
    }
}
