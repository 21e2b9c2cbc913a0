// Stand-in for HMS Core's ApiException (a failed HMS call).
package com.huawei.hms.common;

/**
 * Holds only a message; the HMS class is built from a Status and offers getStatusCode.
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
