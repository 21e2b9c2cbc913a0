// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. There is no Alipay app or server
// here, so every payment ends unpaid: the answer is the SDK's "user cancelled" (6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Runs on the caller's worker thread, as the SDK requires; the order is never paid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Ignores orderInfo and showLoading and answers at once, with no payment screen.
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "user cancelled: no Alipay here");
        return answer;
    }
}
