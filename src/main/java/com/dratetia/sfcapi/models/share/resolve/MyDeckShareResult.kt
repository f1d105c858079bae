package com.dratetia.sfcapi.models.share.resolve

/**
 * MyDeckShareResult will contain the id of the MyDeck that was
 * created from the shared deck
 */
class MyDeckShareResult : ResolveResponseResult() {
    /**
     * Stays null until the id of the deck created from the share is set.
     */
    var createdResourceId: String? = null
}
