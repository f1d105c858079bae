/*
 * A thin front for deck requests: each method passes its arguments and callback unchanged to one
 * shared FCDeckService, and results arrive only through that callback.
 */
package com.dratetia.sfcapi.cont

import android.app.Activity
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.models.decks.FCDeckResponse
import com.dratetia.sfcapi.net.service.FCDeckService

object FCDeckController {

    /**
     * Created once, when the object is first used, and shared by every call below.
     */
    private val service = FCDeckService()

    /**
     * Pairs each deck type with a lower-case key string; none of the methods below take a
     * DeckType.
     */
    enum class DeckType(val key: String) {

        ALL("all"),
        PURCHASED("purchased"),
        CREATED("created")
    }

    /**
     * lastUpdatedAt may be null and is passed on unchanged.
     */
    fun getDeckList(activity: Activity, lastUpdatedAt: Long?, callback: FCCallback<FCDeckResponse>) {
        service.requestDeckList(activity, lastUpdatedAt, callback)
    }

    fun getInitialDeckList(activity: Activity, callback: FCCallback<FCDeckResponse>) {
        service.requestInitialDeckList(activity, callback)
    }

    fun createDeck(activity: Activity, deck: FCDeck, callback: FCCallback<FCDeck>) {
        service.requestCreateDeck(activity, deck, callback)
    }

    fun updateDeck(activity: Activity, deck: FCDeck, callback: FCCallback<FCDeck>) {
        service.requestUpdateDeck(activity, deck, callback)
    }

    fun deleteDeck(activity: Activity, deckID: String, callback: FCCallback<String>) {
        service.requestDeleteDeck(activity, deckID, callback)
    }

    /**
     * The source parent id may be null. Both deck ids and the expert flag are passed on as given,
     * and the callback receives a String.
     */
    fun copyDeck(activity: Activity, sourceDeckId: String, sourceParentDeckId: String?, destinationDeckId: String, isExpertDeck: Boolean, callback: FCCallback<String>) {
        service.requestCopyDeck(activity, sourceDeckId, sourceParentDeckId, destinationDeckId, isExpertDeck, callback)
    }
}
