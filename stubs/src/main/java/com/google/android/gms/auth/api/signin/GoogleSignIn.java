// Stand-in for Google Sign-In (Play services): the account signed in on this device, which a run
// or test sets with signIn; signing out through a client forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {

    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /**
     * The options are ignored, so every client is alike.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** A Google account signs in on the device (outside the app). */
    public static void signIn() {
        lastSignedInAccount = new GoogleSignInAccount();
    }
}
