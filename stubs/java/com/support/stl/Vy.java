// Stand-in for the outside anti-tamper SDK com.support.stl.Vy (its obfuscated names kept as the
// project calls them). No integrity check can be performed here, so it always refuses: it logs
// that the check was not performed and reports a failure result, never a pass.
package com.support.stl;

import android.content.Context;

public class Vy {
    private static final int NOT_VERIFIED = -1;

    public interface ICRs {
        void res(int result, String msg);

        void l(String msg);
    }

    public static void O0o(Context context, ICRs callback) {
        callback.l("integrity check not performed: no anti-tamper service here");
        callback.res(NOT_VERIFIED, "not verified");
    }
}
