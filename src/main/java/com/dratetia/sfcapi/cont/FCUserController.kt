/*
 * Keeps the current user's name, ID and auth token in shared, mutable, process-wide state.
 */
package com.dratetia.sfcapi.cont

object FCUserController {
    var currentUserName: String? = null
    /**
     * The renamed accessors keep the property's JVM getter from clashing with the explicit
     * getCurrentUserId below.
     */
    @get:JvmName("currentUserIdValue") @set:JvmName("currentUserIdValue")
    var currentUserId: String? = null
    /**
     * The renaming here likewise avoids clashing with getAuthToken and setAuthToken.
     */
    @get:JvmName("authTokenValue") @set:JvmName("authTokenValue")
    var authToken: String? = null

    fun getCurrentUserId() = currentUserId
    fun getAuthToken() = authToken
    fun setAuthToken(token: String?) { authToken = token }
}
