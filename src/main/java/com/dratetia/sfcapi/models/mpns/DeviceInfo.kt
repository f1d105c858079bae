/*
 * Device details sent in a push token registration: brand, id, model and ime.
 */
package com.dratetia.sfcapi.models.mpns

class DeviceInfo {
    var brand: String? = null
    var deviceId: String? = null
    var ime: String? = null
    var model: String? = null
}
