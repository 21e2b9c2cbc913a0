/*
 * Reuses RequestService's unpacking of a started intent into a broadcast, but aims the broadcast
 * at one receiver class in this package and not at the whole package.
 */
package com.zallarix.pushservice.sdk;

import android.content.ComponentName;
import android.content.Intent;

import com.zallarix.pushservice.sdk.global.RequestService;

/**
 * The application side's end of PushIntentSender.startResponseService: hands the carried broadcast
 * to this package's ApplicationSideReceiver.
 */
public class ResponseService extends RequestService {
    @Override
    protected void target(Intent broadcast) {
        broadcast.setComponent(new ComponentName(this, ApplicationSideReceiver.class));
    }
}
