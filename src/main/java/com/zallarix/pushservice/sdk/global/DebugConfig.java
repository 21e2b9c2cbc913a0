/*
 * Keeps the SDK's settings in static fields shared across the process. The group URLs are built
 * once, from the default serverAddress, and setCustomServers is the only place that rebuilds them.
 * The retry delay is changed only through its two synchronized methods, because the worker thread
 * and the paho callback threads both use it.
 */
package com.zallarix.pushservice.sdk.global;

/**
 * Process-wide settings of the push SDK: which servers it talks to, its timeouts and the delay of
 * the next connection retry. The defaults name the production servers; the custom server file
 * (ZallarixPushService) replaces them all.
 */
public class DebugConfig {
    private static final String JOIN_GROUP = "/group/join";
    private static final String QUIT_GROUP = "/group/quit";
    private static final long MIN_RETRY_DELAY = 5000L;
    private static final long MAX_RETRY_DELAY = 5 * 60 * 1000L;

    /** The out-test flag of Init, in the app's process. */
    public static boolean flagOutTest = false;
    /**
     * The service side's copy of the out-test flag, loaded from the saved KEY_FLAG_OUT_TEST: the
     * test server is used instead of the production one.
     */
    public static boolean debugMode = false;
    public static boolean customServerEnabled = true;

    public static String serverAddress = "https://push.pushhost.example";
    public static String testServerAddress = "https://push-test.pushhost.example";
    public static String registerPath = "/device/register";
    /**
     * Assigning serverAddress alone does not change this value or quitGroupPath.
     */
    public static String joinGroupPath = serverAddress + JOIN_GROUP;
    public static String quitGroupPath = serverAddress + QUIT_GROUP;
    public static String mqttServerAddress = "ssl://mqtt.pushhost.example:8883";

    /** Seconds. */
    public static long connectTimeout = 15;
    public static long readTimeout = 15;
    /**
     * Passed to paho's keep-alive setting, which is in seconds.
     */
    public static int keepAliveInterval = 60;

    private static long retryDelay = MIN_RETRY_DELAY;

    public static void setCustomServers(String apiServer, String mqttServer) {
        serverAddress = apiServer;
        // The test address is replaced too, so debug mode also talks to the custom server.
        testServerAddress = apiServer;
        joinGroupPath = apiServer + JOIN_GROUP;
        quitGroupPath = apiServer + QUIT_GROUP;
        mqttServerAddress = mqttServer;
    }

    /** The registration came back from the network: the next failure starts the back-off anew. */
    public static void notifyRecovered() {
        resetRetryDelay();
    }

    public static synchronized void resetRetryDelay() {
        retryDelay = MIN_RETRY_DELAY;
    }

    /** The delay before the next retry, doubled for the one after, up to five minutes. */
    public static synchronized long nextRetryDelay() {
        // Returns the current delay and stores the next one: 5000 returns 5000 and stores 10000;
        // after 160000 the stored value is capped at 300000, and it stays there until a reset.
        long delay = retryDelay;
        retryDelay = Math.min(retryDelay * 2, MAX_RETRY_DELAY);
        return delay;
    }
}
