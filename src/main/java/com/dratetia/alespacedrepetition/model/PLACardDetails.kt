/*
 * Holds a card's id, type and kind; the class is open for subclassing.
 */
package com.dratetia.alespacedrepetition.model

open class PLACardDetails(
        var id: String,
        var type: String,
        var kind: String)
