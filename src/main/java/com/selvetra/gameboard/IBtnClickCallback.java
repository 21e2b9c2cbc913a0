/*
 * Receives bottom-button clicks and the page's last reported data on close.
 */
package com.selvetra.gameboard;

public interface IBtnClickCallback {
    void LeftBtnClick();
    void RightBtnClick();
    void OnJsCallback(String jsObj);
}
