// Stand-in for Tencent Mars xlog's XLogManager: there is no native log writer here, Log hands each
// line to android.util.Log, so there is nothing to open.
package com.tencent.mars.xlog;

public class XLogManager {
    public static void initXLog(boolean consoleLog, String logDir, String prefix, String pubKey) {
    }
}
