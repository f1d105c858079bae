/*
 * Process-wide entry point of the auth library. It holds the client id and environment that init
 * sets, and passes token requests on to PiAuthController. It also reads or removes accounts that
 * Android's AccountManager stores under Constants.ACCOUNT_TYPE. The read methods treat the first
 * account of that type as the current user.
 */
package com.dratetia.authlib.conf

import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Activity
import com.dratetia.authlib.account.Constants
import com.dratetia.authlib.cont.PiAuthController
import java.io.IOException

object PIAuthLib {
    var environment = PIAuthEnvironment.STAGING
    var clientId = ""
    var callback : PITokenCallback? = null
    /**
     * Overwrites both settings. Until it is called, clientId is empty and environment is STAGING.
     */
    fun init(clientId: String, environment : PIAuthEnvironment){
        PIAuthLib.clientId = clientId
        PIAuthLib.environment = environment
    }

    fun getAuthToken(activity :Activity, callback : PITokenCallback){
        // Keeps only the latest callback on the singleton, replacing any earlier one. The
        // controller also receives it directly.
        this.callback = callback
        PiAuthController.getAuthToken(activity, callback)
    }

    @Throws(AuthenticatorException::class, OperationCanceledException::class, IOException::class)
    fun getAuthTokenBlocking(activity: Activity): String? {
       return PiAuthController.getAuthTokenBlocking(activity)
    }

    fun clearToken(activity: Activity){
        val accountManager = AccountManager.get(activity)
        // Expects at least one account of the type; with none, indexing [0] throws.
        val account = accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)[0]
        val token = accountManager.peekAuthToken(account, Constants.AUTH_TOKEN_TYPE)
        // Drops the cached token so that a later request must fetch a new one. The account itself
        // stays.
        accountManager.invalidateAuthToken(account.type, token)
    }

    fun isLoggedIn(activity: Activity): Boolean {
        val accountManager = AccountManager.get(activity)
        val list = accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)
        // True whenever any account of the type exists, whether or not it holds a valid token.
        return if (list.isNotEmpty())
            true
        else
            false
    }

    fun getUserName(activity: Activity): String {
        val accountManager = AccountManager.get(activity)
        if(isLoggedIn(activity)) {
            return  accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)[0].name
        }
        // Returns the four-letter text "null", not a Kotlin null.
        return "null"
    }

    fun getUserId(activity: Activity): String? {
        val accountManager = AccountManager.get(activity)
        if(isLoggedIn(activity)) {
            val list = accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)
            return if (list.isNotEmpty()) {
                accountManager.getUserData(
                    accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)[0],
                    Constants.USERID
                )
            } else {
                ""
            }
        }
        // Null when no account exists. Otherwise the value stored under Constants.USERID is
        // returned, which may itself be null.
        return null
    }


    fun signOut(activity: Activity): Boolean {
        val am = AccountManager.get(activity)
        val accounts = am.getAccountsByType(Constants.ACCOUNT_TYPE)
        // Invalidates each account's token before removing the account. removeAccount gets no
        // callback, so the result is always true, whatever the outcome of the removal.
        for (account in accounts) {
            val authToken = am.peekAuthToken(account, Constants.AUTH_TOKEN_TYPE)
            am.invalidateAuthToken(account.type, authToken)
            am.removeAccount(account, null, null)
        }
        return true
    }

    interface PITokenCallback{
        fun onSuccess(token: String)
        fun onFailed(message: String)
    }
}
