// Stand-in for Google Play services base (com.google.android.gms.common), as far as the cast code needs it, see README.
package com.google.android.gms.common;

import android.content.Context;

/** Reports the services as present, so the cast stand-in can be used. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return context == null ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}
