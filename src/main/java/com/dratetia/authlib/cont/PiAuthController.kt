/*
 * Wraps PIAuthService logins with the library client id and a password grant, and keeps the
 * resulting tokens in AccountManager. createAccount stores them with a save time on a
 * Constants.ACCOUNT_TYPE account. Both token getters check that account's age, invalidate a stale
 * or INVALID_TOKEN token, then request one by features.
 */
package com.dratetia.authlib.cont

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context

import com.dratetia.authlib.account.Constants
import com.dratetia.authlib.callback.GetAuthTokenCallback
import com.dratetia.authlib.callback.LoginCompleteCallback
import com.dratetia.authlib.callback.PolicyAcceptCallback
import com.dratetia.authlib.callback.RequestEulaCallback
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.authlib.net.models.profile.ResponseUserProfile
import com.dratetia.authlib.net.service.PIAuthService
import com.dratetia.authlib.utils.NetworkUtils

object PiAuthController {

    /**
     * Grant type for both username/password logins; nothing here changes it.
     */
    private var grantType: String = "password"
    private val service = PIAuthService



    fun authenticate(username: String, password: String, callback: LoginCompleteCallback) {

        service.authenticate(PIAuthLib.clientId, grantType, username, password, callback)

    }

    /**
     * Returns the service's result directly instead of reporting through a callback.
     */
    fun authenticate(username: String, password: String): String? {
        return service.authenticate(PIAuthLib.clientId, grantType, username, password)
    }

    fun authenticateUsingRefreshToken(refreshToken: String): String? {
        return service.authenticateUsingRefreshToken(refreshToken, PIAuthLib.clientId)
    }


    fun requestEULA(escrow: String, callback: RequestEulaCallback) {
        service.requestEULA(escrow, callback)
    }

    fun acceptEula(clientID: String, escrow: String, callback: PolicyAcceptCallback) {
        service.acceptPrivacyPolicy(clientID, escrow, callback)

    }

    fun createAccount(context: Context, username: String, refreshToken: String?, accessToken: String, userId: String) {
        // Name plus type identify the account, so a repeat username reuses it.
        // addAccountExplicitly then returns false, but the values below are still overwritten.
        val account = Account(username, Constants.ACCOUNT_TYPE)
        val accountManager = AccountManager.get(context)

        accountManager.addAccountExplicitly(account, null, null)
        accountManager.setAuthToken(account, Constants.AUTH_TOKEN_TYPE, accessToken)
        accountManager.setUserData(account, Constants.REFRESH_TOKEN, refreshToken)
        // Stored as epoch milliseconds in text form, which both token getters parse back to
        // measure the token's age.
        accountManager.setUserData(account, Constants.REFRESH_TIME, System.currentTimeMillis().toString())
        accountManager.setUserData(account, Constants.USERID, userId)
    }

    fun getAuthToken(activity: Activity, callback: PIAuthLib.PITokenCallback) {

        val accountManager = AccountManager.get(activity)

        val accounts = accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)
        if (accounts.isNotEmpty()) {
            // Only the first account of the type is checked.
            val account = accounts[0]
            // A missing or non-numeric save time makes toLong() throw.
            val refreshTime = accountManager.getUserData(account, Constants.REFRESH_TIME).toLong()
            val timeDiff = System.currentTimeMillis() - refreshTime
            val token = accountManager.peekAuthToken(account, Constants.AUTH_TOKEN_TYPE)


            // Invalidate the cached token once it is older than the refresh interval so a fresh one is fetched.
            if (NetworkUtils.isNetworkConnected(activity) && timeDiff >= 1700000) {
                // Example: when online, a token saved 1,800,000 ms ago is dropped and one saved
                // 1,000,000 ms ago is kept; when offline, old tokens stay cached.
                accountManager.invalidateAuthToken(account.type, token)

            }
            //Validate the token whether it is without any issues
            if (token == Constants.INVALID_TOKEN) {
                accountManager.invalidateAuthToken(account.type, token)
            }
        }

        // Runs even with no account, in which case AccountManager may start the add-account flow
        // from this activity. The token arrives later through GetAuthTokenCallback, which wraps
        // the given callback.
        accountManager.getAuthTokenByFeatures(Constants.ACCOUNT_TYPE, Constants.AUTH_TOKEN_TYPE, null, activity, null, null, GetAuthTokenCallback(callback), null)

    }

    fun getAuthTokenBlocking(activity: Activity): String {
        val accountManager = AccountManager.get(activity)
        val accounts = accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)
        if (accounts.isNotEmpty()) {
            val account = accounts[0]
            val refreshTime = accountManager.getUserData(account, Constants.REFRESH_TIME).toLong()
            val timeDiff = System.currentTimeMillis() - refreshTime
            val token = accountManager.peekAuthToken(account, Constants.AUTH_TOKEN_TYPE)

            // Unlike getAuthToken, this age check ignores network state.
            if (timeDiff >= 1700000) {
                accountManager.invalidateAuthToken(account.type, token)
            }
            if (token == Constants.INVALID_TOKEN) {
                accountManager.invalidateAuthToken(account.type, token)
            }
        }
        return getAuthTokenByFeatures(activity)

    }

    fun getAuthTokenByFeatures(activity: Activity): String {

        val accountManager = AccountManager.get(activity)
        val authTokenFuture = accountManager.getAuthTokenByFeatures(Constants.ACCOUNT_TYPE, Constants.AUTH_TOKEN_TYPE, null, activity, null, null, null, null)
        // result blocks until AccountManager finishes and throws if the request is cancelled or
        // fails, so keep this off the main thread.
        val bundle = authTokenFuture.result
        // The cast throws when the bundle holds no token.
        return bundle.getString(AccountManager.KEY_AUTHTOKEN) as String

    }

    fun getProfile(userId: String, token: String): ResponseUserProfile? {
        return service.getProfile(userId, token)
    }


}
