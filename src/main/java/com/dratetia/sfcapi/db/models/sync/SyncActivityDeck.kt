/*
 * Realm-persisted record of a deck add, edit or delete by a user, with its time; activityType
 * takes the companion values.
 */
package com.dratetia.sfcapi.db.models.sync

import io.realm.RealmObject

open class SyncActivityDeck: RealmObject() {
	var userId: String? = null
	var activityId: String? = null
	var activityType: String? = null
	var deckId: String? = null
	var activityTime: Long = 0

	companion object {
		val ACTIVITY_TYPE_ADD_DECK = "add"
		val ACTIVITY_TYPE_EDIT_DECK = "edit"
		val ACTIVITY_TYPE_DELETE_DECK = "delete"
	}
}
