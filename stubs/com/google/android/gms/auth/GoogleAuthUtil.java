// Stand-in for play-services-auth's GoogleAuthUtil: Google's sign-in service (Play services on the
// device) is not here. getToken hands out a local OAuth token for the account and scope, which the
// project's stand-in server can take in place of Google's.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() { }

    public static String getToken(Context context, Account account, String scope) throws IOException {
        if (account == null) throw new IllegalArgumentException("Account cannot be null");
        if (scope == null || scope.isEmpty()) throw new IllegalArgumentException("Scope cannot be null or empty");
        return "standin." + Integer.toHexString((account.name + " " + scope).hashCode());
    }
}
