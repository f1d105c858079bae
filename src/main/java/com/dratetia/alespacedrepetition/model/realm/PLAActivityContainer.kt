package com.dratetia.alespacedrepetition.model.realm

import io.realm.RealmList
import io.realm.RealmObject

// Model for cache activities that can be send in next time
open class PLAActivityContainer : RealmObject {

    /**
     * Realm needs a no-arg constructor; the list starts empty, never null.
     */
    constructor() {
        listActivities = RealmList()
    }

    /**
     * Runs the no-arg constructor first, then swaps in the given list.
     */
    constructor(deckId : String, listActivities: RealmList<PLACardActivity>) : this() {
        this.listActivities = listActivities
        this.deckId = deckId
    }

    var listActivities: RealmList<PLACardActivity>
    var deckId: String? = null
}
