/*
 * Both arguments use the same codes, so a listener can compare them to see what changed.
 */
package com.zallarix.uploaddata.upload.misc;

/**
 * Told by NetWorkStateMgr of the network type (-2 unknown, -1 none, 0 Wi-Fi, 1 mobile,
 * 2 ethernet) before and after each change.
 */
public interface NetStateListener {
    void onNetChanged(int oldNet, int newNet);
}
