/*
 * A single-method callback the session keeps in SdkManager until reset clears it.
 */
package com.renletra.misc;

/** A message the page sent over the bridge, with the id its answer goes back under. */
public interface OnWebCallBack {
    void callback(int id, Object data);
}
