/*
 * Copies three entries out of the raw result map; a null map or a missing key leaves the matching
 * field null.
 */
package com.zallarix.alipay;

import java.util.Map;

/**
 * The answer of PayTask.payV2: its resultStatus, result and memo.
 */
class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Keys are exact, case-sensitive strings, and any other entries in the map are ignored.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    String getResultStatus() {
        return resultStatus;
    }

    String getResult() {
        return result;
    }

    String getMemo() {
        return memo;
    }
}
