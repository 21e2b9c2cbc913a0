package com.zallarix.utils.permissions;

/**
 * The three arrays share indices: entry i of each refers to permissions[i].
 */
public interface PermissionsCallback {
    /**
     *
     * @param grantResultsBoolean true -> 权限被赋予 false -> 权限未被赋予
     * @param shouldShowRequestPermissionRationaleBoolean true -> 需要给用户一些授权原因 false -> 不需要
     */
    void onRequestPermissionsResult(String[] permissions, boolean[] grantResultsBoolean,
        boolean[] shouldShowRequestPermissionRationaleBoolean);
}
