// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth): a plain stand-in that signs in one local account, see README.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

/** Hands out the access token that GoogleAccountCredential puts on each request. */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** A bearer token for the signed-in local account; other accounts get none. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException("Not signed in: " + accountName);
        }
        return "local." + Integer.toHexString((accountName + " " + scope).hashCode());
    }

    /** Tokens of the stand-in never expire, so there is nothing to clear. */
    public static void clearToken(Context context, String token) {
    }
}
