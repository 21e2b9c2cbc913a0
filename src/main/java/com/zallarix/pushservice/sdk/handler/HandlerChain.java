/*
 * Runs a list of PushHandlers in order until one accepts the push. proceed passes the chain itself
 * to the next handler. An unsupported handler calls proceed again, so the walk advances one index
 * per unsupported handler and stops at the first supported one.
 */
package com.zallarix.pushservice.sdk.handler;

import com.zallarix.pushservice.sdk.log.PushLog;

import java.util.ArrayList;
import java.util.List;

public class HandlerChain {

    /**
     * Index of the next handler to try. It only increases, until restart sets it back to zero.
     */
    private int index = 0;
    private List<PushHandler> mHandlers = new ArrayList<>();

    HandlerChain(List<PushHandler> handlers) {
        // A null list gives an empty chain; the first proceed on it only logs a warning.
        if (handlers != null)
            mHandlers.addAll(handlers);
        StringBuilder sb = new StringBuilder();
        for (PushHandler handler: mHandlers) {
            sb.append(", ").append(handler.getName());
        }
        PushLog.info("PushChain, create handler chain, [" + sb.toString() + "]");
    }

    /**
     * Example with [xiaomi, hms, custom] where only custom is supported. The index goes 0, 1, 2,
     * and ends at 3 after custom registers. Any call made once the index is past the end only
     * warns.
     */
    void proceed(PushParam pushParam) {
        if (index >= mHandlers.size()) {
            PushLog.warn("PushChain, no handler to handle push.");
            return;
        }
        PushHandler handler = mHandlers.get(index);
        index++;
        handler.handleInChain(this, pushParam);
    }

    /**
     * Starts again from the first handler, so each initPush retries the whole list.
     */
    void restart(PushParam pushParam) {
        index = 0;
        proceed(pushParam);

    }

    @Override
    public String toString() {
        return "HandlerChain{" +
                "mHandlers=" + mHandlers +
                '}';
    }
}
