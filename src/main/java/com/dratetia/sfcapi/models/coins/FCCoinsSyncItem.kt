/*
 * One coin event; platform defaults to "Android", others empty/zero.
 */
package com.dratetia.sfcapi.models.coins

class FCCoinsSyncItem {
    var eventType: String = ""
    var userId: String = ""
    var platform: String = "Android"
    var eventCoins: Int = 0
    var utcTime: String = ""

}
