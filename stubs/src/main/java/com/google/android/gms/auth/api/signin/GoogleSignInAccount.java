// Stand-in for Google Sign-In's account (Play services): the account signed in on the device.
package com.google.android.gms.auth.api.signin;

/**
 * Holds no email, name or id token, unlike the library's account.
 */
public class GoogleSignInAccount {

    GoogleSignInAccount() {
    }
}
