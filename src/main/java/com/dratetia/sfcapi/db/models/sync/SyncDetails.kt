/*
 * Realm-persisted set of per-user sync timestamps: server, mobile and last update.
 */
package com.dratetia.sfcapi.db.models.sync

import io.realm.RealmObject

open class SyncDetails: RealmObject() {
	var userId: String = ""
	var serverTime: Long = 0
	var mobileTime: Long = 0
	var lastUpdatedTime: Long = 0
}
