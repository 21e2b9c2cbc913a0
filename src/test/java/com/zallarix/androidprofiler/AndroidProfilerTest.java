/*
 * Checks that after TakeSample each AndroidProfiler getter returns the matching Debug.MemoryInfo
 * summary stat in whole megabytes, comparing against a sample the test reads itself.
 */
package com.zallarix.androidprofiler;

import static org.junit.Assert.assertEquals;

import android.os.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidProfilerTest {
    private static int megabytes(Debug.MemoryInfo info, String key) {
        // The summary stats are strings of kilobytes; integer division by 1024 drops the
        // remainder, so "3000" gives 2.
        return Integer.parseInt(info.getMemoryStat(key)) / 1024;
    }

    @Test
    public void gettersReportTheLastSampleInMegabytes() {
        // The getters report the sample taken here, not a reading made when they are called.
        AndroidProfiler.TakeSample();
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);

        assertEquals(megabytes(info, "summary.total-pss"), AndroidProfiler.GetTotalPSS());
        assertEquals(megabytes(info, "summary.java-heap"), AndroidProfiler.GetJavaHeap());
        assertEquals(megabytes(info, "summary.native-heap"), AndroidProfiler.GetNativeHeap());
        assertEquals(megabytes(info, "summary.code"), AndroidProfiler.GetCode());
        assertEquals(megabytes(info, "summary.stack"), AndroidProfiler.GetStack());
        assertEquals(megabytes(info, "summary.graphics"), AndroidProfiler.GetGraphics());
        assertEquals(megabytes(info, "summary.private-other"), AndroidProfiler.GetPrivateOther());
        assertEquals(megabytes(info, "summary.system"), AndroidProfiler.GetSystem());
        assertEquals(megabytes(info, "summary.total-swap"), AndroidProfiler.GetTotalSwap());
    }
}
