// Stand-in for play-services-auth's GoogleSignInAccount: Google's sign-in service (Play services on
// the device) is not here. A signed-in Google account, as GoogleSignIn hands it out.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
