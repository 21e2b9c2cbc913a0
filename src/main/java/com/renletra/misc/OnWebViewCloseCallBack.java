/*
 * A single-method callback stored in SdkManager and dropped by its reset.
 */
package com.renletra.misc;

/** Told when the board's web view closes. */
public interface OnWebViewCloseCallBack {
    void callBack();
}
