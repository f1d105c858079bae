/*
 * AccountManager gets real work only from addAccount and getAuthToken; getAuthToken tries the
 * cached token, then a renewal through PiAuthController, and caches what it gets, while the other
 * operations return null or, in hasFeatures, false.
 */
package com.dratetia.authlib.account

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dratetia.authlib.activity.ActivityLogin
import com.dratetia.authlib.cont.PiAuthController

/**
 * The authenticator AccountManager calls for the library's account type. With no account, or no
 * token it can renew, it leads to ActivityLogin; otherwise it hands out the stored token, renewing
 * an invalidated one with the refresh token.
 */
class PiAccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?,
                            requiredFeatures: Array<out String>?, options: Bundle?): Bundle = loginIntent(response)

    override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account, authTokenType: String?,
                              options: Bundle?): Bundle {
        val accountManager = AccountManager.get(context)
        // peekAuthToken reads only the cache; after an invalidation it gives null, which is what
        // starts a renewal.
        var token = accountManager.peekAuthToken(account, authTokenType)
        if (token == null) {
            // With no stored refresh token the let block is skipped and token stays null.
            token = accountManager.getUserData(account, Constants.REFRESH_TOKEN)?.let {
                PiAuthController.authenticateUsingRefreshToken(it)
            }
            // Both sentinels mean failure; caching one would make the next peek hand it out as a
            // real token.
            if (token == null || token == Constants.INVALID_TOKEN || token == Constants.UPDATE_CREDENTIALS) {
                return loginIntent(response)
            }
            accountManager.setAuthToken(account, authTokenType, token)
            // Stores System.currentTimeMillis() as decimal text beside the newly cached token.
            accountManager.setUserData(account, Constants.REFRESH_TIME, System.currentTimeMillis().toString())
        }
        // Success bundle: AccountManager passes it on to the caller, who reads the token under
        // KEY_AUTHTOKEN.
        return Bundle().apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
            putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
            putString(AccountManager.KEY_AUTHTOKEN, token)
        }
    }

    /**
     * Failure bundle: KEY_INTENT holds a login intent carrying the response, so the launched
     * screen can answer the pending request.
     */
    private fun loginIntent(response: AccountAuthenticatorResponse?) = Bundle().apply {
        putParcelable(AccountManager.KEY_INTENT, Intent(context, ActivityLogin::class.java)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response))
    }

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? = null

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null

    override fun getAuthTokenLabel(authTokenType: String?): String? = null

    override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?,
                                   options: Bundle?): Bundle? = null

    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle =
            Bundle().apply { putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) }
}
