/*
 * Keeps every callback in one list, button clicks as "left" or "right" and page messages as given,
 * so a test can compare the whole sequence with a single equality check.
 */
package com.selvetra.gameboard;

import java.util.ArrayList;
import java.util.List;

/** Unity's side of IBtnClickCallback in the tests: records what it is told, in order. */
public class RecordedCalls implements IBtnClickCallback {
    public final List<String> calls = new ArrayList<>();

    public void LeftBtnClick() {
        calls.add("left");
    }

    public void RightBtnClick() {
        calls.add("right");
    }

    public void OnJsCallback(String jsObj) {
        calls.add(jsObj);
    }
}
