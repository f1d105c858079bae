package com.dratetia.authlib.account

/**
 * The library's account type, account data keys, sentinel token values and extra keys.
 */
object Constants {
    const val TAG = "PiAuthLib"
    const val ACCOUNT_TYPE = "com.dratetia.authlib.account"
    const val AUTH_TOKEN_TYPE = "com.dratetia.authlib.token"
    const val USERID = "userId"
    const val REFRESH_TOKEN = "refreshToken"
    const val REFRESH_TIME = "refreshTime"
    /**
     * Sentinels handed on in place of a token; no real token looks like them.
     */
    const val INVALID_TOKEN = "#invalid_token#"
    const val UPDATE_CREDENTIALS = "#update_credentials#"
    const val JSON_ERROR_CODE = "JSON_ERROR"
    const val JSON_ERROR = "The server's answer could not be read"
    /**
     * The login error code that asks for the user's consent to the policies first.
     */
    const val FORBIDDEN = "403"
    const val ERROR_USER_CANCELLED = "User cancelled"
    const val KEY_UN = "username"
    const val KEY_PW = "password"
    const val REQUEST_CODE = 1001
}
