/*
 * Test helpers for the manager tests. recorder builds a dynamic proxy that appends each interface
 * call to a list as a string made by event. await polls that list while running the Robolectric
 * main looper, so callbacks posted to the main thread are delivered while the test waits.
 */
package com.zallarix.audio.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** Records the calls on a callback interface (what C#'s AndroidJavaProxy receives) as Name[args]. */
public final class Events {
    private Events() {
    }

    public static <T> T recorder(Class<T> type, List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            // Object methods are answered here and never recorded: equals by identity, hashCode by
            // identity hash, toString with the interface name.
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0]
                        : m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getName();
            }
            events.add(event(m.getName(), args == null ? new Object[0] : args));
            // int-returning methods get 0, since a null could not be unboxed to the primitive
            // return type.
            return m.getReturnType() == int.class ? (Object) 0 : null;
        }));
    }

    public static String event(String name, Object... args) {
        // deepToString also renders nested arrays, so event("RecordCall", 0, new byte[]{1}) gives
        // RecordCall[0, [1]].
        return name + Arrays.deepToString(args);
    }

    /** Waits up to 5 s (running the main looper) for an event that starts with prefix. */
    public static String await(List<String> events, String prefix) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            // Runs the posted main-thread work between scans; the 10 ms sleep gives other threads
            // time to add events.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }
}
