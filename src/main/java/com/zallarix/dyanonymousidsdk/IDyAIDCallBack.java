/*
 * Receives one DyAIDClient result on its worker thread: the OAID or the failure.
 */
package com.zallarix.dyanonymousidsdk;

public interface IDyAIDCallBack {
    void onSuccess(String result);

    void onFailed(Exception e);
}
