/*
 * Checks that MyTools reports each parameter change and a refused init back to Unity as PubSFGO
 * messages, in the order of the calls.
 */
package com.zallarix.safemodule;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyToolsTest {
    @Test
    public void theNativeModuleRefusesInitWithTheParametersItWasGiven() {
        UnityPlayerActivity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.messages.clear();
        // Each SetParm sends "parm N=value" through OnLogCallback before any init happens.
        MyTools.GetInstance().SetParm(3, true);
        MyTools.GetInstance().SetParm(5, false);

        // With no module service present, init returns -1 and reports it as "-1:" followed by the
        // reason.
        int code = MyTools.InitModule(host, "app", "key", "channel", "game", "gamekey", "user", "server", 3, 3, 30, 0);

        assertEquals(-1, code);
        assertEquals("[PubSFGO.OnLogCallback(parm 3=true), PubSFGO.OnLogCallback(parm 5=false), "
                + "PubSFGO.OnInitCallback(-1:init refused: no safe module service here)]", UnityPlayer.messages.toString());

        UnityPlayer.messages.clear();
        // After RemoveParm, no log message is sent, only the refused init. GetVersion also gives
        // -1.
        MyTools.GetInstance().RemoveParm(3, true);
        MyTools.InitModule(host, "app", "key", "channel", "game", "gamekey", "user", "server", 3, 3, 30, 0);
        assertEquals("[PubSFGO.OnInitCallback(-1:init refused: no safe module service here)]", UnityPlayer.messages.toString());
        assertEquals(-1, MyTools.GetVersion());
    }
}
