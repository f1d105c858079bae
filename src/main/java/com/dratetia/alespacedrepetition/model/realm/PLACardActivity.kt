/*
 * Realm-stored record of one card event within an activity and session, with its start, end and
 * event times.
 */
package com.dratetia.alespacedrepetition.model.realm

import com.dratetia.alespacedrepetition.model.PLACardEvent

import io.realm.RealmObject

import java.util.Date

// Model for storing Card Activity
open class PLACardActivity : RealmObject {

    constructor() {

    }

    constructor(cardId: String, type: String, event: PLACardEvent, activityId: String, sessionId: String, cardStartTime: Date, cardEndTime: Date, eventTime: Date) : this() {
        this.cardId = cardId
        this.type = type
        // Stores the enum's ordinal rather than the enum, so reordering PLACardEvent's constants
        // would change what saved rows mean.
        this.event = event.ordinal
        this.activityId = activityId
        this.sessionId = sessionId
        this.cardStartTime = cardStartTime
        this.cardEndTime = cardEndTime
        this.eventTime = eventTime
    }

    // model's properties
    var cardId: String? = null
    var type: String? = null
    var event: Int = PLACardEvent.INCORRECTLY_ANSWERED.ordinal

    var activityId: String? = null
    var sessionId: String? = null
    /**
     * With the no-argument constructor, all three times default to the moment of construction.
     */
    var eventTime: Date = Date()
    var cardStartTime: Date = Date()
    var cardEndTime: Date = Date()

}
