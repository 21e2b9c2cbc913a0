// Stand-in for Google Play services' availability check: this device has Play services, so the
// Firebase channel can run (against the Firebase messaging stand-in).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS in this stub, whatever the context. Play services reports missing or
        // outdated services.
        return ConnectionResult.SUCCESS;
    }
}
