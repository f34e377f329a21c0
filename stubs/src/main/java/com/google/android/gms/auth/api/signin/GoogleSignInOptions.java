// Stand-in for Google Sign-In's options (Play services): what the app asks for when signing in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static class Builder {

        public Builder requestEmail() {
            return this;
        }

        /**
         * The client id is ignored; the options built hold nothing.
         */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
