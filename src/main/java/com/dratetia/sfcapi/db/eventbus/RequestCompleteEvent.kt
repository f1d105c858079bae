/*
 * Carries an untyped payload, null until set, to post as an event.
 */
package com.dratetia.sfcapi.db.eventbus

class RequestCompleteEvent {
    var data: Any? = null
}
