package com.dratetia.sfcapi.models.coins

/**
 * Response carrying coin balances
 */


class FCCoinsResponse {
    /**
     * Both counts stay 0 when the response omits them.
     */
    var totalCoins: Int = 0
    var todayCoins: Int = 0
}
