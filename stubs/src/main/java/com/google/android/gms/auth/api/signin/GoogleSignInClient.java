// Stand-in for Google Sign-In's client (Play services): signing out forgets the device's account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        // The task is finished at once; the library's sign-out completes later.
        return new Task<>(true, null);
    }
}
