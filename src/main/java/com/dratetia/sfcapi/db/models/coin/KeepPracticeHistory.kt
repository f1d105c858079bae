/*
 * Stores, per deck id, the dates of the matching game and of practice; copy() returns a detached
 * copy from the default Realm, which use closes afterwards.
 */
package com.dratetia.sfcapi.db.models.coin

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class KeepPracticeHistory : RealmObject() {

    @PrimaryKey
    var deckId: String? = null

    var matchingGame: Date? = null

    var practice: Date? = null

    fun copy(): KeepPracticeHistory = Realm.getDefaultInstance().use { it.copyFromRealm(this) }

    companion object {
        var EVENT_KEEP_PRACTICE_MATCHING_GAME: Int = 1
            private set

        var EVENT_KEEP_PRACTICE_FLASHCARD: Int = 2
            private set
    }
}
