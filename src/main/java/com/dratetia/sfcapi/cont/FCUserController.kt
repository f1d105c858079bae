package com.dratetia.sfcapi.cont

/**
 * Process-wide mutable state: each field starts null and holds whatever was last assigned.
 */
object FCUserController {
    var currentUserName: String? = null
    var currentUserId: String? = null
    var authToken: String? = null
}
