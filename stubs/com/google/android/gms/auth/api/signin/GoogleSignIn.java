// Stand-in for play-services-auth's GoogleSignIn: Google's sign-in service (Play services on the
// device) is not here. The device counts as signed in with one local Google account, for the Drive
// import (the project's stand-in server plays Google Drive).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    public static final String LOCAL_ACCOUNT = "drive.user@localhost";

    private GoogleSignIn() { }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return new GoogleSignInAccount(LOCAL_ACCOUNT);
    }
}
