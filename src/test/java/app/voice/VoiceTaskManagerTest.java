/*
 * Checks that the shared voice task manager runs queued engine calls in the order they were made,
 * all on one worker thread that is not the caller's. It does this by giving the manager an engine
 * that records each call and the thread the call came on.
 */
package app.voice;

import static com.zallarix.audio.manager.Events.await;
import static com.zallarix.audio.manager.Events.event;
import static com.zallarix.audio.manager.Events.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zallarix.audio.manager.VoiceEngineCallParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VoiceTaskManagerTest {
    /**
     * Copy-on-write lists, because the worker thread adds to them while the test thread reads
     * them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Releases the singleton's queue so its worker does not carry over into the next test.
        VoiceTaskManager.getInstance().releaseQueue();
    }

    @Test
    public void queuedTasksRunInOrderOnTheWorkerThread() {
        VoiceEngineDelegate recorded = recorder(VoiceEngineDelegate.class, events);
        VoiceTaskManager tasks = VoiceTaskManager.getInstance();
        // The proxy notes the calling thread and then forwards the call to the recorder.
        tasks.setEngine((VoiceEngineDelegate) Proxy.newProxyInstance(
                VoiceEngineDelegate.class.getClassLoader(), new Class<?>[]{VoiceEngineDelegate.class}, (p, m, a) -> {
                    threads.add(Thread.currentThread());
                    return m.invoke(recorded, a);
                }));
        tasks.startQueue();
        VoiceEngineCallParam param = new VoiceEngineCallParam();
        tasks.enablePlay(true, 3, 9);
        tasks.startCall(param);
        tasks.adjustPlayVolume(0.5f, 3, 9);
        tasks.stopCall(2);
        // Blocks until the last task's event arrives, so the checks below see all four calls.
        await(events, "VoiceStopCallTask");

        assertEquals(Arrays.asList(event("VoiceEnablePlayTask", true, 3, 9), event("VoiceStartCallTask", param),
                event("VoiceAdjustPlayVol", 0.5f, 3, 9), event("VoiceStopCallTask", 2)), events);
        assertEquals(1, threads.stream().distinct().count());
        assertFalse(threads.contains(Thread.currentThread()));
    }
}
