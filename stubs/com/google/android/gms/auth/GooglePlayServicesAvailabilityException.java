// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth): a plain stand-in that signs in one local account, see README.
package com.google.android.gms.auth;

import android.content.Intent;

/** Play services are missing or out of date; never thrown by the stand-in, which needs none. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
