/*
 * User id and time zone carried in a push token registration.
 */
package com.dratetia.sfcapi.models.mpns

class UserInfo {
    var userId: String? = null
    var timeZone: String? = null
}
