/*
 * Base of every push channel in the chain. handleInChain is the entry the chain calls: it asks
 * isSupported, then either registers through handlePush or hands control back to the chain for the
 * next handler. getTags affects only a flag shared by all handlers, because every branch of
 * handlePush ends in registerPush.
 */
package com.zallarix.pushservice.sdk.handler;

import android.app.Activity;
import android.content.Context;

import com.zallarix.pushservice.sdk.log.PushLog;

abstract class PushHandler {

    /**
     * Static, so it is shared by all handlers in the process. It is set the first time a handler
     * with tags runs with an Activity context, and nothing here resets it.
     */
    private static boolean activityHandled = false;

    abstract boolean isSupported();

    abstract void registerPush(Context context, PushParam pushParam);

    public abstract String getName();

    abstract String[] getTags();

    /**
     * Each branch makes exactly one registerPush call; tags and the context type only decide
     * whether activityHandled is set first. Every handler shown returns null tags, so the first
     * branch is taken.
     */
    private void handlePush(PushParam pushParam) {
        PushLog.info("PushChain, {" + getName() + "} handle push inside.");
        String[] tags = getTags();
        Context context = pushParam.getContext();
        if (tags == null || tags.length == 0) {
            registerPush(context, pushParam);
        }
        else {
            if (activityHandled) {
                registerPush(context, pushParam);
                return;
            }
            if (context instanceof Activity) {
                activityHandled = true;
                registerPush(context, pushParam);
            }
            else {
                registerPush(context, pushParam);
            }
        }

    }

    /**
     * A supported handler ends the walk, because handlePush never calls proceed. Later handlers
     * are not tried, even if registration fails afterwards.
     */
    void handleInChain(HandlerChain chain, PushParam pushParam) {
        if (isSupported()) {
            handlePush(pushParam);
        }
        else {
            chain.proceed(pushParam);
        }
    }

    /**
     * HandlerChain's toString prints each handler through this method, so the list shows handler
     * names.
     */
    @Override
    public String toString() {
        return getName();
    }
}
