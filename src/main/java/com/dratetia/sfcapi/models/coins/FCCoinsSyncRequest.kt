package com.dratetia.sfcapi.models.coins

/**
 *  FCCoinsSyncRequest carries a list of coin events
 */
class FCCoinsSyncRequest {
    /**
     * Starts as an empty mutable list so callers can append events.
     */
    var events: MutableList<FCCoinsSyncItem> = mutableListOf()
}
