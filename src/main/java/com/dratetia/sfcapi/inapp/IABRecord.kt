/*
 * Holds one in-app purchase as a Realm object keyed by a random UUID string; fields marked @Ignore
 * live only on the instance and the rest are stored.
 */
package com.dratetia.sfcapi.inapp

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Ignore
import java.util.UUID

open class IABRecord : RealmObject() {
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()

    /**
     * Starts at -1, which matches none of the IABStatus codes.
     */
    var status: Int = -1
    var price: String? = null
    var isFree: Boolean = false
    var orderID: String? = null

    // Not persisted; kept on the instance only
    @Ignore
    var transactionId: String? = null
    var sku: String? = null
    var purchaseToken: String? = null
    var purchaseTime: String? = null

    @Ignore
    var userId: String? = null

    @Ignore
    var userName: String? = null
    var title: String = ""
    var subject: String = ""
    var parentID: String? = null
    var childID: String? = null
    var inProgress: Boolean = false
    var type: String? = null
    var author: String = ""

    companion object {
        const val TYPE_BUNDLE = "bundle"
        const val TYPE_DECK = "deck"
    }
}
