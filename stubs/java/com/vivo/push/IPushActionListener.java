// Stand-in for vivo push's action listener: the state of a request (0 is success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
