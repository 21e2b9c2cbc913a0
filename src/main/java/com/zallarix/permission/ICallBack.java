/*
 * PermissionManager calls exactly one of these for each name in a request, chosen by that
 * permission's granted flag and then its rationale flag.
 */
package com.zallarix.permission;

/**
 * One answer for each permission asked through PermissionManager.RequestPermission.
 */
public interface ICallBack {
    void PermissionGranted(String permission);

    void PermissionDenied(String permission);

    /** Denied with "don't ask again": the system will not show the request any more. */
    void PermissionDeniedAndDotAsk(String permission);
}
