/*
 * Exercises VoiceEngineHttpTask against a local JDK HttpServer on a free port. The server answers
 * "/upload" with "0|abc" and every other path with a JSON result, and counts each finished reply
 * in served. Downloads, uploads and feedback posts are started by rid. Completion is detected by
 * calling DownloadAudio again with a URL on a closed port: it returns the EXISTED code once that
 * rid has a listed result. setUp drains any results still queued in the task before each test, so
 * rids from an earlier test cannot satisfy a later one.
 */
package com.zallarix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.zallarix.audio.manager.VoiceTypesDef.VOICE_API_RES;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VoiceEngineHttpTaskTest {
    /**
     * The code DownloadAudio returns when the rid already has a listed result; landed and the
     * concurrency test both poll for it.
     */
    private static final int EXISTED = VOICE_API_RES.API_RES_AUDIO_TASK_EXISTED.getValue();
    /**
     * Results from earlier tests can still be queued in this task, which is why setUp drains it
     * with PollLoadTask.
     */
    private final VoiceEngineHttpTask task = VoiceEngineHttpTask.Instance();
    private final AtomicInteger served = new AtomicInteger();
    /**
     * Form body for every PostFeedback call; its content is never checked.
     */
    private final Map<String, String> form = Collections.singletonMap("paramJson", "{\"a\":1}");
    private String dir;
    private String base;
    private String refused;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the default queue
        // length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Reads the whole request body before replying, so an upload's bytes are taken in
            // before the response goes out.
            exchange.getRequestBody().readAllBytes();
            byte[] out = (exchange.getRequestURI().getPath().equals("/upload") ? "0|abc" : "{\"result\":0}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
            // Counted after close, so served reaching 20 means twenty replies have been fully
            // written.
            served.incrementAndGet();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Binds a free port and closes it when the try block ends, so refused names a port with no
        // listener and requests to it fail to connect.
        try (ServerSocket closed = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            refused = "http://127.0.0.1:" + closed.getLocalPort() + "/none";
        }
        // Empty loop: polls until no queued result is left.
        while (task.PollLoadTask() != null) {
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Waits until rid's result is listed; a call before that only starts a request that is refused. */
    private void landed(int rid) throws InterruptedException {
        // At most 500 checks, 10 ms apart, which is about 5 s before the test fails.
        for (int i = 0; task.DownloadAudio(rid, 0, refused, dir, "none") != EXISTED; i++) {
            if (i == 500) {
                throw new AssertionError("no result for rid " + rid);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Waits until count reaches value, with the same 500 × 10 ms bound as landed.
     */
    private void await(AtomicInteger count, int value) throws InterruptedException {
        for (int i = 0; count.get() < value; i++) {
            if (i == 500) {
                throw new AssertionError(count.get() + " of " + value);
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void eachTransferEndsItsThreadWhenDone() throws Exception {
        // Snapshot of live threads, so only threads created by the transfers below are checked
        // afterwards.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        File message = new File(dir, "m.dya");
        Files.write(message.toPath(), "DYA".getBytes(StandardCharsets.UTF_8));
        // 0 means the request was accepted; the file itself lands asynchronously.
        assertEquals(0, task.DownloadAudio(100, 0, base + "/files/a.dya", dir, "a.dya"));
        landed(100);
        assertEquals(0, task.UploadFiles(101, base + "/upload", null, null, Collections.singletonMap("files", message)));
        landed(101);
        AtomicInteger posted = new AtomicInteger();
        assertEquals(0, task.PostFeedback(102, base + "/feedback", null, form, null, r -> posted.incrementAndGet()));
        await(posted, 1);
        // The body the server sent for the feedback post stays retrievable by its rid after the
        // callback has run.
        assertEquals("{\"result\":0}", task.PollLoadTaskByRid(102).getStr());

        // Threads named "pool-" are named by the default executor thread factory. Each new one
        // must end within 2 s of joining, so a worker left parked after its transfer fails the
        // test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                thread.join(2000);
                assertFalse(thread.getName() + " still alive", thread.isAlive());
            }
        }
    }

    @Test
    public void downloadsLandWhileTheCallerStartsAnother() throws Exception {
        // Five downloads finish first, so rid 204 has a listed result that the checks below can
        // find.
        for (int rid = 200; rid < 205; rid++) {
            assertEquals(0, task.DownloadAudio(rid, 0, base + "/files/a.dya", dir, "a.dya"));
            landed(rid);
        }
        // Reset so that served counts only the twenty downloads started next.
        served.set(0);
        // Twenty downloads with distinct URLs and file names, all in flight at once.
        for (int rid = 210; rid < 230; rid++) {
            assertEquals(0, task.DownloadAudio(rid, 0, base + "/files/b" + rid, dir, "b" + rid));
        }
        // Each call looks through the listed results while the downloads above land.
        long end = System.nanoTime() + 10_000_000_000L;
        boolean all = false;
        while (System.nanoTime() < end) {
            // Each check must still find rid 204 while other results are being added to the list.
            assertEquals(EXISTED, task.DownloadAudio(204, 0, refused, dir, "none"));
            // Once all 20 replies are served, the loop runs another 200 ms so the checks overlap
            // the last results being listed; it otherwise ends after 10 s.
            if (!all && served.get() == 20) {
                all = true;
                end = System.nanoTime() + 200_000_000L;
            }
        }
        // Finally, every one of the twenty must have its own result listed.
        for (int rid = 210; rid < 230; rid++) {
            landed(rid);
        }
    }

    @Test
    public void feedbackPolledByRidWhileResultsArrive() throws Exception {
        AtomicInteger posted = new AtomicInteger();
        // Twenty feedback posts; each callback bumps posted.
        for (int rid = 300; rid < 320; rid++) {
            assertEquals(0, task.PostFeedback(rid, base + "/feedback", null, form, null, r -> posted.incrementAndGet()));
        }
        long end = System.nanoTime() + 10_000_000_000L;
        // Polls an unused rid while results arrive; it must stay null. The loop ends when all 20
        // callbacks have run or after 10 s.
        while (posted.get() < 20 && System.nanoTime() < end) {
            assertNull(task.PollLoadTaskByRid(299));
        }
        int kept = 0;
        for (int rid = 300; rid < 320; rid++) {
            if (task.PollLoadTaskByRid(rid) != null) {
                kept++;
            }
        }
        // Of the twenty posted rids, the test expects exactly ten to still return a result when
        // polled by rid.
        assertEquals(10, kept);
    }
}
