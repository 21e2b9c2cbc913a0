/*
 * Puts a text file where a native library is expected, passes its path and zhanmeng to
 * AudioClient.loadLibraryByDir, then calls printLog; the test passes only if neither call throws.
 */
package com.zallarix.audio.audioclient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioClientTest {
    @Test
    public void aGivenLibraryThatFailsToLinkFallsBackToThePackagedOne() throws Exception {
        File lib = new File(RuntimeEnvironment.getApplication().getFilesDir(), "other/libdymediaengine.so");
        // mkdirs creates the other directory so Files.write has a parent to write into.
        lib.getParentFile().mkdirs();
        Files.write(lib.toPath(), "not a library".getBytes(StandardCharsets.UTF_8));
        AudioClient client = new AudioClient(RuntimeEnvironment.getApplication());
        client.loadLibraryByDir(lib.getPath(), "zhanmeng");
        // The packaged library is linked: its native calls answer.
        client.printLog("after fallback");
    }
}
