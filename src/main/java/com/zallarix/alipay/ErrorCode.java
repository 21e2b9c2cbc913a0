/*
 * Payment codes equal the SDK resultStatus numbers, while 1 and 2 are local codes for empty
 * parameters and an unknown status.
 */
package com.zallarix.alipay;

public class ErrorCode {
    static public int Succeed = 9000;
    static public int Error_InProgress = 8000;
    static public int Error_Cancel = 6001;
    static public int Error_PayFailed = 4000;
    static public int Error_RepeatReq = 5000;
    static public int Error_ConnectFailed = 6002;
    static public int Error_Unknown = 2;

    static public int Error_ParamIsEmpty = 1;
}
