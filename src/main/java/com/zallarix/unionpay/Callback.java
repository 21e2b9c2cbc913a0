/*
 * Single callback for reporting a payment's integer result code and message.
 */
package com.zallarix.unionpay;

public interface Callback {

    void payResult(int ret, String msg);
}
