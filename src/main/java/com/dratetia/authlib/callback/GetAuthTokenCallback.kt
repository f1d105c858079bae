/*
 * Turns AccountManager's token result into a PITokenCallback call. A present KEY_AUTHTOKEN string
 * goes to onSuccess. A missing token, or any exception thrown while reading the future, goes to
 * onFailed with the same fixed message.
 */
package com.dratetia.authlib.callback

import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.os.Bundle
import com.dratetia.authlib.conf.PIAuthLib

class GetAuthTokenCallback(private val callback: PIAuthLib.PITokenCallback): AccountManagerCallback<Bundle> {
    val ERROR_MESSAGE = "Invalid Token"
    override fun run(result: AccountManagerFuture<Bundle>?) {
        try {
            val bundle = result?.result
            val intent = bundle?.getString(AccountManager.KEY_AUTHTOKEN)
            if (intent != null) {
                callback.onSuccess(intent)
            } else {
                callback.onFailed(ERROR_MESSAGE)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFailed(ERROR_MESSAGE)
        }
    }
}
