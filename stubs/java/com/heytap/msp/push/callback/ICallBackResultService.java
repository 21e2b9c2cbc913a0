// Stand-in for OPPO push's registration callback: the response code (0 is success) and the id.
package com.heytap.msp.push.callback;

/**
 * Has only onRegister; the SDK's interface also declares onUnRegister, onGetPushStatus and other
 * callbacks.
 */
public interface ICallBackResultService {
    void onRegister(int responseCode, String registerId);
}
