/*
 * Calls the provider by reflection, so the code compiles and loads without that class. Each call
 * starts its own thread named DyAIDClient, and the callback runs on that thread, not the caller's.
 */
package com.zallarix.dyanonymousidsdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Looks up the device's OAID (the anonymous device id of the system's id provider) off the
 * caller's thread and answers once. Without a provider on the device it answers onFailed.
 */
public class DyAIDClient {
    private static final String PROVIDER = "com.android.id.impl.IdProviderImpl";

    public static void getAsync(final Context context, final IDyAIDCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String oaid;
                // Any failure, such as a missing class or method, a constructor error or an
                // invocation error, goes to onFailed and returns, so only one callback fires.
                try {
                    Class<?> provider = Class.forName(PROVIDER);
                    oaid = (String) provider.getMethod("getOAID", Context.class)
                            .invoke(provider.getDeclaredConstructor().newInstance(), context.getApplicationContext());
                } catch (Exception e) {
                    callBack.onFailed(e);
                    return;
                }
                // A null or empty id also counts as a failure.
                if (TextUtils.isEmpty(oaid)) {
                    callBack.onFailed(new IllegalStateException("the id provider gave no OAID"));
                } else {
                    callBack.onSuccess(oaid);
                }
            }
        }, "DyAIDClient").start();
    }
}
