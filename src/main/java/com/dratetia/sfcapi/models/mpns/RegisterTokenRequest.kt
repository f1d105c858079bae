package com.dratetia.sfcapi.models.mpns

/**
 * Registers a device's push token for a user.
 */
class RegisterTokenRequest {
    var token: String? = null
    var groups: Group? = null
    var platform: String? = null
    var deviceInfo: DeviceInfo? = null
    var userInfo: UserInfo? = null
    var environment: String? = null
}
