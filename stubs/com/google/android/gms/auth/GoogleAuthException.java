// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth): a plain stand-in that signs in one local account, see README.
package com.google.android.gms.auth;

/** A token could not be had for the account. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
