// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelbase.BaseResp.
package com.tencent.mm.opensdk.modelbase;

/**
 * Lacks the SDK's transaction and openId fields.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
