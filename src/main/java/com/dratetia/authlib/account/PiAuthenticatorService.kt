/*
 * Binding returns the binder of a new PiAccountAuthenticator that uses this service as its
 * context.
 */
package com.dratetia.authlib.account

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Hands AccountManager the library's authenticator.
 */
class PiAuthenticatorService : Service() {
    override fun onBind(intent: Intent?): IBinder = PiAccountAuthenticator(this).iBinder
}
