/*
 * Realm-stored card record: the no-argument constructor sets default type and kind, and the full
 * constructor chains through it before overwriting id, deck, type and kind.
 */
package com.dratetia.alespacedrepetition.model.realm

import com.dratetia.alespacedrepetition.util.bl.BLCommonPLA

import io.realm.Realm
import io.realm.RealmObject

import java.util.Date

// Model for storing Card
open class PLACard : RealmObject {

    constructor() {
        type = BLCommonPLA.CARD_TYPE_CONFIDENCE
        kind = BLCommonPLA.CARD_KIND_SHORT_ANSWER
    }


    constructor(id: String, deckId: String, type: String, kind: String) : this() {
        this.id = id
        this.type = type
        this.kind = kind
        this.deckId = deckId
    }

    // model's properties
    var id: String? = null
    var deckId: String? = null
    var type: String
    var kind: String
    var isFavourite: Boolean = false
    var hasForgettingApplied: Boolean = false
    var lastPlayedAt: Date? = null


    /**
     * Returns a detached, unmanaged copy through the default Realm instance, which use closes once
     * copying finishes.
     */
    fun copy(): PLACard = Realm.getDefaultInstance().use { it.copyFromRealm(this) }
}
