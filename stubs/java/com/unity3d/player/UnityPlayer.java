// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine's view and its Java bridge).
// It draws nothing: it holds the views the project adds and prints and records each
// UnitySendMessage, which the real engine would hand to a C# object.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Each message sent, as "object.method(message)", in order. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + "(" + msg + ")";
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }

    public void addViewToPlayer(View view, boolean requestFocus) {
        addView(view);
        if (requestFocus) {
            view.requestFocus();
        }
    }

    public void removeViewFromPlayer(View view) {
        removeView(view);
    }
}
