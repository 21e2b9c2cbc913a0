/*
 * Runs voice tasks one at a time on a single background thread. Producers enqueue into a
 * concurrent queue and wake the worker through a shared lock, and the worker polls each task and
 * hands it to the listener's onTask. Tasks added before start stay queued until the worker runs.
 * release clears the running flag and wakes the worker so that its loop can end.
 */
package app.voice;

import app.util.Logger2;
import app.voice.task.VoiceTask;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 任务队列
 **/
public class TaskQueue implements Runnable {
    private ConcurrentLinkedQueue<VoiceTask> tasks = null;
    private volatile boolean running = false;
    private volatile boolean started = false;
    /**
     * Used only for wait and notify between producers and the worker; the concurrent queue handles
     * access to the tasks themselves.
     */
    private final Object lock = new Object();
    private TaskQueueListener listener = null;
    public interface TaskQueueListener {
        void onTask(VoiceTask task);

        void printLog(String msg);
    }
    public TaskQueue() {
        tasks = new ConcurrentLinkedQueue();
    }

    private void dispatchLog(String msg) {
        if (null != listener && null != msg) {
            listener.printLog(msg);
        }
    }

    private VoiceTask pollTask() {
        if (tasks == null) {
            tasks = new ConcurrentLinkedQueue();
        }
        // poll would also return null on an empty queue, so either way null means there is nothing
        // to run.
        if (tasks.isEmpty()) {
            return null;
        }
        return tasks.poll();
    }

    public void addTask(VoiceTask task) {
        if (tasks == null) {
            tasks = new ConcurrentLinkedQueue();
        }
        tasks.add(task);
        Logger2.debug("VoiceTaskQueue", "VoiceTaskQueue addTask task id：" + task.getType());
        // The task is added before this lock is taken. If the worker has just seen an empty queue
        // under the lock, this notify waits until the worker is in wait, so the wake-up is not
        // lost.
        synchronized (lock) {
            lock.notify();
        }
    }

    public void start() {
        // A second start while a worker is live only logs and returns, so there is never more than
        // one worker from this path.
        if (started) {
            Logger2.error("VoiceTaskQueue", "VoiceTaskQueue is init, do not repeat init");
            return;
        }
        this.started = true;
        this.running = true;
        new Thread(this).start();
        Logger2.debug("VoiceTaskQueue", "VoiceTaskQueue init");
    }

    public void release() {
        // The worker finishes any task in progress and may run one more that it had already passed
        // the wait for. The rest of the queue stays untouched.
        this.running = false;
        synchronized (lock) {
            lock.notify();
        }
        Logger2.debug("VoiceTaskQueue", "VoiceTaskQueue release");
    }

    public void setListener(TaskQueueListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void run() {
        VoiceTask task = null;
        while (running) {
            try {
                if (tasks == null) {
                    tasks = new ConcurrentLinkedQueue<>();
                }
                synchronized (lock) {
                    // Checking emptiness and running while holding the lock matches addTask and
                    // release notifying while holding it, which closes the gap between the check
                    // and the wait.
                    if (tasks.isEmpty() && running) {
                        lock.wait();
                    }
                }
                // After a wake-up from release the queue may be empty. continue goes back to the
                // loop condition, which then ends the loop.
                if (tasks.isEmpty()) {
                    continue;
                }
                task = pollTask();
                if (task == null) {
                    dispatchLog("ERROR VoiceTaskQueue task ==  null");
                    continue;
                }
                Logger2.debug("VoiceTaskQueue", "VoiceTaskQueue poll task id：" + task.getType());
                // onTask runs on this worker thread, so a slow engine call delays every task
                // queued behind it.
                if (listener != null) {
                    listener.onTask(task);
                }
            } catch (Exception e) {
                // Exceptions are caught inside each pass of the loop, so one failing task does not
                // end the worker.
                e.printStackTrace();
            }
        }
        // Cleared so that start can launch a new thread afterwards.
        started = false;
        Logger2.debug("VoiceTaskQueue", "VoiceTaskQueue thread over");
    }
}
