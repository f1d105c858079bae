package com.dratetia.sfcapi.models.purchase

/**
 * The server's transaction id for a purchase about to start.
 */
class FCPurchaseInitResponse {
    var transactionId: String? = null
}
