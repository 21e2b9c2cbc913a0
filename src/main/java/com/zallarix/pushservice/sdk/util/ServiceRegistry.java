/*
 * Static, mutable and shared by the whole process; an empty servicePackage makes IntentHandlerTask
 * start this package's own service.
 */
package com.zallarix.pushservice.sdk.util;

import java.util.List;

/**
 * The services of this package (loaded once by PushServiceInvoker) and the package whose push
 * service answered the start signal.
 */
public class ServiceRegistry {
    public static List<String> serviceNames;
    public static String servicePackage;
}
