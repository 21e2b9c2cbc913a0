/*
 * Base task whose int type, set by the subclass constructors, tells the worker which engine call
 * to make.
 */
package app.voice.task;

/**
 * 任务
 **/
public class VoiceTask {
    protected int type = 0;
    public int getType(){
        return type;
    }

}
