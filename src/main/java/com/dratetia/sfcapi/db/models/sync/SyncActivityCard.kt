/*
 * Realm-persisted record of a single card add, edit or delete, tied to a card and deck with its
 * time.
 */
package com.dratetia.sfcapi.db.models.sync

import io.realm.RealmObject

open class SyncActivityCard: RealmObject() {
	var activityId: String? = null
	var activityType: String? = null
	var activityTime: Long = 0
	var cardId: String? = null
	var deckId: String? = null

	companion object {
		val ACTIVITY_TYPE_ADD_CARD = "add"
		val ACTIVITY_TYPE_UPDATE_CARD = "edit"
		val ACTIVITY_TYPE_DELETE_CARD = "delete"
	}
}
