// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth): a plain stand-in that signs in one local account, see README.
package com.google.android.gms.auth;

import android.content.Intent;

/** A token could not be had, but the user can fix it through the intent. */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
